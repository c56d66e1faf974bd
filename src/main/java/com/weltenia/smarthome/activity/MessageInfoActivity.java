/*
 * Shows one message passed in through the intent and lets the user answer share or bind requests.
 * onFindViews fills the text and avatar from the parcelled message, then reports the message as
 * read to the server. The reply's messageType and confirm decide whether the agree/refuse buttons,
 * a status tip and the equipment list stay visible. Agreeing or refusing posts a MessageEvent on
 * the default EventBus carrying the list position, updates the screen at once and then sends the
 * choice to the server.
 */
package com.weltenia.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.adapter.MessageInfoBindAdapter;
import com.weltenia.smarthome.entity.MessageInfo;
import com.weltenia.smarthome.entity.MessageInfo_toBind;
import com.weltenia.smarthome.eventbus.MessageEvent;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.TimeUtils;
import com.weltenia.smarthome.widget.ActionBar;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息详情界面
 */
public class MessageInfoActivity extends BaseActivity implements View.OnClickListener {
    private ActionBar mActionBar;
    private TextView mTitle;
    private TextView mTime;
    private TextView mContent;
    private ListView mList;
    private LinearLayout mButtonGroup;
    private Button mRefuse;
    private Button mAgress;
    private TextView mTip;
    /**
     * Position received in the intent, sent back unchanged in each MessageEvent.
     */
    private int mPosition;
    /**
     * Set in updateData from the message; refuse and bindDevice send it as messageId.
     */
    private int mMMessageId;
    private MessageInfo.DataBean.DataListBean mMessage;
    private ImageView mAvatarIv;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_messageinfo);

    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mActionBar = (ActionBar) findViewById(R.id.action_bar);
        mActionBar.setTitle(R.string.message_system);
        mTitle = (TextView) findViewById(R.id.message_title);
        mTime = (TextView) findViewById(R.id.message_time);
        mContent = (TextView) findViewById(R.id.message_content);
        mList = (ListView) findViewById(R.id.listunbind);
        mButtonGroup = (LinearLayout) findViewById(R.id.buttonGroup);
        mRefuse = (Button) findViewById(R.id.refuse);
        mAgress = (Button) findViewById(R.id.agree);
        mTip = (TextView) findViewById(R.id.tip);
        mRefuse.setOnClickListener(this);
        mAgress.setOnClickListener(this);
        mAvatarIv = (ImageView) findViewById(R.id.img);
        // onInitData must run first: it assigns mMessage, which updateData reads at once.
        onInitData();
        updateData();
    }

    private void updateData() {
        //设置为已读，并检查请求是否已经过期
        String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid","");
        // mMMessageId is filled here, not in onInitData, and the agree/refuse requests rely on it.
        mMMessageId = mMessage.getMessageId();
        // The local copy is marked read (status 1) before the server answers, whatever the
        // request's outcome.
        mMessage.setStatus(1);
        Rest rest = new Rest("message/"+mMMessageId+"/");
        rest.addParam("userId",userid);
        rest.addParam("readStatus",1);
        // A GET with readStatus=1 marks the message read and returns its current messageType and
        // confirm state.
        rest.get(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
                Log4j.i(getString(R.string.set_read_success));
                JSONObject dataObj = rawJsonObj.getJSONObject("data");
                int messageType = dataObj.getInt("messageType");
                int confirm = dataObj.getInt("confirm");
                // Types 5, 6 and 7 are handled as requests; confirm 1 means already agreed and 2
                // already refused, so the buttons are hidden and the tip says which.
                if (messageType==5||messageType==6||messageType==7) {
                    //检查是否过期
                    long createTime = mMessage.getCreateTime();
                    long now = System.currentTimeMillis();
                    // Age in whole minutes: a message created 1,500,000 ms ago gives 1,500,000 /
                    // 60,000 = 25, which is over 20, so a pending type 5 request is shown as
                    // expired.
                    long outtime = (now-createTime)/(1000*60);
                    if (confirm==1) {
                        mButtonGroup.setVisibility(View.GONE);
                        mTip.setText(R.string.message_agreed);
                    }else  if (confirm==2) {
                        mButtonGroup.setVisibility(View.GONE);
                        mTip.setText(R.string.message_refused);
                    }else if(confirm==0&&messageType==5){
                        if (outtime>20) {
                            mButtonGroup.setVisibility(View.GONE);
                            mTip.setText("已超时20分钟，此请求已失效");
                        }
                    }
                    // This check is separate from the one above, so an expired type 5 request
                    // still gets its equipment list filled; the list comes from the message's own
                    // messageData JSON, not from the server reply.
                    if (confirm==0&&(messageType==5||messageType==7)) {
                        //显示设备列表
                        Gson gson = new Gson();
                        String messageData = mMessage.getMessageData();
                        MessageInfo_toBind messageInfo_toBind = gson.fromJson(messageData, MessageInfo_toBind.class);
                        List<MessageInfo_toBind.EquipmentsBean> equipments = messageInfo_toBind.getEquipments();
                        MessageInfoBindAdapter adapter = new MessageInfoBindAdapter(equipments,MessageInfoActivity.this);
                        mList.setAdapter(adapter);
                    }
                }else {
                    //其他情况直接隐藏掉
                    mList.setVisibility(View.GONE);
                    mButtonGroup.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {

            }

            @Override
            public void onError() {

            }
        });
    }

    private void onInitData() {
        //获取传递的参数
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The extras bundle must hold a Parcelable under "message" and an int under "position";
        // getInt gives 0 when position is absent.
        mMessage = bundle.getParcelable("message");
        mPosition = bundle.getInt("position");


        mTitle.setText(mMessage.getMessageTypeName());
        mTime.setText(TimeUtils.getTime(mMessage.getCreateTime(), TimeUtils.DATE_FORMAT_DATE));
        mContent.setText(mMessage.getContent());
        int messageType = mMessage.getMessageType();
        String messageData = mMessage.getMessageData();
        try {
            // getString throws JSONException when picUrl, nickName or friendName is missing, which
            // skips both the type 6 title and the avatar.
            JSONObject jsonObj = new JSONObject(messageData);
            String fPicUrl = jsonObj.getString("picUrl");
            String ActionName = jsonObj.getString("nickName");
            String friendName = jsonObj.getString("friendName");
            if(messageType==6){
                // For type 6 the title becomes the sender's nickName, or friendName when nickName
                // is empty.
                mTitle.setText(ActionName.isEmpty()?friendName:ActionName);
            }
            if (fPicUrl != null && !fPicUrl.isEmpty()){

                Picasso.with(this).load(fPicUrl).into(mAvatarIv);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agree:
                // Agreement posts 1 with mPosition and refusal posts 0; the buttons and tip change
                // before the server replies.
                MessageEvent messageEvent = new MessageEvent(mPosition,1);
                EventBus.getDefault().post(messageEvent);
                mButtonGroup.setVisibility(View.GONE);
                mTip.setText(R.string.message_agreed);
                showProgressDialog();
                //设备绑定
                bindDevice();

                break;
            case R.id.refuse:
                MessageEvent e = new MessageEvent(mPosition,0);
                EventBus.getDefault().post(e);
                mButtonGroup.setVisibility(View.GONE);
                mTip.setText(R.string.message_refused);
                // Unlike agree, no progress dialog is shown for refusal.
                refuse();
        }
    }


    private void refuse() {
        String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid","");
        // POST with the user id and mMMessageId; only success is reported to the user.
        Rest rest = new Rest("message/refuse");
        rest.addParam("userId",userid);
        rest.addParam("messageId",mMMessageId);
        rest.post(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
               toast(getString(R.string.action_success));
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {

            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * 绑定设备
     */
    private void bindDevice() {
        String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid","");
        Rest rest = new Rest("message/confirm");
        rest.addParam("userId",userid);
        rest.addParam("messageId",mMMessageId);
        // Every callback hides the progress dialog opened in onClick, so it closes whether the
        // confirm succeeds, is rejected or errors.
        rest.post(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
                hideProgressDialog();
                toast(getString(R.string.action_success));
                Log4j.i(rawJsonObj.toString());
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {
                hideProgressDialog();

            }

            @Override
            public void onError() {
                hideProgressDialog();
            }
        });
    }
}
