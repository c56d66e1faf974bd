/*
 * Shows a friend's profile with the current user's own devices, lets the user tick which devices
 * to share with that friend, and posts the ticked devices to the server. onInitViews starts two
 * chained GET requests. The first fills mDataList with the user's own shareable devices. Only
 * after that does getDeviceList fetch the devices already shared with this friend and tick the
 * matching entries. mDataList is shared by the adapter, both callbacks and shareDeviceList, which
 * reads the ticks when the save action is pressed.
 */
package com.weltenia.smarthome.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.adapter.ShareDeviceListAdapter;
import com.weltenia.smarthome.entity.ShareDevice;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareUserDevicesActivity extends BaseActivity implements View.OnClickListener {
	protected ListView mListView;
	protected List<ShareDevice> mDataList;
	protected ShareDeviceListAdapter mAdapter;
	/**
	 * Read from the "uid" extra; it forms part of getDeviceList's request path and is sent as
	 * friendId in the share post.
	 */
	protected String friendId;
	protected ImageView mAvatarView;
	protected TextView mNameView;
	protected TextView mMobileView;
	protected TextView mCountView;
	private ActionBar mActionBar;
	private String avatar;
	private String name;
	private String mobile;
	
	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_share_user);
		friendId = getIntent().getStringExtra("uid");
		avatar = getIntent().getStringExtra("avatar");
		name = getIntent().getStringExtra("name");
		mobile = getIntent().getStringExtra("mobile");
		
	}
	
	@Override
	protected void onFindViews() {
		super.onFindViews();
		
		mActionBar = (ActionBar)findViewById(R.id.actionbar);
		mActionBar.setTitle(R.string.share_device);
		mActionBar.getSumbitView().setText(R.string.save);
		mActionBar.getSumbitView().setOnClickListener(this);
		mAvatarView = (ImageView)findViewById(R.id.avatar);
		mNameView = (TextView)findViewById(R.id.name);
		mMobileView = (TextView)findViewById(R.id.mobile);
		mCountView = (TextView)findViewById(R.id.count);
		mListView = (ListView)findViewById(R.id.listview);
		mDataList = new ArrayList<ShareDevice>();
		mAdapter = new ShareDeviceListAdapter(this,mDataList);
		mListView.setAdapter(mAdapter);
		// The avatar is loaded only for a non-null, non-blank URL; otherwise the image view keeps
		// whatever the layout gives it.
		if(avatar!=null && !TextUtils.isEmpty(avatar.trim()))
		{
			Picasso.with(this).load(avatar).into(mAvatarView);
		}

	}
	
	@Override
	protected void onInitViews() {
		super.onInitViews();
		
		mNameView.setText(name);
		mMobileView.setText(mobile);
		// Emptied before the request refills it, so an earlier load cannot leave duplicate rows
		// behind.
		mDataList.clear();
		getAllMyDeviceList();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_action:
			shareDeviceList();
			break;

		default:
			break;
		}
	}
	
	protected void getAllMyDeviceList()
	{
		GlobalApplication.getInstance();
		final String username = GlobalApplication.PREF_MANAGER.getString("username", "");
		GlobalApplication.getInstance();
		final String userid = GlobalApplication.PREF_MANAGER.getString("userid", "");
		// Lists every device of the current user; entries are filtered in the callback before
		// reaching the adapter.
		Rest rest = new Rest("equipment/list/new");
		rest.addParam("userId", userid);
		rest.get(new Callback() {

			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				int cntBind=0;
				int cntShare=0;
				try {
					// A JSONException here skips the rest of the loop and the adapter refresh, but
					// getDeviceList below still runs.
					List<ShareDevice> deviceList = JsonUtil.jsonArrayStringToList(rawJsonObj.getJSONArray("data").toString(), ShareDevice.class);
					for (ShareDevice shareDevice : deviceList) {
						// The product type string has its dashes stripped before conversion, so it
						// can be compared with the PowerType constant.
						int type= (int) HexHelper.HexConverDec(shareDevice.getPrdtype().replace("-", ""));
						// Only entries whose permissions are "1" can be offered for sharing; every
						// other entry is only counted in cntShare.
						if(shareDevice.getPermissions().equals("1")){
							cntBind++;
							//如果是通用模块则不显示
							if(shareDevice.getSlaveid().equals("00-00")&&(shareDevice.getPrdtype().equals("00-00-02-01")||shareDevice
									.getPrdtype().equals("00-00-02-03"))){
								continue;
							}
							//如果是电表类型则不显示
							if(type==AbstractSmartDevice.DeviceType.PowerType.getType()){
								continue;
							}
							mDataList.add(shareDevice);
						}else{
							cntShare++;
							
						}		
					}
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Chained here so the list is already filled when the friend's devices are matched
				// against it; started earlier, it would find nothing to tick.
				getDeviceList();
			}
			
			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
				
			}
			
			@Override
			public void onError() {
				
			}
		});
	}

	protected void getDeviceList() {
		final GlobalApplication app = GlobalApplication.getInstance();
		final String username = GlobalApplication.PREF_MANAGER.getString("username", "");
		GlobalApplication.getInstance();
		final String userid = GlobalApplication.PREF_MANAGER.getString("userid", "");
		// The path carries both user ids and returns the devices this user already shares with the
		// friend.
		Rest rest = new Rest("user/" + userid + "/" + friendId + "/equipment");
		rest.get(new Callback() {

			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				int count = 0;
				try {
					List<ShareDevice> deviceList = JsonUtil.jsonArrayStringToList(rawJsonObj.getJSONArray("data").toString(), ShareDevice.class);
					for (ShareDevice device : deviceList) {
						// Every list entry whose equipment id matches is ticked and counted, so
						// duplicate ids are each counted; e.g. friend holds A and B, list holds A
						// only, count ends at 1.
						for (ShareDevice shareDevice : mDataList) {
							if(shareDevice.getEquipmentid() == null||device.getEquipmentId() == null){
								continue;
							}
							if(shareDevice.getEquipmentid().equals(device.getEquipmentId())){
								shareDevice.setCheck(true);
								count++;
							}
						}
					}
	
					// The shown count is the number of ticks set in this pass, not the size of the
					// list.
					mCountView.setText(ShareUserDevicesActivity.this.getString(R.string.share_device_cnt, String.valueOf(count)));
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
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
	
	protected void shareDeviceList() {
		UmengUtil.Event(this, UmengUtil.UmengEventId.EventShareDeviceToFriends, new HashMap<String, String>());
		final GlobalApplication app = GlobalApplication.getInstance();
		final String username = GlobalApplication.PREF_MANAGER.getString("username", "");
		GlobalApplication.getInstance();
		final String userid = GlobalApplication.PREF_MANAGER.getString("userid", "");
		Rest rest = new Rest("user/friends/share");
		rest.addParam("userId", userid);
		rest.addParam("friendId", friendId);
		
		JSONArray array = new JSONArray();
		// Only ticked entries are sent, so unticking a device leaves it out of the posted array;
		// with nothing ticked an empty array is posted.
		for (ShareDevice device : mDataList) {
			if(device.isCheck()){
				JSONObject obj = new JSONObject();
				try {
					obj.put("equipmentid", device.getEquipmentid());
					obj.put("equipmentname", device.getEquipmentname());
					Log4j.i("mac = "+device.getMac());
					obj.put("mac", device.getMac());
					obj.put("slaveid", device.getSlaveid());
					array.put(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		showProgressDialog();
		rest.addParam("equipments", array);
		Log4j.i("user/friends/share = \n"+array.toString());
		rest.post(new Callback() {
			
			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				// State 1 shows the success text; any other state shows the server's message, and
				// both paths close the screen.
				if(state==1)
				{
					toast(getString(R.string.share_success));
				}
				else
				{
					toast(msg);
				}
				hideProgressDialog();
				finish();
			}
			
			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
				// On failure the screen stays open, keeping the ticks so the user can save again.
				toast(msg);
				hideProgressDialog();
			}
			
			@Override
			public void onError() {
				toast(getString(R.string.share_fail));
				hideProgressDialog();
			}
		});
	}
}
