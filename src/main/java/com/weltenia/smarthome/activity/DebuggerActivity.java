/*
 * Lets the user view and override the "ets" server IP kept in the app preferences. The field shows
 * the stored value, or Config.TCP_SERVER_IP when none is stored. Saving stores any non-empty text
 * and asks the user to restart the app.
 */
package com.weltenia.smarthome.activity;

import android.view.View;
import android.widget.EditText;

import com.weltenia.api.config.Config;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.widget.ActionBar;

public class DebuggerActivity extends BaseActivity implements View.OnClickListener {
    private ActionBar mActionBar;
    private EditText mTextTv;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_edit_textfield);
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle(R.string.cfg_ets);

        mActionBar.getSumbitView().setText(R.string.save);
        mActionBar.getSumbitView().setOnClickListener(this);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mTextTv = (EditText) findViewById(R.id.text);
        mTextTv.setHint(R.string.pls_input_ets_ip);

        // Config.TCP_SERVER_IP is shown when no "ets" value has been stored yet.
        String etsIp = GlobalApplication.PREF_MANAGER.getString("ets", Config.TCP_SERVER_IP);
        mTextTv.setText(etsIp);


    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_action:
                String etsIp = mTextTv.getText().toString();
                // Only empty input is rejected; the text is not trimmed or checked as an IP, so
                // whitespace is stored as typed.
                if (etsIp.isEmpty()) {
                    toast(getString(R.string.pls_input_correct_ip));
                    return;
                }
                GlobalApplication.PREF_MANAGER.putString("ets", etsIp);
                // The new value is only written here; the toast asks for a restart for it to take
                // effect.
                toast(getString(R.string.pls_restart_app));

                break;
        }
    }
}
