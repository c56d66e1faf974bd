/*
 * Runs pairing for one set-top box. onInit fetches the kit and device info for the intent's
 * handle, registers for events and starts pairing with the value 120, and callback drives the
 * rest. Each recommended-key event asks the user to press that key and advances pairing with it.
 * Progress events show or hide a wait dialog, and the end event finishes the screen, while onStop
 * unregisters and stops pairing.
 */
package com.weltenia.smarthome.activity;

import android.widget.Toast;

import com.ixnezo.wukit.clibinterface.ClibEhAirplugInfo;
import com.ixnezo.wukit.clibinterface.ClibEhAirplugInfo.STB_KEY_ID;
import com.ixnezo.wukit.clibinterface.ClibRcPairStat;
import com.ixnezo.wukit.kits.WukitEventHandler;
import com.ixnezo.wukit.support_devs.eh_wk.EhAirplugKit;
import com.ixnezo.wukit.support_devs.wukong.AirplugKit;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.widget.ActionBar;

public class StbMatchActivity extends BaseActivity implements WukitEventHandler {

	private EhAirplugKit acKit;

	private int handle;

	private ClibEhAirplugInfo ehwkInfo;

	/**
	 * True while the progress dialog from event 302 is up. Example: progress 40 shows the dialog
	 * with 40%, a later 70 changes nothing because the flag is set and the text is not refreshed,
	 * and 100 hides the dialog and clears the flag.
	 */
	private boolean showProgress;

	private ActionBar mActionBar;

	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_cloud_match);
		handle = getIntent().getIntExtra("handle", 0);

		if (GlobalApplication.getKit() instanceof AirplugKit) {
			acKit = (EhAirplugKit) GlobalApplication.getKit();
			ehwkInfo = acKit.ehacGetInfo(handle);
		}

		// With no EhAirplugKit there is no device to pair, so the screen closes before it
		// registers events or starts pairing.
		if (acKit == null) {
			toast(getString(R.string.no_device));
			finish();
			return;
		}

		acKit.registerEvent(300,399, handle, this);
		acKit.registerEvent(0, 99, handle, this);

		acKit.ehacStartPair(handle, ehwkInfo.priv_rc.stb_info.d_id,120);

	}

	@Override
	protected void onFindViews() {
		super.onFindViews();

		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle(R.string.cloud_learn_stb);

	}

	@Override
	protected void onInitViews() {
		super.onInitViews();

	}

	@Override
	protected void onStop() {
		super.onStop();
		GlobalApplication.getKit().unRegisterEvent(300, 399, handle, this);
		// onStop also runs after the early finish in onInit, when acKit is still null, so the call
		// to stop pairing is guarded.
		if (acKit != null) {
			acKit.ehacStopPair(handle, ehwkInfo.priv_rc.stb_info.d_id);
		}


	}

	@Override
	public void callback(int skdEvent, int obj_handle, int err_no) {

		switch (skdEvent) {

		case 301: // 开始配对

			break;

		case 303: // 配对结束
			toast(getString(R.string.match_success));

			finish();
			break;

		case 307:// 推荐的按键码

			ClibRcPairStat stat = acKit.ehacGetPairStat(handle);
			// recommon_key_id indexes STB_KEY_ID.values(), so the toast shows that constant's
			// name, and the same id is sent back through ehacPairNext.
			String nextKeyName = STB_KEY_ID.values()[stat.recommon_key_id].toString();
			Toast.makeText(this, getString(R.string.press_next_keyboard, nextKeyName), Toast.LENGTH_LONG).show();

			acKit.ehacPairNext(handle, ehwkInfo.priv_rc.stb_info.d_id, (short) stat.recommon_key_id, 120);

			break;

		case 302: // 配对进度
			if(!showProgress&&err_no!=100){
				showProgress=true;
				showProgressDialog("", getString(R.string.done_percent) + err_no + "%");
			}else if(err_no==100){
				showProgress=false;
				hideProgressDialog();
			}

			break;

		case 305: // 配对失败
			toast(getString(R.string.match_fail));
			break;

		case 308:// 准备发送用户按键
			Toast.makeText(this, R.string.pls_press_key_to_learn, Toast.LENGTH_LONG).show();
			break;

		case 309: // 收到用户按键码
			Toast.makeText(this, R.string.learning, Toast.LENGTH_LONG).show();
			break;

		case 310:// 等待用户按键超时
			Toast.makeText(this, R.string.match_key_timeout, Toast.LENGTH_LONG).show();
			break;

		case 311:// 用户按键映射完成
			Toast.makeText(this, R.string.learn_success, Toast.LENGTH_LONG).show();
			break;

		case 402:// 用户按键映射失败
			Toast.makeText(this, R.string.learn_fail, Toast.LENGTH_LONG).show();
			break;

		}

	}
}
