/*
 * Models one controllable device and drives its request chain over the SDK packet queue. It keeps
 * the device's last-known readings and settings, and it can pass them between Android components
 * as a Parcel. start() sends a connect frame, or, for a slave, reuses its host's connection. Each
 * send-success callback then moves to the next step: data type 01, then 02, or the slave list 07
 * for a multi device. Every request sets the command and packet index on this object, builds a
 * frame with DataPacketFactory, wraps it in a RetainPacket with an observer, and queues it under
 * the entity MAC. The shared status and the mMultiSmartDevice parent link let a host start its
 * slaves one at a time.
 */
package com.weltenia.api.device;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.weltenia.api.SdkApplication;
import com.weltenia.api.config.Constants;
import com.weltenia.api.data.DataPacketFactory;
import com.weltenia.api.data.PacketManager;
import com.weltenia.api.data.RetainPacket;
import com.weltenia.api.util.Callback;
import com.weltenia.api.util.DataSendDelegate;
import com.weltenia.api.util.HardwareHelper;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;

import java.util.List;

/**
 * 智能设备， 负责设备连接及数据读写
 */
public class SmartDevice extends AbstractSmartDevice implements Parcelable {

	public SmartDevice() {
		super();
	}
	
	public SmartDevice(Context context) {
		super(context);
	}
	
	public SmartDevice(Context context, String defaultData) {
		super(context, defaultData);
	}

    /**数据类型1是否有权限请求数据，默认为true*/
    protected boolean mData1Permission = true;

    /**数据类型2是否有权限请求数据,默认为true*/
    protected boolean mData2Permission = true;
    
    /**
     * Within this class isLogin is only carried through the Parcel round trip and is not used by
     * the request logic.
     */
    public boolean isLogin;

    /**
     * Like isLogin, handle is only written to and read from the Parcel here.
     */
    public int handle;

	private int deviceType;
	
	private float innerTpt;
	
	/**signal_strenth*/
	private int signalStrenth;
	
	/**rf_signal_strenth*/
	private int rfSignalStrenth;
	
	/**battery_strenth*/
	private int batteryStrenth;
	
	/**current_strength*/
	private int currentStrength;
	
	/**voltage*/
	private int voltage;
	
	/**power*/
	private int power;
	
	/**开关状态*/
	private String powerOn;
	
	/**温度编程*/
	private float tptProgramModel;
	
	private float tptLowProtected;

	/**lock*/
	private boolean lock;

	/**lan_status*/
	private int lanStatus;

	/**功率因素*/
	private String powerControlled;

    /**是否模拟数据*/
    private boolean mock;

	/**舱体模式*/
	private String smartModel;

	/**最大温度设置*/
	private float maxTptSetting;

	/**最小温度设置*/
	private float minTptSetting;

	/**温度设置*/
	private float tptSetting;
	
	/**编程数据*/
	private String programData;
	
	/**area*/
	private String area;
	
	/**powerate*/
	private String powerate;

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getPowerate() {
		return powerate;
	}

	public void setPowerate(String powerate) {
		this.powerate = powerate;
	}

	/**
	 * 根据索引和发送过来的数据截取某个字段
	 * 
	 * @param data      指令数据
	 * @param index     字段位置
	 * @return          某个字段的16进制数据(一个字节)
	 */
	protected String getString(String data, int index){
		// The index counts bytes, and each byte is two hex characters. Index 3 on "0A0B0C0D"
		// returns "0D", characters 6 to 7. Data shorter than 2*index+2 characters throws
		// StringIndexOutOfBoundsException.
		return data.substring(2 * index, 2 * index + 2);
	}

    /**
     * 从Parcel中恢复设备数据
     * @param in
     */
    protected SmartDevice(Parcel in){
        // The read order must match writeToParcel field by field, or every later value shifts.
        // Booleans travel as bytes, and any non-zero byte reads as true. mMultiSmartDevice is not
        // in the parcel, so a restored device has no parent link.
        mData1Permission = in.readByte()==0?false:true;
        mData2Permission = in.readByte()==0?false:true;
        isLogin = in.readByte()==0?false:true;
        handle = in.readInt();
        deviceType = in.readInt();
        innerTpt = in.readFloat();
        signalStrenth = in.readInt();
        rfSignalStrenth = in.readInt();
        batteryStrenth = in.readInt();
        currentStrength = in.readInt();
        voltage = in.readInt();
        power = in.readInt();
        powerOn = in.readString();
        tptProgramModel = in.readFloat();
        tptLowProtected = in.readFloat();
        lock = in.readByte()==0?false:true;
        lanStatus = in.readInt();
        smartModel = in.readString();
        maxTptSetting = in.readFloat();
        minTptSetting = in.readFloat();
        tptSetting = in.readFloat();
        powerControlled = in.readString();
        mock = in.readByte()==0?false:true;
        programData = in.readString();
        area = in.readString();
        powerate = in.readString();
    }

    /**
     * Android needs this static CREATOR to rebuild a SmartDevice from a Parcel. It uses the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<SmartDevice> CREATOR = new Creator<SmartDevice>() {
		public SmartDevice createFromParcel(Parcel source) {
			return new SmartDevice(source);
		}
		public SmartDevice[] newArray(int size) {
			return new SmartDevice[size];
		}
    };

	public String getPowerControlled() {
		return powerControlled;
	}

	public void setPowerControlled(String powerControlled) {
		this.powerControlled = powerControlled;
	}

	public float getTptLowProtected() {
		return tptLowProtected;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public String getProgramData() {
		return programData;
	}

	public void setProgramData(String programData) {
		this.programData = programData;
	}

    public boolean isMock() {
        return mock;
    }

    public void setMock(boolean mock) {
        this.mock = mock;
    }

	public void setInnerTpt(float innerTpt) {
		this.innerTpt = innerTpt;
	}

	public float getInnerTpt() {
		return innerTpt;
	}

	public void setSignalStrenth(int signalStrenth) {
		this.signalStrenth = signalStrenth;
	}

	public int getSignalStrenth() {
		return signalStrenth;
	}

	public void setRFSignalStrenth(int rfsignalStrenth) {
		this.rfSignalStrenth = rfsignalStrenth;
	}

	public int getRFSignalStrenth() {
		return rfSignalStrenth;
	}

	public void setBatteryStrength(int strenth) {
		this.batteryStrenth = strenth;
	}

	public int getBatteryStrenth() {
		return batteryStrenth;
	}

	public void setCurrentStrength(int strenth) {
		this.currentStrength = strenth;
	}

	public int getCurrentStrength() {
		return currentStrength;
	}

	public void setVoltage(int v) {
		this.voltage = v;
	}

	public int getVoltage() {
		return voltage;
	}

	public void setPower(int p) {
		this.power = p;
	}

	public int getPower() {
		return power;
	}

	/**
	 * A raw power of 255 is treated as no reading and gives 0. Any other value is in tenths, so
	 * 123 gives 12.3.
	 */
	public float getActivePower() {
		if(this.power==255)
			return 0f;
		return  power/10f;
	}

	/**
	 * The state is kept as the two-character hex string "01" or "00", not as a boolean.
	 */
	public void setPowerOn(boolean isOn) {
        if (isOn) {
            powerOn 	= "01";
        } else {
        	powerOn		= "00";
        }
    }
	
	/**
	 * An unset (null) powerOn, or any value other than "01", reads as off.
	 */
	public boolean getPowerOn() {
        return "01".equals(powerOn);
    }

	public void setTptProgramModel(float tpt) {
		this.tptProgramModel = tpt;
	}

	public float getTptProgramModel() {
		return tptProgramModel;
	}

	public void setTptLowProtected(float tpt) {
		this.tptLowProtected = tpt;
	}

	public boolean getLock() {
		return lock;
	}

	public void setLock(boolean isLock) {
	    this.lock = isLock;
    }

	public void setLanStatus(int s) {
		this.lanStatus = s;
	}

	public int getLanStatus() {
		return lanStatus;
	}

	public void setSmartModel(String m){
		smartModel = m;
	}

	public String getSmartModel(){
		return smartModel;
	}

	/**
	 * A stored 0 counts as unset and reads back as 35, so 0 cannot be returned as a maximum.
	 */
	public float getMaxTptSetting() {
		if(maxTptSetting == 0) return 35;
		return maxTptSetting;
	}

	public void setMaxTptSetting(float maxTptSetting) {
		this.maxTptSetting = maxTptSetting;
		Log.e("e", "最大温度 = " + maxTptSetting);
	}

	/**
	 * As with the maximum, a stored 0 counts as unset and reads back as 5.
	 */
	public float getMinTptSetting() {
		if(minTptSetting == 0) return 5;
		return minTptSetting;
	}

	public void setMinTptSetting(float minTptSetting) {
		this.minTptSetting = minTptSetting;
		Log.e("e", "最小温度 = " + minTptSetting);
	}

	public float getTptSetting() {
		return tptSetting;
	}

	public void setTptSetting(float tptSetting) {
		this.tptSetting = tptSetting;
	}

	/** 以下为数据交互逻辑 **/

    /**
     * 当设备被注册，启动或者搜索到，首先调用此方法
     */
    public void start() {
    	// Nothing is sent until the SDK application reports READY. An earlier call only logs and
    	// returns, so start must be called again later.
    	SdkApplication sdkApp = SdkApplication.getInstance(mContext);
    	if (sdkApp.getAppStatus() != SdkApplication.AppStatus.READY) {
    		Log4j.e("SdkApplication 未连接完成...");
    		return;
    	}
    	// A slave id of "0000" after dashes are removed marks a host, and any other id marks a
    	// slave. For example "00-01" becomes "0001", a slave. A null entity takes the host branch.
    	if (getDeviceEntity()!= null && !getDeviceEntity().getSlaveid().replace("-", "").equals("0000")) {
    		Log4j.e("副机 start ...  waiting ...");
    		// 副机逻辑
    		MultiSmartDevice multiParent = getMultiSmartDevice();
    		if (multiParent == null) {
    			Log4j.e("副机未找到对应主机， 不能连接...");
    			return;
    		}
    		// A slave never sends its own connect frame. If the host is not yet connected, nothing
    		// is sent, and the host's notifyChildrenSmartDeviceChanged calls start again later.
    		if (multiParent.getStatus() == DeviceStatus.CONNECTTED) {
    			// 主机已连接, 直接发送设备状态1请求数据
    			if (mData1Permission) {
					getDeviceData("01");
				}
    		}
    	} else {
    		// 主机逻辑
    		HardwareHelper.getMacAddress(mContext);
    		// The status becomes START before the connect frame is queued. The callbacks later
    		// replace it with CONNECTTED or the failure status.
    		status 		= DeviceStatus.START;
    		connect();
    	}
    }

    /**
     * 发送设备连接请求
     */
    private void connect() {
    	Log4j.e("准备设备连接 " + getDeviceEntity().getMac() + " # " + getDeviceEntity().getSlaveid() + " # " + getDeviceEntity().getEquipmentname());
    	// The command and packet index are set on this device before the factory call, which
    	// receives this device.
    	setCmd(Constants.Command.CmdConnect.getCmd());
    	setPackIndex(0);
    	byte[] 				hexPacket	= DataPacketFactory.createDataPacketDeviceConnect(this);
    	
    	RetainPacket 		packet 		= new RetainPacket();
	    packet.setCmd(Constants.Command.CmdConnect.getCmd());
	    packet.setMac(getDeviceEntity().getMac());
	    packet.setSecondCmd("");
	    packet.setHexPacket(hexPacket);
	    packet.setPackObserver(new DataSendDelegate() {
			// After a connect succeeds, a multi device asks for its slave list and a plain device
			// reads data type 01. Both then mark themselves connected and let their children
			// cascade.
			public void notifyTcpPacketSendSucceed(Object field) {
				Log4j.e("发送connect成功, " + getDeviceEntity().getMac() + " # " + getDeviceEntity().getSlaveid() + " # " + getDeviceEntity().getEquipmentname());
				if (SmartDevice.this instanceof MultiSmartDevice) {
					getSlaveDeviceList();
				} else {
					getDeviceData("01");
				}
				status = DeviceStatus.CONNECTTED;
				notifyStatusChanged();
				notifyChildrenSmartDeviceChanged(DeviceStatus.CONNECTTED);
			}
			
			
			// The failure status from the queue is copied to this device and then passed to every
			// child by notifyChildrenSmartDeviceChanged.
			public void notifyTcpPacketFailed(DeviceStatus result) {
				Log4j.e(getDeviceEntity().getMac() + "#" + getDeviceEntity().getSlaveid() + "发送设备连接数据失败");
		    	// 发送失败时使用返回的状态更新设备及副机
    			status = result;
    			notifyStatusChanged();
    			notifyChildrenSmartDeviceChanged(result);
			}
		});
	    PacketManager.putTcpPacket(getDeviceEntity().getMac(), packet);            
	}
    
	/**
     * 发送设备添加广播
     */
    protected void notifyChildrenAdded() {
    	Intent intent = new Intent();
        intent.setAction("com.smarthome.device_added");
        mContext.sendBroadcast(intent);
    }

    /**
     * This starts at most one child per CONNECTTED or START call, and the chain goes on because
     * each child's success calls back into its parent. For example, with children [A connected, B
     * offline, C idle] and CONNECTTED: A is re-notified, B is skipped, and C is marked, started,
     * and the loop stops. Any other status is copied to every child.
     */
    protected void notifyChildrenSmartDeviceChanged(DeviceStatus result) {
    	if (this instanceof MultiSmartDevice) {
    		Log4j.e("通知副机获取数据.......");
    		MultiSmartDevice parent = (MultiSmartDevice) this;
    		List<SmartDevice> smartDevices = parent.getSmartDevices();

    		for (SmartDevice device : smartDevices) {
				System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
				System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~notifyChildrenSmartDeviceChanged~~~~~~~~~~~~~~~");
				System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
    			// Under CONNECTTED, a child already connected skips both branches and falls to the
    			// final assignment, which broadcasts its status again.
    			if (result == DeviceStatus.CONNECTTED && !(device.status == DeviceStatus.CONNECTTED)) {
	    			if (device.status == DeviceStatus.FAIL || device.status == DeviceStatus.OFFLINE) {
	    				Log4j.e("设备已离线..");
	    				continue;
	    			}
	    			device.status = result;
    				device.notifyStatusChanged();
    				Log4j.i("下个准备副机，" + device.getDeviceEntity().getMac() + " # " + device.getDeviceEntity().getSlaveid() + " # " + device.getDeviceEntity().getEquipmentname());
    				device.start();
    				break;
    			} 
    			if (result == DeviceStatus.START) {
    				// Under START, children that are connected, failed or offline are skipped
    				// without any broadcast.
    				if (device.status == DeviceStatus.CONNECTTED || device.status == DeviceStatus.FAIL || device.status == DeviceStatus.OFFLINE) {
	    				continue;
	    			} 
    				device.status = DeviceStatus.START;
    				device.notifyStatusChanged();
    				Log4j.i("下个准备副机22，" + device.getDeviceEntity().getMac() + " # " + device.getDeviceEntity().getSlaveid() + " # " + device.getDeviceEntity().getEquipmentname());
    				device.start();
    				break;
				}
    			device.status = result;
    			device.notifyStatusChanged();
			}
		}
    }
    
    /**
     * 获取子机数据列表
     */
	protected void getSlaveDeviceList() {
		// The slave list is requested only by a multi device and only when SDK_NO_USERS is true.
		// Otherwise this returns without sending anything.
		if (!(this instanceof MultiSmartDevice)) {
			return;
		}
		if (!SdkApplication.SDK_NO_USERS) {
			return;
		}
		Log4j.i("*********获取从机列表");
        getDeviceData("07");
    }
    
    /**
     * 解析从机列表数据
     * 设备地址(2字节)---命令代码(1字节)---从机数量(1字节)---每个从机14字节数据
     */
	protected void parseSlaveList(String data) {
		// The data is a hex string: characters 4 to 5 hold the command, 6 to 7 the slave count,
		// and each slave takes 28 characters from offset 8. A count of "02" needs at least 8 +
		// 2*28 = 64 characters. A shorter packet is dropped whole.
		String resultCmd = data.substring(4, 6);
		if (!resultCmd.equals("07")) {
			Log4j.e("不匹配的数据包 : cmd = " + cmd + "\n" + " data = " + data);
    		return;
    	}
		String slaveDeviceCount = data.substring(6, 8);
		/**每个从机的数据长度*/
		int length = 28;
		/**从机数据之前的包头长度*/
		int baseLength = 8;
		int count = (int)HexHelper.HexConverDec(slaveDeviceCount);
    	int totalLength = count * length + baseLength;
    	if (data.length() < totalLength) {
    		Log4j.e("数据包长度不够cmd = " + cmd + "\n" + " data = " + data);
    		return;
    	}
		for ( int index =0 ; index<count ;index++) {
			int startIndex = baseLength + index * length;
			// Within a record, the first 4 characters are the address and the next 8 the device
			// type. The last 16 characters are not read here.
			String address 		  = data.substring(startIndex, startIndex + 4);
			String slaveDeviceType  = data.substring(startIndex + 4, startIndex + 12);

	        int deviceType = (int)HexHelper.HexConverDec(slaveDeviceType);
	        DeviceEntity entity = getDeviceEntity();
	        SmartDevice smartDevice = SmartDeviceFactory.getSmartDeviceInstance(deviceType, mContext);
	        // Slaves whose type the factory does not return are skipped. The others are registered
	        // under the host MAC followed by the slave address, then started at once.
	        if (smartDevice != null) {
	        	smartDevice.setDeviceEntity(resultCmd, entity.getMac(), entity.getValidatecode(), address);
	        	String key = entity.getMac() + address;
	        	DeviceManager.putBaseDevice(key, smartDevice);
	        	smartDevice.start();
			}
		}
    }

	/**
	 * A null field on success calls neither callback method. The callback has no null check, so it
	 * must be non-null.
	 */
	public void getDeviceProgramData(final Callback callback) {
    	setCmd(Constants.Command.CmdDataRW.getCmd());
    	setPackIndex(0);
    	byte[] 	hexPacket	= DataPacketFactory.createDataPacketExchangeData(this, "03", false, "");
    	
    	RetainPacket 		packet 		= new RetainPacket();
	    packet.setCmd(Constants.Command.CmdDataRW.getCmd());
	    packet.setMac(getDeviceEntity().getMac());
	    packet.setSecondCmd("03");
	    packet.setHexPacket(hexPacket);
	    packet.setPackObserver(new DataSendDelegate() {
			public void notifyTcpPacketSendSucceed(Object field) {
				Log4j.e(getDeviceEntity().getMac() + "#" + getDeviceEntity().getSlaveid() + "读取设备状态 #03成功" + getDeviceEntity().getSlaveid());
	     		if (field!=null) {
	     			Log4j.i("设备温度数据 = " + field);
	     			// The program data is stored before the callback runs, so the callback sees
	     			// the updated getProgramData.
	     			setTypeThreeData(field.toString());
	     			callback.onSuccess(field);
				}
			}

			
			public void notifyTcpPacketFailed(DeviceStatus result) {
				Log4j.e(getDeviceEntity().getMac() + "#" + getDeviceEntity().getSlaveid() + " 读取设备状态 #03" + "失败");
				callback.onFail(result);
			}
		});
	    PacketManager.putTcpPacket(getDeviceEntity().getMac(), packet);           
	}
    
    /**
     * 读取设备实时状态
     */
    public void getDeviceData(final String childCommand) {
    	Log4j.i("准备读取设备实时状态，" + childCommand + "," + getDeviceEntity().getMac() + " # " + getDeviceEntity().getSlaveid() + " # " + getDeviceEntity().getEquipmentname());
	    /**发送数据前都要删除当前数据包命令*/
		String removeCmd = getDeviceEntity().getMac() + "48" + childCommand;
		PacketManager.removeTcpPacket(removeCmd);
	    	
    	setCmd(Constants.Command.CmdDataRW.getCmd());
    	setPackIndex(0);
    	byte[] 				hexPacket	= DataPacketFactory.createDataPacketExchangeData(this, childCommand, false, "");
    	
    	RetainPacket 		packet 		= new RetainPacket();
	    packet.setCmd(Constants.Command.CmdDataRW.getCmd());
	    packet.setMac(getDeviceEntity().getMac());
	    packet.setSecondCmd(childCommand);
	    packet.setHexPacket(hexPacket);
	    packet.setPackObserver(new DataSendDelegate() {
			public void notifyTcpPacketSendSucceed(Object field) {
				// The same key is cleared again on success, dropping any same-type read queued in
				// the meantime.
				String removeCmd = getDeviceEntity().getMac() + "48" + childCommand;
				PacketManager.removeTcpPacket(removeCmd);
				Log4j.e(getDeviceEntity().getMac() + "#" + getDeviceEntity().getSlaveid() + "读取设备状态 #" + childCommand + "成功" + getDeviceEntity().getSlaveid());
		     	if (field!=null) {
		     		Log4j.i("设备温度数据 = " + field);
		     		// "01" parses to 1. A non-numeric subcommand throws NumberFormatException
		     		// here.
		     		switch (Integer.parseInt(childCommand)) {
					case 1:
						setTypeOneData(field.toString());
						notifyChildrenAdded();

						// When type 02 may be read, the device becomes connected only after 02
						// succeeds. When it may not, the device finishes here and tells its host
						// to start the next child.
						if (mData2Permission) { // 有权限读取数据类型2
							getDeviceData("02"); // 继续获取指令：02
						} else {
							if (getMultiSmartDevice() != null) {
								getMultiSmartDevice().notifyChildrenSmartDeviceChanged(DeviceStatus.CONNECTTED);
							}
							status = DeviceStatus.CONNECTTED;
							notifyStatusChanged();
						}

						break;
					case 2:
						setTypeTwoData(field.toString());
						if (getMultiSmartDevice() != null) {
							getMultiSmartDevice().notifyChildrenSmartDeviceChanged(DeviceStatus.CONNECTTED);
						}
						status = DeviceStatus.CONNECTTED;
						notifyStatusChanged();
						break;
					case 3:
						setTypeThreeData(field.toString());
						break;
					// Case 7 falls into default, which only breaks.
					case 7:
						Log4j.i("########### 获取到从机列表数据为：" + field.toString());
						parseSlaveList(field.toString());
					default:
						break;
					}
		     	}
			}
			
			public void notifyTcpPacketFailed(DeviceStatus result) {
				Log4j.e(getDeviceEntity().getMac() + "#" + getDeviceEntity().getSlaveid() + " " + "读取设备状态 #" + childCommand + "失败");
				// 发送失败时使用返回的状态更新设备
				if (!(SmartDevice.this instanceof MultiSmartDevice)) {
					status = result;
	    			notifyStatusChanged();
				}
				// The host gets START, not the failure, so it goes on to the next waiting child
				// instead of stalling the chain.
				if (getMultiSmartDevice() != null) {
					getMultiSmartDevice().notifyChildrenSmartDeviceChanged(DeviceStatus.START);
				}
			}


		});
	    PacketManager.putTcpPacket(getDeviceEntity().getMac(), packet);    
    }
    
    
    /**
     * 删除从机
     */
    public void deleteSlaveSmartDevice() {
    	setCmd(Constants.Command.CmdDelete.getCmd());
    	setPackIndex(0);
    	// The delete frame carries an empty subcommand and payload.
    	byte[] 				hexPacket	= DataPacketFactory.createDataPacketExchangeData(this, "", false, "");
    	
    	RetainPacket 		packet 		= new RetainPacket();
	    packet.setCmd(Constants.Command.CmdDelete.getCmd());
	    packet.setMac(getDeviceEntity().getMac());
	    packet.setSecondCmd("");
	    packet.setHexPacket(hexPacket);
	    packet.setPackObserver(new DataSendDelegate() {
			public void notifyTcpPacketSendSucceed(Object field) {
				
				Log4j.e("删除副机成功");
				// Both outcomes send the same action, and the boolean "result" extra tells
				// listeners whether the delete succeeded.
				Intent it = new Intent("smartdevice.list.change");
				it.putExtra("result", true);
				mContext.sendBroadcast(it);
			}
			
			
			public void notifyTcpPacketFailed(DeviceStatus result) {
				Log4j.e("删除副机失败");
				Intent it = new Intent("smartdevice.list.change");
				it.putExtra("result", false);
				mContext.sendBroadcast(it);
				
			}
		});
	    PacketManager.putTcpPacket(getDeviceEntity().getMac(), packet);                           
    }
    
    /**
     * This returns an empty payload. commit sends whatever an override returns as the type-01
     * data.
     */
    protected String getDataFieldTypeOne() {
    	return "";
    }
    
    protected String getDataFieldTypeTwo() {
    	return "";
    }

    // A string field never read is written into a frame as the given default of its width
    protected static String orDefault(String value, String empty) {
        // For example, orDefault(null, "0000") gives "0000", and a non-null value is returned
        // unchanged.
        return value == null ? empty : value;
    }

	/**
	 * The change methods update the local field first, then resend the whole type-01 data field
	 * with the default logging observer.
	 */
	public void changeTptSetting(float newTmp) {
		setTptSetting(newTmp);
		commit(null);
	}

	public void changeMode(String newMode) {
	}

	public void changeLock(boolean isLock) {
		setLock(isLock);
		commit(null);
	}

	public void changeStatusOn(boolean isOn) {
		setPowerOn(isOn);
		commit(null);
	}

	public void pushDeviceDataFeedback(String type, String data) {
		Log4j.w("==================================设备数据推送=============================\n\n" + data);
	    setCmd(Constants.Command.CmdDataRW.getCmd());
	    setPackIndex(0);
		// The frame is built with the write flag and the pushed data, and no observer is attached.
		byte[] hexPacket = DataPacketFactory.createDataPacketExchangeDataFeedback(this, type, true, data);
		RetainPacket packet = new RetainPacket();
		packet.setCmd(Constants.Command.CmdDataRW.getCmd());
		packet.setMac(getDeviceEntity().getMac());
		packet.setSecondCmd(type);
		packet.setHexPacket(hexPacket);
		// This key uses the MAC without dashes plus the command and subcommand. A packet is queued
		// only if no packet with that key is already cached.
		String mac = getDeviceEntity().getMac().replaceAll("-", "");
		String key = mac + packet.getCmd() + packet.getSecondCmd();
		if (!PacketManager.getAllCachedPacket().containsKey(key)) {
			PacketManager.putTcpPacket(getDeviceEntity().getMac(), packet);
		}
	}


	public void commit(DataSendDelegate callback) {
		// In mock mode no frame is built or queued, and the callback is never called.
		if(isMock()){
			Log4j.e("mock: " + isMock());
			return;
		}
		String data = getDataFieldTypeOne(); // 不同的设备，第一协议的数据内容不一样
		Log4j.e("======== dataField ========= " + data);
	    setCmd(Constants.Command.CmdDataRW.getCmd());
	    setPackIndex(0);
		byte[] 				hexPacket	= DataPacketFactory.createDataPacketExchangeData(this, "01", true, data);
		RetainPacket 		packet 		= new RetainPacket();
		packet.setCmd(Constants.Command.CmdDataRW.getCmd());
		packet.setMac(getDeviceEntity().getMac());
		packet.setSecondCmd("01");
		packet.setHexPacket(hexPacket);
		// A null callback gets an observer that only logs. A caller-supplied delegate replaces it
		// completely.
		if (callback != null) {
			packet.setPackObserver(callback);
		} else {
			packet.setPackObserver(new DataSendDelegate() {
				public void notifyTcpPacketSendSucceed(Object field) {
					Log4j.e("==========设置设备状态 #01成功" + field);
				}


				public void notifyTcpPacketFailed(DeviceStatus result) {
					Log4j.e("设置设备状态01失败");
				}


			});
		}
		PacketManager.putTcpPacket(getDeviceEntity().getMac(), packet);
    }

    public void commit2() {
		String dataField = getDataFieldTypeTwo();
	    
	    setCmd(Constants.Command.CmdDataRW.getCmd());
	    setPackIndex(0);
		// Data type 02 is written with the payload from getDataFieldTypeTwo and an observer that
		// only logs.
		byte[] 				hexPacket	= DataPacketFactory.createDataPacketExchangeData(this, "02", true, dataField);
					
		RetainPacket 		packet 		= new RetainPacket();
		packet.setCmd(Constants.Command.CmdDataRW.getCmd());
		packet.setMac(getDeviceEntity().getMac());
		packet.setSecondCmd("02");
		packet.setHexPacket(hexPacket);
		packet.setPackObserver(new DataSendDelegate() {
			public void notifyTcpPacketSendSucceed(Object field) {
				Log4j.e("设置设备状态 #02成功");
			}
			

			public void notifyTcpPacketFailed(DeviceStatus result) {
				Log4j.e("设置设备状态02失败");
			}

			
		});
		PacketManager.putTcpPacket(getDeviceEntity().getMac(), packet);                           
        
    }
    
    
    public void program(String programData, DataSendDelegate delegate) {
	    setCmd(Constants.Command.CmdDataRW.getCmd());
	    setPackIndex(0);
		// The programData argument goes into the frame as given. The programData field is not
		// updated here.
		byte[] 				hexPacket	= DataPacketFactory.createDataPacketExchangeData(this, "03", true, programData);
					
		RetainPacket 		packet 		= new RetainPacket();
		packet.setCmd(Constants.Command.CmdDataRW.getCmd());
		packet.setMac(getDeviceEntity().getMac());
		packet.setSecondCmd("03");
		packet.setHexPacket(hexPacket);
		// Without a delegate the result is only logged.
		if (delegate == null) {
			packet.setPackObserver(new DataSendDelegate() {
				public void notifyTcpPacketSendSucceed(Object field) {
					Log4j.e("设置编程数据 #03成功");
				}


				public void notifyTcpPacketFailed(DeviceStatus result) {
					Log4j.e("设置编程数据03失败");
				}


			});
		} else {
			packet.setPackObserver(delegate);
		}
		PacketManager.putTcpPacket(getDeviceEntity().getMac(), packet);
    }
    
    /**
     * 发送设备状态改变广播
     */
    public void notifyStatusChanged() {
    	// Listeners receive the product type and MAC as extras to tell which device changed.
    	Intent intent = new Intent();
        intent.setAction("smartdevice.status.change");
        intent.putExtra("type", getDeviceEntity().getPrdtype());
        intent.putExtra("mac", getDeviceEntity().getMac());
        mContext.sendBroadcast(intent);                        
    }
    
    /**
     * The type-01 read result is handed here and ignored in this class.
     */
    public void setTypeOneData(String data){

    }
	
    /**
     * The type-02 read result is handed here and ignored in this class.
     */
    public void setTypeTwoData(String data){
	  
    }
	
    public void setTypeThreeData(String data){
		// The first 6 hex characters (3 bytes) are dropped and the rest kept, so "0A0B0312AB"
		// stores "12AB". Data of 6 characters or fewer leaves programData unchanged.
		if (data.length() > 6) {
			programData = data.substring(6);
		}
		Log4j.e("设备编程数据 = " + getDeviceEntity().getSlaveid() + "\n" + data);
    }


    /**
     * This is the host of a slave, or null for a host. start and the read callbacks use it to
     * check the host connection and to advance the host's child chain.
     */
    private MultiSmartDevice mMultiSmartDevice;

	public MultiSmartDevice getMultiSmartDevice() {
		return mMultiSmartDevice;
	}

	public void setMultiSmartDevice(MultiSmartDevice mMultiSmartDevice) {
		this.mMultiSmartDevice = mMultiSmartDevice;
	}


	@Override
	public int describeContents() {
		// No file descriptors are written, so the flags are 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order must stay identical to the reads in the Parcel constructor, and a new
		// field must be added to both.
		dest.writeByte((byte) (mData1Permission?1:0));
		dest.writeByte((byte) (mData2Permission?1:0));
		dest.writeByte((byte) (isLogin?1:0));
		dest.writeInt(handle);
		dest.writeInt(deviceType);
		dest.writeFloat(innerTpt);
		dest.writeInt(signalStrenth);
		dest.writeInt(rfSignalStrenth);
		dest.writeInt(batteryStrenth);
		dest.writeInt(currentStrength);
		dest.writeInt(voltage);
		dest.writeInt(power);
		dest.writeString(powerOn);
		dest.writeFloat(tptProgramModel);
		dest.writeFloat(tptLowProtected);
		dest.writeByte((byte) (lock?1:0));
		dest.writeInt(lanStatus);
		dest.writeString(smartModel);
		dest.writeFloat(maxTptSetting);
		dest.writeFloat(minTptSetting);
		dest.writeFloat(tptSetting);
		dest.writeString(powerControlled);
		dest.writeByte((byte) (mock?1:0));
		dest.writeString(programData);
		dest.writeString(area);
		dest.writeString(powerate);
	}
}
