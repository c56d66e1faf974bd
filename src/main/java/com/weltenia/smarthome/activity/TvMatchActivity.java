/*
 * Runs remote-key pairing for one device handle's TV and reports how it goes. onInit subscribes to
 * events 300–399 and 0–99 and then starts pairing, and the callback reacts to progress, success,
 * failure and next-key prompts. On a next-key prompt it reads the recommended key from the kit and
 * continues pairing with it. Event 303 closes the screen, and onStop stops pairing and drops the
 * 300–399 subscription.
 */
package com.weltenia.smarthome.activity;

import android.widget.Toast;

import com.ixnezo.wukit.clibinterface.ClibEhAirplugInfo;
import com.ixnezo.wukit.clibinterface.ClibRcPairStat;
import com.ixnezo.wukit.kits.WukitEventHandler;
import com.ixnezo.wukit.support_devs.eh_wk.EhAirplugKit;
import com.ixnezo.wukit.support_devs.wukong.AirplugKit;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.widget.ActionBar;

public class TvMatchActivity extends BaseActivity implements WukitEventHandler {

    private ActionBar mActionBar;

    private int handle = 0;
    private EhAirplugKit acKit;
    private ClibEhAirplugInfo ehwkInfo;

    /**
     * True while the percent dialog opened by a 302 event is up; it keeps the dialog from being
     * reopened on each later 302 until 100 arrives.
     */
    private boolean showProgress;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_cloud_match);
        handle = getIntent().getIntExtra("handle", 0);
        if (GlobalApplication.getKit() instanceof AirplugKit) {
            acKit = (EhAirplugKit) GlobalApplication.getKit();
            ehwkInfo = acKit.ehacGetInfo(handle);
        }

        // With no kit there is nothing to pair, so the screen closes before any registration or
        // pairing call.
        if (acKit == null) {
            toast(getString(R.string.no_device));
            finish();
            return;
        }

        acKit.registerEvent(300, 399, handle, this);
        acKit.registerEvent(0, 99, handle, this);
        // Pairing starts only after both registrations, so events raised early in pairing reach
        // callback.
        acKit.ehacStartPair(handle, ehwkInfo.priv_rc.tv_info.d_id, 2 * 60);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle(R.string.cloud_learn_tv);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GlobalApplication.getKit().unRegisterEvent(300, 399, handle, this);
        acKit.ehacStopPair(handle, ehwkInfo.priv_rc.tv_info.d_id);
    }

    @Override
    public void callback(int skdEvent, int obj_handle, int err_no) {
        switch (skdEvent) {
            case 305:
                toast(getString(R.string.match_fail));
                break;
            case 303:
                toast(getString(R.string.match_success));
                finish();
                break;
            case 302:
                // err_no carries the percentage here. A first 40 opens the dialog showing 40%; a
                // later 70 changes nothing, since the text is not updated; 100 closes it and
                // clears the flag. If the first event is already 100, no dialog opens and
                // hideProgressDialog is still called.
                if (!showProgress && err_no != 100) {//进度未到100%时显示进度
                    showProgress = true;
                    showProgressDialog("", getString(R.string.done_percent) + err_no + "%");
                    break;
                }
                if (err_no == 100) {
                    showProgress = false;
                    hideProgressDialog();
                }
                break;
            case 307://提示下一个需要学习的键值
                // The recommended id is a TV_KEY_ID ordinal: values()[id] turns it into the name
                // shown, and id must be within the enum's range or this lookup throws. The same id
                // goes to ehacPairNext as a short, with the same 2 * 60 argument as ehacStartPair.
                ClibRcPairStat rcPairStat = acKit.ehacGetPairStat(handle);
                int id = rcPairStat.recommon_key_id;
                String name = ClibEhAirplugInfo.TV_KEY_ID.values()[id].toString();
                Toast.makeText(this, getString(R.string.press_next_keyboard, name), Toast.LENGTH_LONG).show();
                acKit.ehacPairNext(handle, ehwkInfo.priv_rc.tv_info.d_id, (short) id, 2 * 60);
                break;
            // Learning events only show a toast here; this screen has no learning progress dialog
            // to close.
            case 308:
                Toast.makeText(this, R.string.pls_press_key_to_learn, Toast.LENGTH_LONG).show();
                break;
            case 309:
                Toast.makeText(this, R.string.learning, Toast.LENGTH_LONG).show();
                break;
            case 311:
                Toast.makeText(this, R.string.learn_success, Toast.LENGTH_LONG).show();
                break;
            case 310:
                Toast.makeText(this, R.string.match_key_timeout, Toast.LENGTH_LONG).show();
                break;
            case 402:
                Toast.makeText(this, R.string.learn_fail, Toast.LENGTH_LONG).show();
                break;
        }
    }
}
