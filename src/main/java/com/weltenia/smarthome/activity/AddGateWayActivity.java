/*
 * Binds a gateway to the current user after its code is scanned with the camera, by posting the
 * code as a mac to equipment/bind along with the stored user id and tag. onDecoded shuts the
 * camera down and then passes the scanned text on, adding a prefix unless it is 14 characters
 * long. findDeviceByTcpChannel adds a polling path: a background thread queues an online query
 * every 3 seconds and binds when a send succeeds or when queryMax passes are used up. When binding
 * succeeds, the device is broadcast as "smartdevice.added.notify" and the activity finishes.
 */
package com.weltenia.smarthome.activity;

import android.content.Intent;
import android.widget.Toast;

import com.weltenia.api.config.Constants;
import com.weltenia.api.data.DataPacketFactory;
import com.weltenia.api.data.PacketManager;
import com.weltenia.api.data.RetainPacket;
import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.DeviceEntity;
import com.weltenia.api.util.DataSendDelegate;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.Tag;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.utils.StringUtils;
import com.zxing.activity.CaptureActivity;
import com.zxing.camera.CameraManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AddGateWayActivity extends CaptureActivity
{
	protected boolean mSmartDeviceOnline;
	private int queryCount = 0;
	private int queryMax = 5;

	@Override
	public void onDecoded(String resultString)
	{
		// The camera is stopped and its driver closed before either branch runs, so an empty scan
		// does not leave the preview running after finish.
		CameraManager.get().stopPreview();
		CameraManager.get().closeDriver();
		if (resultString.equals(""))
		{
			Toast.makeText(this, R.string.scan_fail, Toast.LENGTH_SHORT).show();
			finish();
		}
		else
		{
			// Codes of any other length get the "02301D" prefix
			if(resultString.length() == 14)
			{
				bindSmartDevice(resultString);
			}
			else
			{
				// For example, a 12-character code becomes 18 characters once the six-character
				// prefix is added.
				bindSmartDevice("02301D" + resultString);
			}
		}
	}
	
	protected void toast(final String text)
	{
		// Posting to the UI thread lets toast be called from the polling thread started in
		// findDeviceByTcpChannel.
		runOnUiThread(new Runnable(){

			@Override
			public void run()
			{
				Toast.makeText(AddGateWayActivity.this, text, Toast.LENGTH_SHORT).show();
			}});
	}
	
	private void findDeviceByTcpChannel(final String mac)
	{
		// The flag is cleared before the thread starts. The send-success observer sets it, and
		// that ends the loop.
		mSmartDeviceOnline = false;
		final byte[] data = DataPacketFactory.createDataPacketQueryDeviceOnline(this, mac);
		Log4j.e("查询设备是否在线  = " + HexHelper.bytesToHexString(data));
		showProgressDialog("", getString(R.string.device_match_ing));
		new Thread()
		{
			public void run()
			{
				while (!mSmartDeviceOnline)
				{
					// With queryMax 5 and a 3000 ms sleep on each pass, the device is bound
					// without confirmation after about 15 seconds.
					if (queryCount >= queryMax)
					{
						bindSmartDevice(mac);
						return;
					}
					RetainPacket packet = new RetainPacket();
					packet.setCmd(Constants.Command.CmdDataAddDeviceAp.getCmd());
					packet.setMac("");
					packet.setSecondCmd("");
					packet.setHexPacket(data);
					packet.setPackObserver(new DataSendDelegate()
					{
						@Override
						public void notifyTcpPacketSendSucceed(Object dataField)
						{
							Log4j.e("查询设备在线成功" + " = " + dataField.toString());
							mSmartDeviceOnline = true;
							// A successful send binds at once, and the loop exits the next time it
							// checks the flag.
							bindSmartDevice(mac);
							if (dataField.toString().length() == 20)
							{
								String mac = dataField.toString().substring(0,8);
								String productId = dataField.toString().substring(8);
							}
						}
						
						@Override
						public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status)
						{
							Log4j.e("查询设备在线， " +"result = false");
						}
					});
					// The packet is queued under the device's mac, and the observer set above
					// receives the result of the send.
					PacketManager.putTcpPacket(mac, packet);
					try
					{
						Thread.sleep(3000);
					}
					catch (InterruptedException ex)
					{
						ex.printStackTrace();
					}
					queryCount++;
				}
			}
		}.start();
	}

	protected void bindSmartDevice(String mac)
	{
		Tag tag = getCurrentTag();
		GlobalApplication.getInstance();
		String userid = GlobalApplication.PREF_MANAGER.getString("userid", "");
		
		String url = "equipment/bind";
		Rest rest = new Rest(url);
		rest.addParam("mac", StringUtils.splitMacWithLine(mac));
		// slaveId "00-00" and the tag id from preferences go with the formatted mac, and
		// customerCode comes from a string resource.
		rest.addParam("slaveId", "00-00");
		rest.addParam("userId", userid);
		rest.addParam("tagId", "" + tag.getTagid());
		rest.addParam("customerCode", getString(R.string.customerid));
		
		rest.post(new Callback(){
			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg)
			{
				hideProgressDialog();
				toast(getString(R.string.add_device_success));
				Log4j.i(rawJsonObj.toString());
				DeviceEntity device = null;
				try
				{
					String dataString = rawJsonObj.getJSONObject("data").toString();
					device = JsonUtil.jsonStringToObject(dataString, DeviceEntity.class);
					// The parsed device travels as the "data" extra. A JSONException skips both
					// the broadcast and finish, so the activity stays open even though the success
					// toast has already been shown.
					Intent intent = new Intent("smartdevice.added.notify");
					intent.putExtra("data", device);
					sendBroadcast(intent);
					finish();
				}
				catch (JSONException ex)
				{
					ex.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg)
			{
				Log4j.i(rawJsonObj.toString());
				hideProgressDialog();
				// A server-side failure shows its message in a dialog through alert, while onError
				// uses a short toast.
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
	
	private Tag getCurrentTag()
	{
		// When nothing is stored, the tag falls back to id 0 and the localized "all" name.
		int tagid = GlobalApplication.PREF_MANAGER.getInt("tagid", 0);
		String tagname = GlobalApplication.PREF_MANAGER.getString("tagname", getString(R.string.all));
		Tag tag = new Tag();
		tag.setTagId(tagid);
		tag.setTagName(tagname);
		return tag;
	}
}
