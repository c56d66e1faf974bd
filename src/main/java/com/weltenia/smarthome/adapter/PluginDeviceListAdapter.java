/*
 * Feeds a ListView of plug-style devices whose live state comes from the global kit, looked up by
 * each device's handle. getView recycles rows through a Holder and, by device status, shows the
 * controls, a failure or offline label, or a progress bar, then loads a device picture. When the
 * device is connected and its info is available, room temperature and power are copied onto the
 * device object, and later draws read them back. Devices of the EH type also get TV and
 * set-top-box rows, whose labels and taps depend on whether a remote has been matched. The power
 * toggle first goes through showCloudMatch, which either prompts for cloud code matching or lets
 * the toggle go ahead.
 */
package com.weltenia.smarthome.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnezo.wukit.clibinterface.ClibAirPlugInfo;
import com.ixnezo.wukit.clibinterface.ClibEhAirplugInfo;
import com.ixnezo.wukit.support_devs.eh_wk.EhAirplugKit;
import com.ixnezo.wukit.support_devs.wukong.AirplugKit;
import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.PluginDevice;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.activity.CloudMatchActivity;
import com.weltenia.smarthome.activity.StbControllerActivity;
import com.weltenia.smarthome.activity.StbMatchActivity;
import com.weltenia.smarthome.activity.TvControllerActivity;
import com.weltenia.smarthome.activity.TvMatchActivity;
import com.weltenia.smarthome.utils.DevTypeUtil;
import com.squareup.picasso.Picasso;

import java.net.URLDecoder;
import java.util.List;

public class PluginDeviceListAdapter extends BaseAdapter {

	private Context mContext;
	protected LayoutInflater mInflater;
	/**
	 * Items must be PluginDevice instances, since getView casts each one; the same list is handed
	 * back by getSmartDeviceList.
	 */
	private List<SmartDevice> mDevices;
	
	public PluginDeviceListAdapter(Context context,List<SmartDevice> ds){
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		mDevices = ds;
	}
	@Override
	public int getCount() {
		return mDevices.size();
	}

	@Override
	public Object getItem(int position) {
		return mDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they do not stay with a device when the list changes.
		return position;
	}

	/**
	 * Caches a row's child views so a recycled convertView skips the findViewById lookups; it is
	 * stored as the row view's tag.
	 */
	class Holder
	{
		ImageView deviceTv;
		ImageView lockView;
		TextView deviceNameTv;
		TextView tempTv;
		ProgressBar progress;
		View controlView;
		ImageView switchIv;
		ImageView modeIv;
		TextView statusTv;
		TextView stbTextView;
		TextView tvTextView;
		View tvLayout,tvItem,stbItem;
		View sharedView;
	}
	@Override
	public View getView(int pos, View convertView, ViewGroup arg2) {
		final PluginDevice item = (PluginDevice)mDevices.get(pos);
		Holder holder ;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_heat_device_linearlayout_style,arg2, false);
			holder = new Holder();
			holder.deviceTv = (ImageView)convertView.findViewById(R.id.deviceImage);
			holder.lockView = (ImageView)convertView.findViewById(R.id.lock);
			holder.deviceNameTv = (TextView)convertView.findViewById(R.id.device_name);
			holder.tempTv = (TextView)convertView.findViewById(R.id.tmp);
			holder.progress = (ProgressBar)convertView.findViewById(R.id.progress);
			holder.controlView = convertView.findViewById(R.id.control_view);
			holder.statusTv = (TextView)convertView.findViewById(R.id.status_tv);
			holder.modeIv = (ImageView)convertView.findViewById(R.id.deviceMode);
			holder.switchIv = (ImageView)convertView.findViewById(R.id.deviceToggle);
			holder.tvLayout = convertView.findViewById(R.id.tv_stb_item);
			holder.tvItem = convertView.findViewById(R.id.tv_item);
			holder.stbItem = convertView.findViewById(R.id.stb_item);
			holder.tvTextView = (TextView)convertView.findViewById(R.id.tv_status);
			holder.stbTextView = (TextView)convertView.findViewById(R.id.stb_status);
			holder.sharedView = convertView.findViewById(R.id.shared);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		AbstractSmartDevice.DeviceStatus status = item.getStatus();
		final AirplugKit kit = GlobalApplication.getKit();
		// info is null when the kit has no data for this handle; the connected branch then falls
		// back to the temperature last stored on the item.
		final ClibAirPlugInfo info = kit.acGetInfo(item.handle);
		final DevTypeUtil.DevType type = DevTypeUtil.getInstance().getDevType(item.handle); 
		
		//是否共享
		if(item.getDeviceEntity().getPermissions().equals("2")) {
			// A permissions value of exactly "2" marks the device as shared and shows the badge;
			// any other value hides it.
			holder.sharedView.setVisibility(View.VISIBLE);
		} else {
			holder.sharedView.setVisibility(View.GONE);
		}
		// The lock icon is hidden on every bind, whatever the status.
		holder.lockView.setVisibility(View.GONE);
		// Each status branch sets the visibility of the controls, progress bar, status text and
		// TV/STB layout explicitly, because a recycled row may still carry another device's
		// settings.
		if(status == AbstractSmartDevice.DeviceStatus.CONNECTTED){
			holder.controlView.setVisibility(View.VISIBLE);
			holder.progress.setVisibility(View.GONE);
			holder.statusTv.setVisibility(View.GONE);
			if(info != null){
				// Copying room temperature and power state onto the item keeps them for binds
				// where info is null and for the picture choice below.
				item.setInnerTpt(info.room_temp);
				item.setPowerOn(info.air_work_stat.onoff);
				// EH devices cast the kit to EhAirplugKit to read humidity; e.g. room_temp 26 and
				// temp_humidity 60 fill the two placeholders of the string with "26" and "60".
				if(type==DevTypeUtil.DevType.DEV_WUKONG_EH){
					final EhAirplugKit ehKit = (EhAirplugKit)kit;
					final ClibEhAirplugInfo ehInfo = ehKit.ehacGetInfo(item.handle);
					holder.tempTv.setText(mContext.getString(R.string.inner_temp_wet, String.valueOf(info.room_temp),String.valueOf(ehInfo.temp_humidity)));
					holder.tvLayout.setVisibility(View.VISIBLE);
					showTvStbViews(ehInfo, holder);
					// The tap handlers capture this bind's ehInfo, so a tap uses the snapshot from
					// the last draw.
					holder.stbItem.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							clickStbItem(ehInfo,item);
							
						}
					});
					holder.tvItem.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							clickTvItem(ehInfo,item);
						}
					});
				}
				else{
					holder.tempTv.setText(mContext.getString(R.string.inner_temp, String.valueOf(info.room_temp)));
					holder.tvLayout.setVisibility(View.GONE);
				}
				if(info.air_work_stat.onoff){
					holder.switchIv.setImageResource(R.mipmap.device_open);
				}
				else{
					holder.switchIv.setImageResource(R.mipmap.device_closed);
				}
				// Modes 0 to 4 each map to an icon; any other value leaves the icon unchanged.
				switch(info.air_work_stat.mode){
				case 0:
					holder.modeIv.setImageResource(R.mipmap.detail_airmode_h3);
					break;
				case 1:
					holder.modeIv.setImageResource(R.mipmap.detail_airmode_h1);
					break;
				case 2:
					holder.modeIv.setImageResource(R.mipmap.detail_gwairmode_h2);
					break;
				case 3:
					holder.modeIv.setImageResource(R.mipmap.detail_airmode_h0);
					break;
				case 4:
					holder.modeIv.setImageResource(R.mipmap.detail_airmode_h2);
					break;

				}
			}else{
				// Without live info the last stored temperature is shown and the switch is drawn
				// as off.
				holder.tempTv.setText(mContext.getString(R.string.inner_temp, String.valueOf(item.getInnerTpt())));
				holder.tvLayout.setVisibility(View.GONE);
				holder.switchIv.setImageResource(R.mipmap.device_closed);
			}
			
		}
		else if(status == AbstractSmartDevice.DeviceStatus.FAIL){
			holder.controlView.setVisibility(View.GONE);
			holder.progress.setVisibility(View.GONE);
			holder.statusTv.setVisibility(View.VISIBLE);
			holder.statusTv.setText(R.string.connect_fail);
			holder.tvLayout.setVisibility(View.GONE);
		}
		else if(status == AbstractSmartDevice.DeviceStatus.OFFLINE){
			holder.controlView.setVisibility(View.GONE);
			holder.progress.setVisibility(View.GONE);
			holder.statusTv.setVisibility(View.VISIBLE);
			holder.statusTv.setText(R.string.device_offline);
			holder.tvLayout.setVisibility(View.GONE);
		}
		else{
			// Any status other than connected, fail or offline, such as one still in progress,
			// shows only the progress bar.
			holder.controlView.setVisibility(View.GONE);
			if(holder.progress!=null){
				holder.progress.setVisibility(View.VISIBLE);
			}
			holder.statusTv.setVisibility(View.GONE);
			holder.tvLayout.setVisibility(View.GONE);
		}

		int imgSize = mContext.getResources().getDimensionPixelSize(R.dimen.host_img_size);
	   	String pic = item.getDeviceEntity().getEquipmenturl();
		// powerOn is refreshed above only when the device is connected and info exists; otherwise
		// it is whatever the item last held, and it chooses between the powered and offline
		// default pictures.
		boolean powerOn = item.getPowerOn();
	   	// A null or whitespace-only URL uses the bundled default; both paths resize the picture to
	   	// a square of the host_img_size dimension.
	   	if(pic == null || TextUtils.isEmpty(pic.trim())) {
	   		Picasso.with(mContext)
	   			   .load(powerOn ? R.mipmap.default_gwdevice_0 : R.mipmap.default_gwdevice_offline)
	   			   .resize(imgSize, imgSize)
	   			   .into(holder.deviceTv);
	   	} else {
	   		Picasso.with(mContext)
	   			   .load(pic)
	   			   .resize(imgSize, imgSize)
	   			   .into(holder.deviceTv);
	   	}
		
		holder.switchIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A true result from showCloudMatch means a prompt was shown or no info exists, so
				// power is left alone; otherwise power is set to the opposite of the onoff value
				// seen at bind time, and the list is redrawn to show the new state.
				if(!showCloudMatch(item)){
					if(info!=null){
					boolean on = info.air_work_stat.onoff;
					kit.acSetPower(item.handle,!on);
					notifyDataSetChanged();
					}
				}
				
			}
		});
		
		String deviceNameValue = item.getDeviceEntity().getEquipmentname();
		String deviceName ;
		
		if (TextUtils.isEmpty(deviceNameValue)) {
			deviceName = mContext.getString(R.string.unname_device);
		} else {
			// Names are stored URL-encoded; decoding turns e.g. "Living%20Room" into "Living
			// Room", and the one-argument decode uses the platform default charset.
			deviceName = URLDecoder.decode(deviceNameValue);
		}

		holder.deviceNameTv.setText(deviceName);

		return convertView;
	}

	/**
	 * A device counts as matched if it reports a matched code or its last match info holds at
	 * least one code; a null last_match_info with no match flag counts as unmatched.
	 */
	boolean isMatched(ClibAirPlugInfo info){
		return info.is_match_code || (info.last_match_info!=null && info.last_match_info.code_num>0);
	}
	/**
	 * A TV remote counts as matched when tv_info exists and has a non-null fk; the handle goes in
	 * the bundle so the launched screen can find the device. A null ehwkInfo does nothing.
	 */
	protected void clickTvItem(ClibEhAirplugInfo ehwkInfo, PluginDevice item) {
		if(ehwkInfo!=null){
			boolean matched = ehwkInfo.priv_rc.tv_info != null && ehwkInfo.priv_rc.tv_info.fk!=null;
			Bundle bundle = new Bundle();
			bundle.putInt("handle", 
					item.handle);
			if(matched){
				//跳转到电视控制页面
				BaseActivity.launch(mContext, TvControllerActivity.class,bundle);
			}
			else{
				//跳转到电视匹配页面
				BaseActivity.launch(mContext, TvMatchActivity.class,bundle);
			}
		}
		
	}
	/**
	 * Same flow as clickTvItem, but it checks stb_info and opens the set-top-box screens.
	 */
	protected void clickStbItem(ClibEhAirplugInfo ehwkInfo, PluginDevice item) {
		if(ehwkInfo!=null){
			boolean matched = ehwkInfo.priv_rc.stb_info != null && ehwkInfo.priv_rc.stb_info.fk!=null;
			Bundle bundle = new Bundle();
			bundle.putInt("handle", 
					item.handle);
			if(matched){
				//跳转到机顶盒控制页面
				BaseActivity.launch(mContext, StbControllerActivity.class,bundle);
			}
			else{
				//跳转到机顶盒匹配页面
				BaseActivity.launch(mContext, StbMatchActivity.class,bundle);
			}
		}
		
	
	}
	/**
	 * Labels a remote green as matched only when its info and fk are both present; a missing info
	 * or a missing fk gives the gray unmatched label, and a null ehwkInfo leaves both labels
	 * untouched.
	 */
	protected void showTvStbViews(ClibEhAirplugInfo ehwkInfo,Holder holder){
		if(ehwkInfo!=null){
			if(ehwkInfo.priv_rc.stb_info!=null){
				if(ehwkInfo.priv_rc.stb_info.fk!=null){
					holder.stbTextView.setText(R.string.matched);
					holder.stbTextView.setTextColor(mContext.getResources().getColor(R.color.green));
				}
				else{
					holder.stbTextView.setText(R.string.un_matched);
					holder.stbTextView.setTextColor(mContext.getResources().getColor(R.color.gray));
				}
			}
			else{
				holder.stbTextView.setText(R.string.un_matched);
				holder.stbTextView.setTextColor(mContext.getResources().getColor(R.color.gray));
			}
			if(ehwkInfo.priv_rc.tv_info!=null){
				if(ehwkInfo.priv_rc.tv_info.fk!=null){
					holder.tvTextView.setText(R.string.matched);
					holder.tvTextView.setTextColor(mContext.getResources().getColor(R.color.green));
				}
				else{
					holder.tvTextView.setText(R.string.un_matched);
					holder.tvTextView.setTextColor(mContext.getResources().getColor(R.color.gray));
				}
			}
			else{
				holder.tvTextView.setText(R.string.un_matched);
				holder.tvTextView.setTextColor(mContext.getResources().getColor(R.color.gray));
			}
		}
		
	}
	/**
	 * Fetches fresh info instead of using the bind-time copy. Returns true to tell the caller not
	 * to toggle power, either because info is null or because a non-cancelable dialog offering
	 * cloud matching was shown.
	 */
	protected boolean showCloudMatch(final PluginDevice item){
		final AirplugKit kit = GlobalApplication.getKit();
		ClibAirPlugInfo  info = kit.acGetInfo(item.handle);
		if(info== null){
			return true;
		}
		if(!isMatched(info)){
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(R.string.cloud_match_now_or_not);
			builder.setTitle(R.string.prompt);
			builder.setCancelable(false);
			builder.setPositiveButton(mContext.getString(R.string.cloud_match_now),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Bundle bundle = new Bundle();
					bundle.putInt("handle", 
							item.handle);
					Intent intent = new Intent();
					// The positive choice opens CloudMatchActivity with the device handle as its
					// only extra.
					intent.setClass(mContext, CloudMatchActivity.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			builder.setNegativeButton(mContext.getString(R.string.cancel),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			return true;
		}
		return false;
	}
	/**
	 * Returns the adapter's own list, not a copy, so edits to it show up after
	 * notifyDataSetChanged.
	 */
	public List<SmartDevice> getSmartDeviceList() {
		return mDevices;
	}
}
