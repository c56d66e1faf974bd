/*
 * A compound title bar inflated from a layout into itself. The back icon closes the hosting
 * Activity, and the title can be set from a resource or from text. The right-hand button and the
 * back icon are handed out for callers to wire up.
 */
package com.weltenia.smarthome.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltenia.smarthome.R;

/**
 * 标题栏: 返回, 标题, 右侧按钮
 */
public class ActionBar extends RelativeLayout {

    private ImageView mBackView;
    private TextView mTitleView;
    private Button mSubmitView;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes the layout's views children of this RelativeLayout, so
        // findViewById below finds them.
        LayoutInflater.from(context).inflate(R.layout.widget_actionbar, this, true);
        mBackView = (ImageView) findViewById(R.id.back_action);
        mTitleView = (TextView) findViewById(R.id.title);
        mSubmitView = (Button) findViewById(R.id.submit_action);
        mBackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a context that is itself an Activity is finished; with a wrapped context,
                // the back icon does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public void setTitle(int resId) {
        mTitleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public Button getSumbitView() {
        return mSubmitView;
    }

    public ImageView getBackView() {
        return mBackView;
    }
}
