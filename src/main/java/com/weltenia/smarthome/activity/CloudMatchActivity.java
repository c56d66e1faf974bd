/*
 * Runs a cloud match of air-conditioner infrared codes for one device handle and reports its state
 * in a single text view. The kit is registered for events first, the match is started once the
 * views exist, and each event then rewrites the text. onDestroy unregisters this screen and stops
 * the match for the same handle.
 */
package com.weltenia.smarthome.activity;

import android.widget.TextView;

import com.ixnezo.wukit.clibinterface.ClibAirPlugInfo;
import com.ixnezo.wukit.kits.WukitEventHandler;
import com.ixnezo.wukit.support_devs.wukong.AirplugKit;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.widget.ActionBar;

/**
 * 空调红外码云匹配: 打开即开始匹配, 显示进度; 成功时显示匹配到的码号, 失败时显示错误
 */
public class CloudMatchActivity extends BaseActivity implements WukitEventHandler {

    private int handle;
    private AirplugKit acKit;
    private TextView mInfoTv;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_cloud_match);
        handle = getIntent().getIntExtra("handle", 0);
        acKit = GlobalApplication.getKit();
        // Registration happens in onInit, before onFindViews starts the match, so events sent as
        // soon as matching begins reach callback; a missing handle extra defaults to 0.
        acKit.registerEvent(300, 400, handle, this);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        ((ActionBar) findViewById(R.id.actionbar)).setTitle(R.string.cloud_match);
        mInfoTv = (TextView) findViewById(R.id.match_info);
        // A nonzero return is treated as failure and shows the failure text at once; otherwise the
        // text is left for the first event to fill.
        if (acKit.acStartCodeMatch(handle, 60) != 0) {
            mInfoTv.setText(R.string.match_fail);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        acKit.unRegisterEvent(this);
        acKit.acStopCodeMatch(handle);
    }

    @Override
    public void callback(int event, int obj_handle, int err_no) {
        switch (event) {
            case 301: // 开始匹配
                mInfoTv.setText(R.string.cloud_match_pointing);
                break;
            case 302: // 匹配进度
                // For progress events err_no carries the percentage, so a value of 45 shows the
                // done-percent text followed by 45%.
                mInfoTv.setText(getString(R.string.done_percent) + err_no + "%");
                break;
            case 303: // 匹配成功
                ClibAirPlugInfo info = acKit.acGetInfo(handle);
                // The matched code number is not in the event; it is read back from the kit's
                // device info for this handle.
                mInfoTv.setText(getString(R.string.match_code_num, info.last_match_info.code_num));
                toast(getString(R.string.match_success));
                break;
            case 305: // 匹配失败
                // The error number is appended in parentheses, e.g. 7 gives the failure text then
                // (7); event codes not listed here leave the text unchanged.
                mInfoTv.setText(getString(R.string.match_fail) + " (" + err_no + ")");
                break;
        }
    }
}
