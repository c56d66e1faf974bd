/*
 * A single shared instance runs the app's handshake with a server through queued TCP packets.
 * init() sends an init packet, and on success sets status INIT, then either goes straight to READY
 * (when a stored registration flag is true) or sends a registration packet. A successful
 * registration persists that flag, sets READY and starts every cached device. A failed init sets
 * FAIL and broadcasts an intent. Every packet is built from the static context, so
 * getInstance(Context) must run before initSmartApp or regetToken.
 */
package com.weltenia.api;

import android.content.Context;
import android.content.Intent;

import com.weltenia.api.config.Constants;
import com.weltenia.api.data.DataPacketFactory;
import com.weltenia.api.data.PacketManager;
import com.weltenia.api.data.RetainPacket;
import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.util.DataSendDelegate;
import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.PfUtil;

import java.util.Iterator;
import java.util.Map;

/**
 * SDK 主程序类
 *
 */
public class SdkApplication {

    /**
     * Heartbeat interval in milliseconds: 1000 * 30 = 30000 ms, or 30 seconds.
     */
    public static final long TCP_BEAT_DURATION = 1000 * 30;
    /**
     * Created eagerly, so the private constructor sets the status to START when the class is
     * initialized.
     */
    private static SdkApplication instance = new SdkApplication();
    //token
    private String _TOKEN;

    public void setToken(String token) {
        this._TOKEN = token;
    }

    public String getToken() {
        return this._TOKEN;
    }

    /**
     * Taken from System.currentTimeMillis() before the init or heartbeat packet is queued, so it
     * marks when a send was attempted, not when it succeeded.
     */
    public long mLastBeatTime;
    public static boolean SDK_NO_USERS = false;
    /**
     * Static and replaced on every getInstance(Context) call; the packet builders, PfUtil and the
     * failure broadcast all read it.
     */
    private static Context mContext;

    public static enum AppStatus {
        START, //执行App初始化操作
        INIT, //服务器连接成功
        READY, //APP注册成功，允许任意操作
        FAIL //服务器连接出错, 初始化失败
    }

    /**
     * Static and written from packet callbacks: it moves START, then INIT, then READY, or goes to
     * FAIL when the init packet fails. A failed registration leaves it at INIT.
     */
    protected static AppStatus mAppStatus;

    private SdkApplication() {
        mAppStatus = AppStatus.START;
    }

    /**
     * Each call overwrites the stored context and returns the same instance.
     */
    public static SdkApplication getInstance(Context context) {
        mContext = context;
        return instance;
    }

    public static SdkApplication getInstance() {
        return instance;
    }

    /**
     * 第一步: 创建和维护TCP链接
     */
    public void initSmartApp() {
        init();
    }

    /**
     * 重新获取服务器返回给APP的TOKEN
     */
    public void regetToken() {
        Log4j.e("APP重新获取TOKEN");
        // The reply is only logged here; this path never calls setToken.
        byte[] data = DataPacketFactory.createDataPacketAppRegetToken(mContext);
        RetainPacket tp = new RetainPacket();
        tp.setCmd(Constants.Command.CmdReToken.getCmd());
        tp.setHexPacket(data);
        tp.setPackObserver(new DataSendDelegate() {

            @Override
            public void notifyTcpPacketSendSucceed(Object data) {
                Log4j.e("APP重新获取TOKEN成功");
            }

            @Override
            public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {
                Log4j.e("APP重新获取TOKEN失败");
            }

        });
        PacketManager.putTcpPacket("AnyWay", tp);

    }

    //初始化服务器socket链接
    private void init() {
        mLastBeatTime = System.currentTimeMillis();
        byte[] data = DataPacketFactory.createDataPacketAppInit(mContext);
        RetainPacket tp = new RetainPacket();
        tp.setCmd(Constants.Command.CmdInit.getCmd());
        tp.setHexPacket(data);
        tp.setPackObserver(new DataSendDelegate() {

            @Override
            public void notifyTcpPacketSendSucceed(Object data) {
                Log4j.e("发送初始化数据成功");
                // INIT is set before the registration check, so for a moment the status reads INIT
                // even when the stored flag moves it straight to READY.
                mAppStatus = AppStatus.INIT;

                PfUtil p = new PfUtil(mContext);
                // The flag defaults to false, so the first launch calls reg(). Once reg() has
                // stored true, later successful inits go directly to READY and start the devices.
                boolean registed = p.getBoolean("APP_REG_KEY", false);
                if (registed) {
                    mAppStatus = AppStatus.READY;
                    notifyDevicesConnect();
                } else {
                    reg();
                }
                // One heartbeat follows each successful init on both branches; heartBeat() does
                // not repeat itself.
                heartBeat();

            }

            @Override
            public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {
                Log4j.e("发送APP初始化数据失败");
                mAppStatus = AppStatus.FAIL;

                Intent it = new Intent();
                // This broadcast action is how receivers outside this class learn that the server
                // connection failed.
                it.setAction("smartdevice.server.fail");
                mContext.sendBroadcast(it);
            }

        });
        PacketManager.putTcpPacket("AnyWay", tp);
    }


    //注册服务器socket链接
    private void reg() {
        byte[] data = DataPacketFactory.createDataPacketAppReg(mContext);
        RetainPacket tp = new RetainPacket();
        tp.setCmd(Constants.Command.CmdReg.getCmd());
        tp.setHexPacket(data);
        tp.setPackObserver(new DataSendDelegate() {

            @Override
            public void notifyTcpPacketSendSucceed(Object data) {
                Log4j.e("发送注册数据成功");
                PfUtil p = new PfUtil(mContext);
                // The flag is stored before READY is set, so the next init skips registration.
                p.putBoolean("APP_REG_KEY", true);
                mAppStatus = AppStatus.READY;

                //向app缓存中的设备对象发起连接
                notifyDevicesConnect();

            }

            @Override
            public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {
                // The status stays INIT and the flag stays unset, so the next successful init
                // tries to register again.
                Log4j.e("发送APP注册数据失败");

            }

        });
        PacketManager.putTcpPacket("AnyWay", tp);
    }

    private void connect() {

    }

    public void heartBeat() {
        mLastBeatTime = System.currentTimeMillis();

        byte[] data = DataPacketFactory.createDataPacketHeatHeart(mContext);
        RetainPacket tp = new RetainPacket();
        tp.setCmd(Constants.Command.CmdBeat.getCmd());
        tp.setHexPacket(data);
        tp.setPackObserver(new DataSendDelegate() {

            @Override
            public void notifyTcpPacketSendSucceed(Object data) {
                Log4j.e("发送心跳包成功");

            }

            @Override
            public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {
                Log4j.e("发送心跳包失败");

            }

        });
        PacketManager.putTcpPacket("AnyWay", tp);
    }

    public void feedback() {

    }

    public void notifyDevicesConnect() {
        Log4j.e("SdkApplication 连接完成... 通知设备开始连接");
        Map<String, SmartDevice> devices = DeviceManager.getAllSmartDevices();
        // Each key is looked up again in the map and start() is called on its device.
        Iterator it = devices.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next().toString();
            SmartDevice device = devices.get(key);
            device.start();
        }
    }

    public AppStatus getAppStatus() {
        return mAppStatus;
    }

    /**
     * Lets outside code set any state directly, bypassing the packet callbacks.
     */
    public void setAppStatus(AppStatus status) {
        mAppStatus = status;
    }

}
