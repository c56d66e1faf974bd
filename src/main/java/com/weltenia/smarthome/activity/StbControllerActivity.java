/*
 * Shows a set-top-box remote whose buttons send key codes to one device through EhAirplugKit, and
 * lets any key be retrained. onInit reads the device handle from the intent, fetches the device
 * info and registers for its events, and onFindViews and onInitViews then wire the buttons. A
 * short press goes from onClick to onKey, which sends the key and vibrates. A long press goes from
 * onLongClick to a dialog that starts learning for that key, and callback reports learning results
 * and closes the wait dialog. The action bar button opens StbMatchActivity for the same handle,
 * and onDestroy unregisters this activity from the kit.
 */
package com.weltenia.smarthome.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Toast;

import com.ixnezo.wukit.clibinterface.ClibEhAirplugInfo;
import com.ixnezo.wukit.clibinterface.ClibEhAirplugInfo.STB_KEY_ID;
import com.ixnezo.wukit.kits.WukitEventHandler;
import com.ixnezo.wukit.support_devs.eh_wk.EhAirplugKit;
import com.ixnezo.wukit.support_devs.wukong.AirplugKit;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.widget.ActionBar;

public class StbControllerActivity extends BaseActivity implements OnClickListener, OnLongClickListener, WukitEventHandler {

	private ActionBar mActionBar;

	private View mRightView, mLeftView;
	private View mMenuView,mHomepageView;
	private View mTopView, mBottomView;
	private View mVolAddView, mVolReduceView;
	private View mChannelAddView, mChannelReduceView;
	private View mSilentView, mToggleView;
	private View mAvTvView;
	private View mDownView, mUpView;
	private View mFrameView1, mFrameView2;
	private View mFinishView;
	private View mExitView,mBackView;
	private View mChannel0View,mChannel1View,mChannel2View,mChannel3View,mChannel4View,mChannel5View,mChannel6View,mChannel7View,mChannel8View,mChannel9View;

	private View mAddCustomKeyView;

	/**
	 * Kit used for every device call; onInit assigns it only when the global kit is an AirplugKit,
	 * casting it to EhAirplugKit.
	 */
	private EhAirplugKit acKit;

	/**
	 * Device info read once in onInit; onKey and the learning dialog both take
	 * priv_rc.stb_info.d_id from it as the target of each command.
	 */
	private ClibEhAirplugInfo ehwkInfo;

	/**
	 * Device handle from the intent extra "handle", 0 when absent; it is passed to every kit call
	 * and event registration.
	 */
	private int handle;

	/**
	 * Maps a button slot to a STB_KEY_ID ordinal, and onClick and onLongClick index it with the
	 * numbered slots. Slot order is not button order: the channel-up button reads slot 16, which
	 * holds CH_UP.ordinal(), and the value is narrowed to short before it is sent.
	 */
	private int[] keyIds = {

		STB_KEY_ID.MUTE.ordinal(),	/*0*/
		STB_KEY_ID.MUTE.ordinal(),	/*1*/
		STB_KEY_ID.ONOFF.ordinal(),	/*2*/
		STB_KEY_ID.NUM_0.ordinal(),	/*3*/
		STB_KEY_ID.NUM_1.ordinal(),	/*4*/
		STB_KEY_ID.NUM_2.ordinal(),	/*5*/
		STB_KEY_ID.NUM_3.ordinal(),	/*6*/
		STB_KEY_ID.NUM_4.ordinal(),	/*7*/
		STB_KEY_ID.NUM_5.ordinal(),	/*8*/
		STB_KEY_ID.NUM_6.ordinal(),	/*9*/
		STB_KEY_ID.NUM_7.ordinal(),	/*10*/
		STB_KEY_ID.NUM_8.ordinal(),	/*11*/
		STB_KEY_ID.NUM_9.ordinal(),	/*12*/
		STB_KEY_ID.VOL_DOWN.ordinal(),	/*13*/
		STB_KEY_ID.VOL_UP.ordinal(),	/*14*/
		STB_KEY_ID.CH_DOWN.ordinal(),	/*15*/
		STB_KEY_ID.CH_UP.ordinal(),	/*16*/
		STB_KEY_ID.MENU.ordinal(),	/*17*/
		STB_KEY_ID.HOME.ordinal(),	/*18*/
		STB_KEY_ID.EXIT.ordinal(),	/*19*/
		STB_KEY_ID.RETURN.ordinal(),	/*20*/
		STB_KEY_ID.LEFT.ordinal(),	/*21*/
		STB_KEY_ID.RIGHT.ordinal(),	/*22*/
		STB_KEY_ID.UP.ordinal(),	/*23*/
		STB_KEY_ID.DOWN.ordinal(),	/*24*/
		STB_KEY_ID.OK.ordinal(),	/*25*/

	};


	/**
	 * Used by onKey for a 100 ms buzz after each key is sent.
	 */
	Vibrator vibrator;


	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_stb_controller);

		handle = getIntent().getIntExtra("handle", 0);

		// The device info is fetched here, before any view is wired, so every button handler can
		// read d_id from ehwkInfo.
		if (GlobalApplication.getKit() instanceof AirplugKit) {
			acKit = (EhAirplugKit) GlobalApplication.getKit();
			ehwkInfo = acKit.ehacGetInfo(handle);
		}

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Events for this handle are registered in three ranges. 300–399 and 400–499 carry the learning
		// codes acted on in callback. 0–99 is registered too, but callback handles none of its codes.
		acKit.registerEvent(300, 399, handle, this);
		acKit.registerEvent(400, 499, handle, this);
		acKit.registerEvent(0, 99, handle, this);

	}

	@Override
	protected void onFindViews() {
		super.onFindViews();

		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle(getString(R.string.stb));

		// The action bar's submit button is relabelled as the match action, and its clicks come to
		// this activity's onClick.
		mActionBar.getSumbitView().setText(R.string.match);
		mActionBar.getSumbitView().setOnClickListener(this);

		mDownView = findViewById(R.id.down);
		mUpView = findViewById(R.id.up);
		mFrameView1 = findViewById(R.id.frame1);
		mFrameView2 = findViewById(R.id.frame2);

		mSilentView = findViewById(R.id.gw_mute);
		mAvTvView = findViewById(R.id.gw_circle_tv);

		mToggleView = findViewById(R.id.gw_open);
		mChannel0View = findViewById(R.id.zero);
		mChannel1View = findViewById(R.id.one);
		mChannel2View = findViewById(R.id.two);
		mChannel3View = findViewById(R.id.three);
		mChannel4View = findViewById(R.id.four);
		mChannel5View = findViewById(R.id.five);
		mChannel6View = findViewById(R.id.six);
		mChannel7View = findViewById(R.id.seven);
		mChannel8View = findViewById(R.id.eight);
		mChannel9View = findViewById(R.id.nine);
		mChannelAddView = findViewById(R.id.increase_pro);
		mChannelReduceView = findViewById(R.id.decrease_pro);
		mVolAddView = findViewById(R.id.increase);
		mVolReduceView = findViewById(R.id.decrease);
		mMenuView = findViewById(R.id.menu);
		mHomepageView = findViewById(R.id.homepage);
		mExitView = findViewById(R.id.exit);
		mBackView = findViewById(R.id.back);
		mLeftView = findViewById(R.id.left);
		mRightView = findViewById(R.id.right);
		mTopView = findViewById(R.id.top);
		mBottomView = findViewById(R.id.bottom);
		mFinishView = findViewById(R.id.finish);

		mAddCustomKeyView = findViewById(R.id.add);

		mSilentView.setOnClickListener(this);
		mAvTvView.setOnClickListener(this);
		mToggleView.setOnClickListener(this);
		mChannel0View.setOnClickListener(this);
		mChannel1View.setOnClickListener(this);
		mChannel2View.setOnClickListener(this);
		mChannel3View.setOnClickListener(this);
		mChannel4View.setOnClickListener(this);
		mChannel5View.setOnClickListener(this);
		mChannel6View.setOnClickListener(this);
		mChannel7View.setOnClickListener(this);
		mChannel8View.setOnClickListener(this);
		mChannel9View.setOnClickListener(this);
		mChannelAddView.setOnClickListener(this);
		mChannelReduceView.setOnClickListener(this);
		mVolAddView.setOnClickListener(this);
		mVolReduceView.setOnClickListener(this);
		mMenuView.setOnClickListener(this);
		mHomepageView.setOnClickListener(this);
		mExitView.setOnClickListener(this);
		mBackView.setOnClickListener(this);
		mLeftView.setOnClickListener(this);
		mRightView.setOnClickListener(this);
		mTopView.setOnClickListener(this);
		mBottomView.setOnClickListener(this);
		mFinishView.setOnClickListener(this);

		mAddCustomKeyView.setOnClickListener(this);

		// The add-key view is wired like the others but hidden straight away, so it is neither
		// shown nor touchable, and onClick has no case for its id.
		mAddCustomKeyView.setVisibility(View.GONE);

		// Long-press handlers are bound only after every view above has been looked up, because
		// bindLongClickListener dereferences each field.
		bindLongClickListener();


	}

	/**
	 * Gives each remote key view the same long-press handler. The add, down, up and action bar
	 * views are left out, so they get no learning dialog.
	 */
	protected void bindLongClickListener() {
		mSilentView.setOnLongClickListener(this);
		mAvTvView.setOnLongClickListener(this);
		mToggleView.setOnLongClickListener(this);
		mChannel0View.setOnLongClickListener(this);
		mChannel1View.setOnLongClickListener(this);
		mChannel2View.setOnLongClickListener(this);
		mChannel3View.setOnLongClickListener(this);
		mChannel4View.setOnLongClickListener(this);
		mChannel5View.setOnLongClickListener(this);
		mChannel6View.setOnLongClickListener(this);
		mChannel7View.setOnLongClickListener(this);
		mChannel8View.setOnLongClickListener(this);
		mChannel9View.setOnLongClickListener(this);
		mChannelAddView.setOnLongClickListener(this);
		mChannelReduceView.setOnLongClickListener(this);
		mVolAddView.setOnLongClickListener(this);
		mVolReduceView.setOnLongClickListener(this);
		mMenuView.setOnLongClickListener(this);
		mHomepageView.setOnLongClickListener(this);
		mExitView.setOnLongClickListener(this);
		mBackView.setOnLongClickListener(this);
		mLeftView.setOnLongClickListener(this);
		mRightView.setOnLongClickListener(this);
		mTopView.setOnLongClickListener(this);
		mBottomView.setOnLongClickListener(this);
		mFinishView.setOnLongClickListener(this);
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();


		// The down and up arrows swap two button panels: down hides frame1 and shows frame2, and
		// up does the reverse, so after either press exactly one panel is visible. These listeners
		// are separate, so the arrows never reach onClick.
		mDownView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFrameView1.setVisibility(View.GONE);
				mFrameView2.setVisibility(View.VISIBLE);

			}
		});

		mUpView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFrameView2.setVisibility(View.GONE);
				mFrameView1.setVisibility(View.VISIBLE);
			}
		});
	}


	/**
	 * Sends one key press for this handle to the box identified by d_id, then vibrates for 100 ms.
	 * The caller passes a STB_KEY_ID ordinal already narrowed to short.
	 */
	private void onKey(short keyId) {
		acKit.ehacCtrlKey(handle, ehwkInfo.priv_rc.stb_info.d_id, (short) keyId);
		vibrator.vibrate(100);
	}

	/**
	 * Offers a two-item dialog for the given key. Item 0 starts learning, and item 1 does nothing
	 * beyond the dismissal a list dialog makes on any item click. keyId is final so the anonymous
	 * listener can capture it.
	 */
	private void onKeyLongClick(final short keyId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		CharSequence items[] = new CharSequence[] { getString(R.string.learn_key), getString(R.string.cancel) };
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (which == 0) {
					acKit.ehacStartKeyLearning(handle, ehwkInfo.priv_rc.stb_info.d_id, (short) keyId);
					// This progress dialog stays up until callback receives event 310, 311 or 402,
					// each of which hides it.
					showProgressDialog("", getString(R.string.pls_press_key_to_plugin));
					dialog.dismiss();
				}

			}
		});
		builder.show();
	}

	/**
	 * Maps each key view to its keyIds slot and sends that key through onKey. For example, tapping
	 * R.id.decrease reads keyIds[13], which is VOL_DOWN.ordinal(), casts it to short and sends it.
	 * Views with no case fall to default and do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gw_mute://静音
			onKey((short) keyIds[0]);
			break;
		case R.id.gw_circle_tv:
			onKey((short) keyIds[1]);
			break;
		case R.id.gw_open:
			onKey((short) keyIds[2]);
			break;
		case R.id.zero:
			onKey((short) keyIds[3]);
			break;
		case R.id.one:
			onKey((short) keyIds[4]);
			break;
		case R.id.two:
			onKey((short) keyIds[5]);
			break;
		case R.id.three:
			onKey((short) keyIds[6]);
			break;
		case R.id.four:
			onKey((short) keyIds[7]);
			break;
		case R.id.five:
			onKey((short) keyIds[8]);
			break;
		case R.id.six:
			onKey((short) keyIds[9]);
			break;
		case R.id.seven:
			onKey((short) keyIds[10]);
			break;
		case R.id.eight:
			onKey((short) keyIds[11]);
			break;
		case R.id.nine:
			onKey((short) keyIds[12]);
			break;
		case R.id.increase_pro:
			onKey((short) keyIds[16]);
			break;
		case R.id.decrease_pro:
			onKey((short) keyIds[15]);
			break;
		case R.id.increase:
			onKey((short) keyIds[14]);
			break;
		case R.id.decrease:
			onKey((short) keyIds[13]);
			break;
		case R.id.menu:
			onKey((short) keyIds[17]);
			break;
		case R.id.homepage:
			onKey((short) keyIds[18]);
			break;
		case R.id.exit:
			onKey((short) keyIds[19]);
			break;
		case R.id.back:
			onKey((short) keyIds[20]);
			break;
		case R.id.left:
			onKey((short) keyIds[21]);
			break;
		case R.id.right:
			onKey((short) keyIds[22]);
			break;
		case R.id.top:
			onKey((short) keyIds[23]);
			break;
		case R.id.bottom:
			onKey((short) keyIds[24]);
			break;
		case R.id.finish:
			onKey((short) keyIds[25]);
			break;

		// Opens the matching screen and passes the same device handle under the "handle" key that
		// StbMatchActivity reads.
		case R.id.submit_action:
			Bundle bundle = new Bundle();
			bundle.putInt("handle", handle);
			launch(this, StbMatchActivity.class, bundle);
			break;

		default:
			break;
		}


	}

	/**
	 * Uses the same view-to-slot mapping as onClick but opens the learning dialog instead of
	 * sending. It returns true for every view, unmatched ones included, which consumes the long
	 * press so Android does not also deliver a normal click.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.gw_mute:
			onKeyLongClick((short) keyIds[0]);
			break;
		case R.id.gw_circle_tv:
			onKeyLongClick((short) keyIds[1]);
			break;
		case R.id.gw_open:
			onKeyLongClick((short) keyIds[2]);
			break;
		case R.id.zero:
			onKeyLongClick((short) keyIds[3]);
			break;
		case R.id.one:
			onKeyLongClick((short) keyIds[4]);
			break;
		case R.id.two:
			onKeyLongClick((short) keyIds[5]);
			break;
		case R.id.three:
			onKeyLongClick((short) keyIds[6]);
			break;
		case R.id.four:
			onKeyLongClick((short) keyIds[7]);
			break;
		case R.id.five:
			onKeyLongClick((short) keyIds[8]);
			break;
		case R.id.six:
			onKeyLongClick((short) keyIds[9]);
			break;
		case R.id.seven:
			onKeyLongClick((short) keyIds[10]);
			break;
		case R.id.eight:
			onKeyLongClick((short) keyIds[11]);
			break;
		case R.id.nine:
			onKeyLongClick((short) keyIds[12]);
			break;
		case R.id.increase_pro:
			onKeyLongClick((short) keyIds[16]);
			break;
		case R.id.decrease_pro:
			onKeyLongClick((short) keyIds[15]);
			break;
		case R.id.increase:
			onKeyLongClick((short) keyIds[14]);
			break;
		case R.id.decrease:
			onKeyLongClick((short) keyIds[13]);
			break;
		case R.id.menu:
			onKeyLongClick((short) keyIds[17]);
			break;
		case R.id.homepage:
			onKeyLongClick((short) keyIds[18]);
			break;
		case R.id.exit:
			onKeyLongClick((short) keyIds[19]);
			break;
		case R.id.back:
			onKeyLongClick((short) keyIds[20]);
			break;
		case R.id.left:
			onKeyLongClick((short) keyIds[21]);
			break;
		case R.id.right:
			onKeyLongClick((short) keyIds[22]);
			break;
		case R.id.top:
			onKeyLongClick((short) keyIds[23]);
			break;
		case R.id.bottom:
			onKeyLongClick((short) keyIds[24]);
			break;
		case R.id.finish:
			onKeyLongClick((short) keyIds[25]);
			break;


		default:
			break;
		}
		return true;
	}

	/**
	 * Acts only on learning events, and other codes in the registered ranges are ignored, as are
	 * obj_handle and err_no. Events 308 and 309 only show a toast, while 310, 311 and 402 also
	 * close the wait dialog opened from onKeyLongClick.
	 */
	@Override
	public void callback(int skdEvent, int obj_handle, int err_no) {
		switch (skdEvent) {
		case 308:// 准备发送用户按键
			Toast.makeText(this, R.string.pls_press_key_to_learn, Toast.LENGTH_LONG).show();
			break;

		case 309: // 收到用户按键码
			Toast.makeText(this, R.string.learning, Toast.LENGTH_LONG).show();
			break;

		case 310:// 等待用户按键超时
			Toast.makeText(this, R.string.match_key_timeout, Toast.LENGTH_LONG).show();
			hideProgressDialog();
			break;

		case 311:// 用户按键映射完成
			Toast.makeText(this, R.string.learn_success, Toast.LENGTH_LONG).show();
			hideProgressDialog();
			break;

		case 402:// 用户按键映射失败
			Toast.makeText(this, R.string.learn_fail, Toast.LENGTH_LONG).show();
			hideProgressDialog();
			break;

		}
	}

	/**
	 * Unregisters this activity from the kit, passing only the handler and not the ranges or
	 * handle used in onInit.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		acKit.unRegisterEvent(this);
	}
}
