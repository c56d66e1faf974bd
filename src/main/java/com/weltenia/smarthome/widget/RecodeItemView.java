/*
 * Renders one record entry in a list. onFinishInflate finds the title and time views, and
 * onBindItem stores the item in mRecode and fills them. The title colour reflects a per-record
 * status read through SPUtils, and the time text uses relative age buckets. onClick opens
 * Activity_Detail_Recode with the stored record as a parcelable extra under "recode".
 */
package com.weltenia.smarthome.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weltenia.smarthome.R;
import com.weltenia.smarthome.activity.Activity_Detail_Recode;
import com.weltenia.smarthome.common.IModelView;
import com.weltenia.smarthome.entity.RecodeInfo;
import com.weltenia.smarthome.utils.SPUtils;
import com.weltenia.smarthome.utils.TimeUtils;

public class RecodeItemView extends FrameLayout implements View.OnClickListener,
        View.OnLongClickListener, IModelView<RecodeInfo.DataBean.DataListBean> {
    private TextView mRecode_time;
    private TextView mRecode_title;
    /**
     * Set by onBindItem and read by onClick. A click before binding would put a null extra.
     */
    private RecodeInfo.DataBean.DataListBean mRecode;

    public RecodeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RecodeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecodeItemView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRecode_time = (TextView) findViewById(R.id.recode_time);
        mRecode_title = (TextView) findViewById(R.id.recode_title);
    }

    @Override
    public void onClick(View view) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, Activity_Detail_Recode.class);
        // The detail screen is started only from an Activity context. Any other context returns
        // without effect.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Bundle options = new Bundle();
            options.putParcelable("recode", mRecode);
            // the record is passed as an intent extra so the detail screen receives it
            intent.putExtras(options);
            // Null options start the activity with the default transition.
            ActivityCompat.startActivity(activity, intent, null);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning false leaves the long press unconsumed, so other long-click handling can still
        // run.
        return false;
    }

    @Override
    public void onBindItem(RecodeInfo.DataBean.DataListBean item) {
        mRecode = item;
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The key is the record id as a decimal string, and it defaults to 1 when absent. So only
        // a stored 0 gives a black title, and unknown records show gray.
        int status = (int) SPUtils.get(context, mRecode.getId() + "", 1);
        if (status == 0) {
            mRecode_title.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            mRecode_title.setTextColor(context.getResources().getColor(R.color.gray_de));
        }


        long currentTime = TimeUtils.getCurrentTimeInLong();
        long messageTime = mRecode.getCreateTime();
        long time = currentTime - messageTime;
        // These are the same thresholds as in MessageItemView, checked in a different order. A
        // negative age (create time later than the clock) falls through to the <= 60000 branch and
        // shows just now.
        if (time > 60 * 1000 && time < 59 * 60 * 1000) {
            mRecode_time.setText(R.string.one_min_ago);
        } else if (time >= 59 * 60 * 1000 && time < 24 * 60 * 60 * 1000) {
            mRecode_time.setText(R.string.one_hour_ago);
        } else if (time >= 24 * 60 * 60 * 1000 && time < 2 * 24 * 60 * 60 * 1000) {
            mRecode_time.setText(R.string.one_day_ago);
        } else if (time <= 60 * 1000) {
            mRecode_time.setText(R.string.just_now);
        } else if (time >= 2 * 24 * 60 * 60 * 1000) {
            mRecode_time.setText(TimeUtils.getTime(messageTime, TimeUtils.DATE_FORMAT_DATE));
        }
        mRecode_title.setText(mRecode.getContent());
    }
}
