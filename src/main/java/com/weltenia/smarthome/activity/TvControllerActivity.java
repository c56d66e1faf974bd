/*
 * Shows a two-page TV remote for the device handle taken from the launching intent, and turns each
 * button into a key code sent through the airplug kit. A tap sends the key and vibrates. A long
 * press offers to learn that key: learning starts, a progress dialog appears, and the event
 * callback closes it later. Both paths read the keyIds table: each button picks a slot in it, and
 * the TV_KEY_ID ordinal stored there is cast to short and passed on. The action bar's match button
 * opens TvMatchActivity with the same handle, and onDestroy unregisters this handler from the kit.
 */
package com.weltenia.smarthome.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import com.ixnezo.wukit.clibinterface.ClibEhAirplugInfo;
import com.ixnezo.wukit.kits.WukitEventHandler;
import com.ixnezo.wukit.support_devs.eh_wk.EhAirplugKit;
import com.ixnezo.wukit.support_devs.wukong.AirplugKit;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.widget.ActionBar;

/**
 * Acts as its own click, long-click and kit event listener, so one instance serves all the key
 * buttons and every subscribed event range.
 */
public class TvControllerActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, WukitEventHandler {

    private ActionBar mActionBar;

    /**
     * Page switches for the two button frames: down hides frame1 and shows frame2, and up does the
     * reverse (wired in onInitViews).
     */
    private View mDownView, mUpView;
    private View mFrameView1, mFrameView2;
    /**
     * Key buttons; each gets both listeners, and onClick and onLongClick map its view id to the
     * same keyIds slot.
     */
    private View mSilentView, mAvTvView, mToggleView, mChannel1View, mChannel2View, mChannel3View, mChannel4View, mChannel5View, mChannel6View, mChannel7View, mChannel8View, mChannel9View, mChannel0View, mChannelAddView, mChannelReduceView;
    private View mVolAddView, mVolReduceView, mMenuView, mSleepView, mSwapView, mStandardView, mLeftView, mRightView, mTopView, mBottomView, mFinishView;
    /**
     * Hidden in onFindViews; it gets a click listener but no long-click listener.
     */
    private View mAddCustomKeyView;

    /**
     * Device handle from the intent extra "handle", or 0 when the extra is absent; it scopes every
     * kit call and event registration here.
     */
    private int handle = 0;
    /**
     * Set in onInit only when the global kit is an AirplugKit; every key, learning and
     * registration call goes through it.
     */
    private EhAirplugKit acKit;
    /**
     * Read once in onInit and not re-read; its priv_rc.tv_info.d_id goes with every key and
     * learning call.
     */
    private ClibEhAirplugInfo ehwkInfo;
    /**
     * Used by onKey for a 100 ms buzz on each tap.
     */
    Vibrator vibrator;

    /**
     * 0.静音;1.AV/TV;2.开关;3.0;4.1;5.2;6.3;7.4;8.5;9.6;10.7;11.8;12.9; 13.音量减;14.音量加;15.频道减;
     * 16.频道加;17.菜单;18.睡眠;19.转换;20.标准;21.向左；22.向右;23.向上;24.向下;25.确认
     */
    private int[] keyIds = {ClibEhAirplugInfo.TV_KEY_ID.MUTE.ordinal(), ClibEhAirplugInfo.TV_KEY_ID.TV_AV.ordinal(),
            ClibEhAirplugInfo.TV_KEY_ID.ONOFF.ordinal(), ClibEhAirplugInfo.TV_KEY_ID.NUM_0.ordinal(),
            ClibEhAirplugInfo.TV_KEY_ID.NUM_1.ordinal(), ClibEhAirplugInfo.TV_KEY_ID.NUM_2.ordinal(),
            ClibEhAirplugInfo.TV_KEY_ID.NUM_3.ordinal(), ClibEhAirplugInfo.TV_KEY_ID.NUM_4.ordinal(),
            ClibEhAirplugInfo.TV_KEY_ID.NUM_5.ordinal(), ClibEhAirplugInfo.TV_KEY_ID.NUM_6.ordinal(),
            ClibEhAirplugInfo.TV_KEY_ID.NUM_7.ordinal(), ClibEhAirplugInfo.TV_KEY_ID.NUM_8.ordinal(),
            ClibEhAirplugInfo.TV_KEY_ID.NUM_9.ordinal(), ClibEhAirplugInfo.TV_KEY_ID.VOL_DOWN.ordinal(),
            ClibEhAirplugInfo.TV_KEY_ID.VOL_UP.ordinal(), ClibEhAirplugInfo.TV_KEY_ID.CH_DOWN.ordinal(),
            ClibEhAirplugInfo.TV_KEY_ID.CH_UP.ordinal(), ClibEhAirplugInfo.TV_KEY_ID.MENU.ordinal(),
            ClibEhAirplugInfo.TV_KEY_ID.SLEEP.ordinal(), ClibEhAirplugInfo.TV_KEY_ID.SWAP.ordinal(),
            ClibEhAirplugInfo.TV_KEY_ID.STANDARD.ordinal(), ClibEhAirplugInfo.TV_KEY_ID.LEFT.ordinal(),
            ClibEhAirplugInfo.TV_KEY_ID.RIGHT.ordinal(), ClibEhAirplugInfo.TV_KEY_ID.UP.ordinal(),
            ClibEhAirplugInfo.TV_KEY_ID.DOWN.ordinal(), ClibEhAirplugInfo.TV_KEY_ID.FINISH.ordinal()};

    /**
     * Reads the handle, binds acKit and ehwkInfo, then subscribes to events; the registrations run
     * unconditionally, so they require the global kit to be an AirplugKit.
     */
    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_tv_controller);
        handle = getIntent().getIntExtra("handle", 0);
        if (GlobalApplication.getKit() instanceof AirplugKit) {
            acKit = (EhAirplugKit) GlobalApplication.getKit();
            // ehwkInfo is fetched once here; onKey and onKeyLongClick take their d_id from this
            // object.
            ehwkInfo = acKit.ehacGetInfo(handle);
        }
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Event ranges are subscribed: 300–399 carries the key-learning results handled in
        // callback, 0–99 is another range, and 400–499 carries 402, a key-learning failure.
        acKit.registerEvent(300, 399, handle, this);
        acKit.registerEvent(0, 99, handle, this);
        acKit.registerEvent(400, 499, handle, this);
    }

    /**
     * Looks up every view and wires the listeners, so every field used by onInitViews, onClick and
     * onLongClick is set here.
     */
    @Override
    protected void onFindViews() {
        super.onFindViews();
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle(R.string.tv);
        // The submit view is relabelled as the match button and its clicks go to onClick, which
        // opens TvMatchActivity for it.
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
        mSleepView = findViewById(R.id.sleep);
        mSwapView = findViewById(R.id.swap);
        mStandardView = findViewById(R.id.standard);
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
        mSleepView.setOnClickListener(this);
        mSwapView.setOnClickListener(this);
        mStandardView.setOnClickListener(this);
        mLeftView.setOnClickListener(this);
        mRightView.setOnClickListener(this);
        mTopView.setOnClickListener(this);
        mBottomView.setOnClickListener(this);
        mFinishView.setOnClickListener(this);
        mAddCustomKeyView.setOnClickListener(this);

        // The add-custom-key button stays hidden, and bindLongClickListener leaves it out.
        mAddCustomKeyView.setVisibility(View.GONE);

        // Long-click wiring sits in its own protected method, which a subclass can override.
        bindLongClickListener();
    }

    /**
     * Gives a long-click listener to the 26 key buttons that have a case in onLongClick, which is
     * every key view except the hidden add button.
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
        mSleepView.setOnLongClickListener(this);
        mSwapView.setOnLongClickListener(this);
        mStandardView.setOnLongClickListener(this);
        mLeftView.setOnLongClickListener(this);
        mRightView.setOnLongClickListener(this);
        mTopView.setOnLongClickListener(this);
        mBottomView.setOnLongClickListener(this);
        mFinishView.setOnLongClickListener(this);
    }

    /**
     * Sets up paging between the two button frames; after either switch is tapped, exactly one
     * frame is visible.
     */
    @Override
    protected void onInitViews() {
        super.onInitViews();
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
     * Sends one key press for the TV remote's d_id, then buzzes for 100 ms. There is no null
     * check, so acKit and ehwkInfo must have been set in onInit.
     */
    private void onKey(short keyId) {
        acKit.ehacCtrlKey(handle, ehwkInfo.priv_rc.tv_info.d_id, keyId);
        vibrator.vibrate(100);
    }

    /**
     * Opens a two-item menu, learn or cancel; only item 0 does anything, and picking cancel just
     * lets the menu close. keyId is final because the anonymous listener captures it.
     */
    private void onKeyLongClick(final short keyId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The order matters: the learn string must stay at index 0, because the listener checks
        // which == 0.
        CharSequence[] items = new CharSequence[]{getString(R.string.learn_key), getString(R.string.cancel)};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Learning starts before the progress dialog is shown. The dialog is then
                    // closed only by callback event 311 (success), 310 (timeout) or 402 (failure);
                    // other learning events leave it up.
                    acKit.ehacStartKeyLearning(handle, ehwkInfo.priv_rc.tv_info.d_id, keyId);
                    showProgressDialog("", getString(R.string.pls_press_key_to_plugin));
                    // This dismisses the learn/cancel menu only; the progress dialog stays up
                    // until the callback hides it.
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Maps each button id to a keyIds slot and sends it. Indices are written as n+2: R.id.eight
     * uses 9+2 = 11, and slot 11 holds NUM_8 because slots 0–2 are mute, AV/TV and on/off, and
     * NUM_0 starts at 3. onLongClick repeats the same indices, so a mapping change must be made in
     * both.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.eight:
                onKey((short) (keyIds[9+2]));
                break;
            case R.id.seven:
                onKey((short) (keyIds[8+2]));
                break;
            case R.id.six:
                onKey((short) (keyIds[7+2]));
                break;
            case R.id.five:
                onKey((short) (keyIds[6+2]));
                break;
            case R.id.four:
                onKey((short) (keyIds[5+2]));
                break;
            case R.id.three:
                onKey((short) (keyIds[4+2]));
                break;
            case R.id.two:
                onKey((short) (keyIds[3+2]));
                break;
            case R.id.one:
                onKey((short) (keyIds[2+2]));
                break;
            case R.id.zero:
                // zero uses 1+2 = 3, the NUM_0 slot; nine, further down, uses 10+2 = 12, the NUM_9
                // slot.
                onKey((short) (keyIds[1+2]));
                break;
            case R.id.nine:
                onKey((short) (keyIds[10+2]));
                break;
            // The three top keys use slots 0–2 directly, without the +2 offset: mute 0, on/off 2,
            // AV/TV 1.
            case R.id.gw_mute:
                onKey((short) (keyIds[0]));
                break;
            case R.id.gw_open:
                onKey((short) (keyIds[2]));
                break;
            case R.id.gw_circle_tv:
                onKey((short) (keyIds[1]));
                break;
            case R.id.decrease_pro:
                // The _pro ids are the channel keys: decrease_pro uses 13+2 = 15 (CH_DOWN) and
                // increase_pro uses 14+2 = 16 (CH_UP).
                onKey((short) (keyIds[13+2]));
                break;
            case R.id.increase_pro:
                onKey((short) (keyIds[14+2]));
                break;
            case R.id.decrease:
                // The plain decrease and increase ids are volume: 11+2 = 13 (VOL_DOWN) and 12+2 =
                // 14 (VOL_UP).
                onKey((short) (keyIds[11+2]));
                break;
            case R.id.increase:
                onKey((short) (keyIds[12+2]));
                break;
            case R.id.menu:
                onKey((short) (keyIds[15+2]));
                break;
            case R.id.sleep:
                onKey((short) (keyIds[16+2]));
                break;
            case R.id.swap:
                onKey((short) (keyIds[17+2]));
                break;
            case R.id.standard:
                onKey((short) (keyIds[18+2]));
                break;
            case R.id.left:
                onKey((short) (keyIds[19+2]));
                break;
            case R.id.right:
                onKey((short) (keyIds[20+2]));
                break;
            case R.id.top:
                onKey((short) (keyIds[21+2]));
                break;
            case R.id.bottom:
                onKey((short) (keyIds[22+2]));
                break;
            case R.id.finish:
                // 23+2 = 25, the last of the 26 slots (FINISH).
                onKey((short) (keyIds[23+2]));
                break;
            // The match button passes the handle under the same "handle" key that TvMatchActivity
            // reads in its onInit.
            case R.id.submit_action:
                Bundle bundle = new Bundle();
                bundle.putInt("handle", handle);
                launch(this, TvMatchActivity.class, bundle);
                break;
            // Any view id without a case, such as R.id.add, does nothing.
            default:
                break;
        }
    }

    /**
     * Uses the same id-to-slot mapping as onClick, but opens the learning menu instead of sending
     * the key.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.eight:
                onKeyLongClick((short) (keyIds[9+2]));
                break;
            case R.id.seven:
                onKeyLongClick((short) (keyIds[8+2]));
                break;
            case R.id.six:
                onKeyLongClick((short) (keyIds[7+2]));
                break;
            case R.id.five:
                onKeyLongClick((short) (keyIds[6+2]));
                break;
            case R.id.four:
                onKeyLongClick((short) (keyIds[5+2]));
                break;
            case R.id.three:
                onKeyLongClick((short) (keyIds[4+2]));
                break;
            case R.id.two:
                onKeyLongClick((short) (keyIds[3+2]));
                break;
            case R.id.one:
                onKeyLongClick((short) (keyIds[2+2]));
                break;
            case R.id.zero:
                onKeyLongClick((short) (keyIds[1+2]));
                break;
            case R.id.nine:
                onKeyLongClick((short) (keyIds[10+2]));
                break;
            case R.id.gw_mute:
                onKeyLongClick((short) (keyIds[0]));
                break;
            case R.id.gw_open:
                onKeyLongClick((short) (keyIds[2]));
                break;
            case R.id.gw_circle_tv:
                onKeyLongClick((short) (keyIds[1]));
                break;
            case R.id.decrease_pro:
                onKeyLongClick((short) (keyIds[13+2]));
                break;
            case R.id.increase_pro:
                onKeyLongClick((short) (keyIds[14+2]));
                break;
            case R.id.decrease:
                onKeyLongClick((short) (keyIds[11+2]));
                break;
            case R.id.increase:
                onKeyLongClick((short) (keyIds[12+2]));
                break;
            case R.id.menu:
                onKeyLongClick((short) (keyIds[15+2]));
                break;
            case R.id.sleep:
                onKeyLongClick((short) (keyIds[16+2]));
                break;
            case R.id.swap:
                onKeyLongClick((short) (keyIds[17+2]));
                break;
            case R.id.standard:
                onKeyLongClick((short) (keyIds[18+2]));
                break;
            case R.id.left:
                onKeyLongClick((short) (keyIds[19+2]));
                break;
            case R.id.right:
                onKeyLongClick((short) (keyIds[20+2]));
                break;
            case R.id.top:
                onKeyLongClick((short) (keyIds[21+2]));
                break;
            case R.id.bottom:
                onKeyLongClick((short) (keyIds[22+2]));
                break;
            case R.id.finish:
                onKeyLongClick((short) (keyIds[23+2]));
                break;
            default:
                break;
        }
        // Returning true consumes the long press, so Android does not also deliver onClick and
        // send the key.
        return true;
    }

    /**
     * Events 308 to 311 report the learning flow started in onKeyLongClick. Only 311 (success),
     * 310 (timeout) and 402 (failure) end it by closing the progress dialog. Unlisted events are
     * ignored.
     */
    @Override
    public void callback(int skdEvent, int obj_handle, int err_no) {
        // Each handled event shows a long toast; obj_handle and err_no are not read.
        switch (skdEvent) {
            // Events 308 and 309 only report progress; the progress dialog stays up.
            case 308:
                Toast.makeText(this, R.string.pls_press_key_to_learn, Toast.LENGTH_LONG).show();
                break;
            case 309:
                Toast.makeText(this, R.string.learning, Toast.LENGTH_LONG).show();
                break;
            case 311:
                Toast.makeText(this, R.string.learn_success, Toast.LENGTH_LONG).show();
                hideProgressDialog();
                break;
            case 310:
                Toast.makeText(this, R.string.match_key_timeout, Toast.LENGTH_LONG).show();
                hideProgressDialog();
                break;
            case 402:
                Toast.makeText(this, R.string.learn_fail, Toast.LENGTH_LONG).show();
                hideProgressDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Drops this handler's kit subscriptions so the kit no longer calls back after the screen is
     * destroyed; acKit must be non-null here, as in onInit.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        acKit.unRegisterEvent(this);
    }
}
