/*
 * Pairs a device with the phone's current Wi-Fi network through the kit returned by
 * GlobalApplication.getKit(), then registers the device to the user's account. Tapping add starts
 * smart config with the entered SSID and password. The callback method then handles kit events in
 * order: a config acknowledgement adds the matched LAN device by serial number, a login success
 * changes its password, and a password-change success posts the device to equipment/add. Once the
 * server accepts it, the kit handle is released, a "smartdevice.added.notify" broadcast is sent
 * and the activity finishes. onResume shows the current network, enables input only on Wi-Fi and
 * refills the saved password when the SSID matches.
 */
package com.weltenia.smarthome.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnezo.wukit.kits.WukitEventHandler;
import com.ixnezo.wukit.user.KitLanDev;
import com.weltenia.api.util.APModeManager;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.Tag;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.DevTypeUtil;
import com.weltenia.smarthome.utils.NetWorkUtils;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.widget.ActionBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AddPluginActivity extends BaseActivity implements View.OnClickListener, WukitEventHandler
{
	private boolean mBinding = false;
	private ActionBar mActionBar;
	private EditText mPwdView;
	private ImageView mIcoImageView;
	private TextView mSsdiView;
	private TextView mGuideTv2;
	private CheckBox mChangePassWord;
	private View mAddDeviceView;
	
	private AlertDialog.Builder builder = null;
	private AlertDialog alert = null;
	
	@Override
	protected void onInit()
	{
		super.onInit();
		setContentView(R.layout.activity_add_device);
    	// callback switches on codes 1000001 and 1000002, which lie between the first call's
    	// bounds, and on 2, 3, 5 and 6, which lie between the second call's bounds.
    	GlobalApplication.getKit().registerEvent(1000000, 1000099, 0, this);
    	GlobalApplication.getKit().registerEvent(0, 99, handle, this);
	}
	
	@Override
	protected void onFindViews()
	{
		super.onFindViews();
		mActionBar = (ActionBar)findViewById(R.id.actionbar);
		mActionBar.setTitle(getString(R.string.add_device));
		
		mPwdView = (EditText)findViewById(R.id.password);
		mSsdiView = (TextView)findViewById(R.id.ssid);
		mGuideTv2 = (TextView)findViewById(R.id.guide2);
		mChangePassWord = (CheckBox) findViewById(R.id.cbDisplayPassword);
		mChangePassWord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Toggling the checkbox swaps the input type between visible and masked password
				// text.
				if(isChecked)
					mPwdView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); 
				else
					mPwdView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); 
				
			}});
		mIcoImageView = (ImageView)findViewById(R.id.img);
		mIcoImageView.setImageResource(R.mipmap.bind_tms_gw);
		
		mGuideTv2.setOnClickListener(this);
		
		mAddDeviceView = (findViewById(R.id.add_device));
		mAddDeviceView.setOnClickListener(this);
	}
	
	@Override
	protected void onInitViews()
	{
		super.onInitViews();
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.add_device:
			// Clearing mBinding on each attempt re-arms the one-shot guard in the event 5 case.
			mBinding = false;
			String ssid = mSsdiView.getText().toString();
			String pwd = mPwdView.getText().toString();
			// match_time is passed to startSmartConfig with enctype 0, and event 1000002 reports
			// when config gives up.
			int match_time = 120;
			if (ssid==null || pwd==null || ssid.isEmpty() || pwd.isEmpty())
			{
				Toast.makeText(this, R.string.illegal_input, Toast.LENGTH_LONG).show();
				return ;
			}
			showProgressDialog("", getString(R.string.device_match_ing));
			// The values are saved before config starts, and onResume reads them back to prefill
			// the password.
			GlobalApplication.PREF_MANAGER.putString("wifi.ssid", ssid);
			GlobalApplication.PREF_MANAGER.putString("wifi.pwd", pwd);
			int enctype = 0;
			
			GlobalApplication.getKit().startSmartConfig(ssid, pwd, enctype, match_time);
			break;
		case R.id.guide2:
			// The guide link opens a tip dialog whose button jumps to the system Wi-Fi settings.
			builder = new AlertDialog.Builder(this);
			alert = builder.setTitle(getString(R.string.sweet_tip)) //设置对话框标题
					.setMessage(getString(R.string.set_wifi)) //设置显示的内容
					.setPositiveButton(getString(R.string.iknow),new DialogInterface.OnClickListener() { //添加确定按钮
						@Override
						public void onClick(DialogInterface dialog, int which) //确定按钮的响应事件
						{
							startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
						}
					}).create();
			alert.show();
			break;
		}
	}

	/**
	 * Holds the handle returned by addDev. It stays 0 until addDev runs, and the event 3 check
	 * rejects that value.
	 */
	private int handle;
	/**
	 * Holds the LAN device matched in event 1000001; addDeviceToUser sends its dev_sn as the mac.
	 */
	private KitLanDev mDevice;
	@Override
	public void callback(int skdEvent, int obj_handle, int err_no)
	{
		switch (skdEvent)
		{
			case 1000001: // smart config acknowledged
				ArrayList<KitLanDev> lanDevInfoList = GlobalApplication.getKit().getLanDevInfo();
				boolean exist = false;
				String sn = null;
				if (lanDevInfoList != null)
				{
					// The acknowledged obj_handle is matched against the kit's LAN device list to
					// find that device's serial number.
					for (KitLanDev dev : lanDevInfoList)
					{
						if (obj_handle == dev.handle)
						{
							toast(getString(R.string.config_success));
							exist = true;
							sn = dev.dev_sn+"";
							mDevice = dev;
							break;
						}
					}
					if (!exist)
					{
						toast(getString(R.string.config_fail));
						hideProgressDialog();
					}
				}
				// Smart config is stopped whether or not a match was found. A null list skips both
				// the success toast and the failure toast.
				GlobalApplication.getKit().stopSmartConfig();
				if (exist&&sn!=null)
				{
					// addDev logs into the matched device by serial number with a fixed password.
					// A negative handle counts as failure and ends the flow here.
					handle = GlobalApplication.getKit().addDev(sn, "123456");
					if(handle < 0) 
					{
						toast(getString(R.string.login_device_fail));
						hideProgressDialog();
						return;
					}
				}
				break;
			case 1000002: // smart config timed out
				toast(getString(R.string.config_fail));
				hideProgressDialog();
				GlobalApplication.getKit().stopSmartConfig();
				break;
			case 5: // login password changed
				// mBinding makes this step one-shot, so a repeated event 5 cannot post the device
				// to the server twice in one attempt.
				if(!mBinding)
				{
					toast(getString(R.string.change_password_success));
					mBinding = true;
					addDeviceToUser();
				}
				break;
			case 6: // login password change failed
				toast(getString(R.string.change_password_fail));
				hideProgressDialog();
				break;
			case 2: // device login failed
				toast(getString(R.string.login_device_fail));
				hideProgressDialog();
				break;
			case 3: // device login succeeded
				// Only a login for the handle returned by addDev counts, and handle > 0 also rules
				// out the default 0. Cases 5 and 6 handle the result of the password change.
				if(handle>0 && obj_handle == handle)
				{
					GlobalApplication.getKit().modPasswd(handle,"<DEVICE_PASSWORD>");
					Log4j.e("pwdhandle");
				}
				
				break;			
		}
	}
	
	private Tag getCurrentTag()
	{
		int tagid = GlobalApplication.PREF_MANAGER.getInt("tagid", 0);
		String tagname = GlobalApplication.PREF_MANAGER.getString("tagname", getString(R.string.all));
		Tag tag = new Tag();
		tag.setTagId(tagid);
		tag.setTagName(tagname);
		return tag;
	}
	
	protected void addDeviceToUser()
	{
		UmengUtil.Event(this, UmengUtil.UmengEventId.EventPluginBindOk, new HashMap<String, String>());
		Tag tag = getCurrentTag();
		// prdType takes the strong type string for DEV_WUKONG_EH and the standard string for any
		// other type reported for this handle.
		DevTypeUtil.DevType type = DevTypeUtil.getInstance().getDevType(handle);
		String typeStandard = "00-04-00-01";
		String typeStrong = "00-04-00-02";
		GlobalApplication.getInstance();
		String userid = GlobalApplication.PREF_MANAGER.getString("userid", "");
		
		String url = "equipment/add";
		Rest rest = new Rest(url);
		rest.addParam("slaveId", "00-00");
		rest.addParam("userId", userid);
		rest.addParam("tagId", "" + tag.getTagid());
		rest.addParam("mac", mDevice.dev_sn);  
		rest.addParam("prdType", type == DevTypeUtil.DevType.DEV_WUKONG_EH ? typeStrong : typeStandard);
		
		rest.addParam("name", getString(R.string.device_plugin));  
		
		rest.post(new Callback(){
			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg)
			{
				hideProgressDialog();
				toast(getString(R.string.add_device_success));
				Log4j.i(rawJsonObj.toString());
				// delDev releases the handle in the kit only after the server has accepted the
				// device.
				GlobalApplication.getKit().delDev(handle);
				Intent intent = new Intent("smartdevice.added.notify");
				sendBroadcast(intent);
				finish();
			}
			
			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg)
			{
				Log4j.i(rawJsonObj.toString());
				hideProgressDialog();
				alert(msg);
			}

			@Override
			public void onError()
			{
				hideProgressDialog();
				Log4j.i("onError");
				toast(getString(R.string.add_device_fail));
			}
			
		});
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
    	// Unregistering here stops the kit from calling back into a destroyed activity.
    	GlobalApplication.getKit().unRegisterEvent(this);
	}
	
    @Override
    protected void onResume(){
    	super.onResume();
    	APModeManager mApModeManager = new APModeManager(this);
		String ssid = mApModeManager.getSsidNoQute();
		// An empty SSID means there is no Wi-Fi connection, so the label shows no_wifi and the
		// guide link invites the user to connect.
		if(TextUtils.isEmpty(ssid))
		{
			SpannableString guide = new SpannableString(getString(R.string.to_connect_wifi));
			guide.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_yellow)), 0, guide.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			guide.setSpan(new UnderlineSpan(), 0, guide.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mSsdiView.setText(getString(R.string.no_wifi));
			mGuideTv2.setText(guide);
		}
		else
		{
			SpannableString guide = new SpannableString(getString(R.string.change_wifi));
			guide.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_yellow)), 0, guide.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			guide.setSpan(new UnderlineSpan(), 0, guide.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mSsdiView.setText(getString(R.string.correct_wifi, ssid));
			mGuideTv2.setText(guide);
		}
		
		// The password field and add button are enabled only when the network type name is "wifi";
		// otherwise the button is also greyed out.
		if(NetWorkUtils.getNetworkTypeName(this).equals("wifi"))
    	{
			mPwdView.setEnabled(true);
			mAddDeviceView.setClickable(true);
    	}
		else
    	{
			mPwdView.setEnabled(false);
			mAddDeviceView.setClickable(false);
			mAddDeviceView.setBackgroundColor(getResources().getColor(R.color.gray_de));
    	}
		String ssid1 = GlobalApplication.PREF_MANAGER.getString("wifi.ssid", "");
		String pwd = GlobalApplication.PREF_MANAGER.getString("wifi.pwd", "");
		// The saved password is restored only when the stored SSID equals the current one;
		// otherwise the field keeps whatever it holds.
		if(ssid1.equals(mApModeManager.getSsidNoQute()))
		{
			mPwdView.setText(pwd);
		}
    }
}
