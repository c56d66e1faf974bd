/*
 * Hosts either the feedback record list or the system message list in one content container,
 * chosen by an integer type. Type 1 gives the record fragment and any other value the messages
 * fragment, and the chosen type is handed on as the fragment's argument.
 */
package com.weltenia.smarthome.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.fragment.MessagesFragment;
import com.weltenia.smarthome.fragment.RecodeFragment;

/**
 * type 1: 我的反馈记录; type 0: 系统消息(推送通知带着"push"包打开)
 */
public class MessageActivity extends BaseActivity {

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_message);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        Bundle extras = getIntent().getExtras();
        Bundle push = extras.getBundle("push");
        // A push bundle takes priority over the top-level extra; with neither, getInt yields 0 and
        // the message list is shown. The extras bundle itself must exist.
        int type = push != null ? push.getInt("type") : extras.getInt("type");
        setTitle(type == 1 ? R.string.record_list : R.string.message_system);
        Fragment fragment = type == 1 ? new RecodeFragment() : new MessagesFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }
}
