/*
 * Renders one message in a list and handles taps on it. onFinishInflate looks up the child views
 * and sends clicks on the content, the body and the action button to onClick. onBindItem fills the
 * views from a message item and keeps it in mMessage, where onClick and agree read it. For
 * friend-request messages (types 5 and 6), an action button shows a state that follows the item's
 * confirm code. Tapping that button marks it agreed at once and posts the confirmation, and the
 * callback checks whether this view still shows the same item before touching it.
 */
package com.weltenia.smarthome.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.activity.MessageInfoActivity;
import com.weltenia.smarthome.common.IModelView;
import com.weltenia.smarthome.entity.MessageInfo;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.TimeUtils;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageItemView extends FrameLayout implements
        View.OnLongClickListener, IModelView<MessageInfo.DataBean.DataListBean>, View.OnClickListener {
    private TextView mMessage_title;
    private TextView mMessage_time;
    private TextView mMessage_content;
    private ImageView mAvatarView;
    private ImageView mImg_dot;
    private RelativeLayout mMessage_relayout;
    private TextView mMessage_text;
    /**
     * Set by onBindItem and read by onClick and agree, so a click before the first bind would
     * dereference null.
     */
    private MessageInfo.DataBean.DataListBean mMessage;


    public MessageItemView(Context context) {
        super(context);

    }

    public MessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mMessage_title = (TextView) findViewById(R.id.message_title);
        mMessage_time = (TextView) findViewById(R.id.message_time);
        mMessage_content = (TextView) findViewById(R.id.message_content);
        mImg_dot = (ImageView) findViewById(R.id.img_dot);
        mAvatarView = (ImageView) findViewById(R.id.img);
        mMessage_relayout = (RelativeLayout) findViewById(R.id.message);
        mMessage_text = (TextView) findViewById(R.id.message_item_button);
        // All three views share this listener, and onClick tells them apart by view id.
        mMessage_content.setOnClickListener(this);
        mMessage_relayout.setOnClickListener(this);
        mMessage_text.setOnClickListener(this);


    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no further long-click handling runs.
        return true;
    }

    @Override
    public void onBindItem(MessageInfo.DataBean.DataListBean item) {
        mMessage = item;
        Context context = getContext();
        if (context == null) {
            return;
        }
        // Status 0 shows the unread dot and any other value hides it. Both branches set visibility
        // because the view may be reused for another item.
        if (mMessage.getStatus() == 0) {
            mImg_dot.setVisibility(VISIBLE);
        } else {
            mImg_dot.setVisibility(GONE);
        }
        // This is the default title. For type 6 it is replaced below from the JSON data, unless
        // parsing fails.
        mMessage_title.setText(R.string.message_system);
        mMessage_content.setText(mMessage.getContent());
        long currentTime = TimeUtils.getCurrentTimeInLong();
        long messageTime = mMessage.getCreateTime();
        // The age in ms picks a label: up to 60000 (including negative ages) is just now, and up
        // to 3539999 is one minute ago. Note that the hour bucket starts at 59 minutes, not 60.
        // For example, an age of 300000 (5 min) gives one_min_ago, and 3600000 (60 min) gives
        // one_hour_ago.
        long time = currentTime - messageTime;
        if (time <= 60 * 1000) {
            mMessage_time.setText(R.string.just_now);
        } else if (time > 60 * 1000 && time < 59 * 60 * 1000) {
            mMessage_time.setText(R.string.one_min_ago);
        } else if (time >= 59 * 60 * 1000 && time < 24 * 60 * 60 * 1000) {
            mMessage_time.setText(R.string.one_hour_ago);
        } else if (time >= 24 * 60 * 60 * 1000 && time < 2 * 24 * 60 * 60 * 1000) {
            mMessage_time.setText(R.string.one_day_ago);
        } else if (time >= 2 * 24 * 60 * 60 * 1000) {
            mMessage_time.setText(TimeUtils.getTime(messageTime, TimeUtils.DATE_FORMAT_DATE));
        }
        // 显示按钮数据
        int messageType = mMessage.getMessageType();
        String data = mMessage.getMessageData();
        int confirm = mMessage.getConfirm();
        if (messageType == 5 || messageType == 6) {
            mMessage_text.setVisibility(VISIBLE);
            mMessage_text.setEnabled(true);
            mMessage_text.setText(R.string.agree_request);
            // Confirm 0 keeps the enabled agree button set above, except for a type 5 request
            // older than 20 minutes. Codes 1 and 2 show fixed disabled labels. Any other code
            // keeps the enabled agree button.
            switch (confirm) {
                case 0:
                    long now = System.currentTimeMillis();
                    // Integer division floors the age. For example, 20 min 59 s gives 20, which is
                    // not greater than 20, so the button stays enabled until 21 full minutes have
                    // passed.
                    long minutes = (now - mMessage.getCreateTime()) / (60 * 1000);
                    if (messageType == 5) {
                        if (minutes > 20) {
                            mMessage_text.setEnabled(false);
                            mMessage_text.setText("已超时");
                        }
                    }
                    break;
                case 1:
                    mMessage_text.setEnabled(false);
                    mMessage_text.setText("已同意");
                    break;
                case 2:
                    mMessage_text.setEnabled(false);
                    mMessage_text.setText("已拒绝");
                    break;
            }

        } else {
            // INVISIBLE rather than GONE keeps the button's layout space.
            mMessage_text.setEnabled(false);
            mMessage_text.setVisibility(INVISIBLE);
        }
        try {
            // Malformed data throws and is caught below. That skips the title and avatar updates,
            // so the avatar keeps whatever it showed for a previous item.
            JSONObject jsonObject = new JSONObject(data);
            String picUrl = "";
            String nickName = "";
            String friendName = "";
            if (jsonObject.has("friendName")) {
                friendName = jsonObject.getString("friendName");
            }
            if (jsonObject.has("nickName")) {
                nickName = jsonObject.getString("nickName");
            }
            if (messageType == 6) {
                // The nickname wins when it is non-empty. Otherwise friendName is used, which is
                // empty if both keys are absent.
                mMessage_title.setText((nickName.isEmpty()) ? friendName : nickName);
            }
            if (jsonObject.has("picUrl")) {
                picUrl = jsonObject.getString("picUrl");
            }
            // An empty or absent picUrl falls back to the bundled default head image.
            if (picUrl == null || picUrl.isEmpty()) {
                Picasso.with(context).load(R.mipmap.icon_headimage).into(mAvatarView);

            } else {
                Picasso.with(context).load(picUrl).into(mAvatarView);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View view) {
        // Any click marks the item read (status 1) locally before dispatch. A click on
        // R.id.message matches no case, so it only does this.
        int status = 1;
        mMessage.setStatus(status);
        Bundle bundle = new Bundle();
        bundle.putInt("messageid", mMessage.getMessageId());
        bundle.putParcelable("message", mMessage);
        switch (view.getId()) {
            case R.id.message_content:
                MessageInfoActivity.launch(getContext(), MessageInfoActivity.class, bundle);
                break;
            case R.id.message_item_button:
                // The button is disabled before the request so a second tap cannot post again
                // while it is pending. The callbacks then settle the final state.
                mMessage_text.setEnabled(false);
                mMessage_text.setText("已同意");
                agree();
                break;
        }
    }

    private void agree() {
        GlobalApplication instance = GlobalApplication.getInstance();
        // Falls back to an empty user id when none is stored.
        String userid = instance.PREF_MANAGER.getString("userid", "");
        Rest rest = new Rest("message/confirm");
        rest.addParam("userId", userid);    // 用户id
        rest.addParam("messageId", mMessage.getMessageId());
        // Captured so the callbacks can compare it by reference with mMessage and act only if this
        // view has not been rebound to another message meanwhile.
        final MessageInfo.DataBean.DataListBean item = mMessage;
        rest.post(new Callback() {

            @Override
            public void onSuccess(JSONObject response, int status, String content) throws JSONException {
                // The item's confirm flag is updated even if the view was rebound, so a later bind
                // of that item shows it as agreed.
                item.setConfirm(1);
                if (mMessage != item) {
                    return;
                }
                mMessage_text.setEnabled(false);
                mMessage_text.setText("已同意");
            }

            @Override
            public void onFailure(JSONObject response, int status, String content) {
                // On failure the button is re-enabled so the user can try again. onError does the
                // same.
                mMessage_text.setEnabled(true);
                mMessage_text.setText("同意");

            }

            @Override
            public void onError() {
                if (mMessage != item) {
                    return;
                }
                mMessage_text.setEnabled(true);
                mMessage_text.setText("同意");
            }
        });

    }


}
