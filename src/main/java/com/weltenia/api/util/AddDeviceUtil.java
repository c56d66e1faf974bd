/*
 * Provisions a smart device onto the user's Wi-Fi network in one of two modes and reports the
 * outcome as package-scoped success or failure broadcasts. In AP mode the phone joins the device's
 * own access point, broadcasts an account packet carrying the SSID and password, waits for the
 * device's feedback, then rejoins the target network. In one-key mode an FTC_Service transmits the
 * settings while a background loop broadcasts a token-encrypted packet every second until feedback
 * arrives or 120 seconds pass. The receiver registered in the constructor writes the flags and
 * device fields that the timer and executor threads read, so stop() must be called to unregister
 * it.
 */
package com.weltenia.api.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.test.espresso.core.deps.guava.util.concurrent.ThreadFactoryBuilder;
import android.widget.Toast;

import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.belderix.ftc_service.FTC_Listener;
import com.belderix.ftc_service.FTC_Service;
import com.weltenia.api.config.Constants;
import com.weltenia.api.service.BindService;
import com.weltenia.sdk_for_2026.R;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AddDeviceUtil {
    private static final String TAG = AddDeviceUtil.class.getSimpleName();

    /**
     * Static and overwritten by every constructor, so add() on any instance follows the type given
     * to the most recently constructed instance.
     */
    public static int mType = 0;
    
    public static final int TYPE_AP = 0;
    public static final int TYPE_ONEKEY = 1;
    
    private FTC_Service mEasyLinkManager = null;
    private APModeManager mApModeManager = null;
    /**
     * Answers the socket handed over when FTC configuration finishes with a minimal HTTP 200 reply
     * whose JSON body is "{ }", so Content-Length is 3. Because the text is ASCII, the string
     * length equals the byte count. The cast requires mContext to be an Activity, otherwise a
     * ClassCastException is thrown.
     */
    final FTC_Listener listener = new FTC_Listener() {
		
		@Override
		public void onFTCfinished(Socket socket, String str_json) {

			Log4j.toast("easylink finished", (Activity) mContext);

            if (socket != null) {
                String json = "{ }";
                try {
                    int returnLength = json.length();
                    OutputStream oStream = socket.getOutputStream();
                    String outString = "HTTP/1.1 200 OK\r\n" + "Content-Type: application/json\r\n"
                            + "Content-Length: " + returnLength + "\r\n" + "Connection: keep-alive\r\n" + "\r\n" + json;
                    oStream.write(outString.getBytes());
                    oStream.close();
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
		}
	};
	
	/**
	 * Only logs the smart-link progress. Like the FTC listener, every callback casts mContext to
	 * Activity.
	 */
	OnSmartLinkListener mCallback = new OnSmartLinkListener() {
        
        @Override
        public void onLinked(SmartLinkedModule module) {
            Log4j.toast("onLinked", (Activity) mContext);
        };
        
        @Override
        public void onCompleted() {
            Log4j.toast("onCompleted", (Activity) mContext);
        };
        
        @Override
        public void onTimeOut() {

        	Log4j.toast("onTimeOut", (Activity) mContext);
        };
    };
	
    private String ssidFieldTxt, passwdText;
    
    private Context mContext;
    private boolean mAllInApp;
    
    public AddDeviceUtil(Context context, int type) {
        this(context, type, true);
    }
    
    /**
     * Registers the receiver for the Wi-Fi state actions and the two feedback actions, then starts
     * BindService. The registration lasts until stop() is called.
     */
    public AddDeviceUtil(Context context, int type, boolean allIn) {
        mContext = context;
        mType = type;
        mAllInApp = allIn;

        mAllInApp = true; // 目前暂时固定为true
        mApModeManager = new APModeManager(context);
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
        intentFilter.addAction("com.smarthome.action_add_device");
        intentFilter.addAction("com.smarthome.action_add_device_ap");

        mContext.registerReceiver(broadcastReceiver, intentFilter);
        mContext.startService(new Intent(mContext, BindService.class));
    }

    /**
     * Keeps the credentials and dispatches on the static mType. Any exception from the one-key
     * path, such as a failing transmitSettings, is only printed and never turns into a failure
     * broadcast.
     */
    public void add(String ssid, String pwd) {
        ssidFieldTxt = ssid;
        passwdText = pwd;
        
        if (mType == TYPE_AP) {
            connectDeviceByApMode(ssidFieldTxt, passwdText);
        } else {
            try {
                sendByEasylink(ssid, pwd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
   
    /**
     * Starts FTC transmission using the phone's current IP as an integer. Note that a local
     * APModeManager shadows the field here. A one-thread executor then polls once per second.
     */
    private void sendByEasylink(final String ssid1, final String pwd1) throws Exception {
        if (mAllInApp) {
            try {
                mEasyLinkManager = new FTC_Service();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        APModeManager mApModeManager = new APModeManager(mContext);
        int ipInteger = mApModeManager.getCurrentIpAddressConnectedInt();
        
        mEasyLinkManager.transmitSettings(ssid1, pwd1, ipInteger, listener);

        final long startTime = System.currentTimeMillis();
        ThreadFactory namedThreadFactory = new ThreadFactoryBuilder().setNameFormat("demo-pool-%d").build();
        ExecutorService singleThreadPool = new ThreadPoolExecutor(1, 1,
        		0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(1024), namedThreadFactory,  new ThreadPoolExecutor.AbortPolicy());
        // Each pass checks the feedback flag first, so a broadcast from the receiver ends the loop
        // within about one second. When no feedback arrives, elapsed seconds are compared with
        // MAX_SMART_DEVICE_CONFIG_TIMES. For example, at second 120 transmission stops and one
        // failure is broadcast, after roughly 120 packets have been sent.
        singleThreadPool.execute(new Runnable() {
            
            @Override
            public void run() {
                while (true) {
                    long curTime = System.currentTimeMillis();
                    
                    long second = (curTime - startTime) / 1000;
                    long m = second % 5;
                    long n = second/5;
                    
                    if (mOneKeyFeedbacked) {
                        return;
                    } else {
                        if (second >= MAX_SMART_DEVICE_CONFIG_TIMES && !mOneKeyFeedbacked) {
                            if (mAllInApp && mEasyLinkManager != null) {
                                mEasyLinkManager.stopTransmitting();
                            }
    
                            Log4j.i("错误1");
                            sendMessageAddDeviceFailed();
                            
                            return;
                        } else {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            
                            // Dashes are removed from the phone's MAC before it is placed into the
                            // packet, so only the hex digits remain.
                            String mac = HardwareHelper.getMacAddress(mContext);
                            Log4j.e("mac = " + mac);
                            if (mac.contains("-")) {
                                mac = mac.replace("-", "");
                            }
                            
                            String data = createOneKeyPacket(mac);
                            // Port 10000 is used for one-key packets. AP account packets go to
                            // port 44444 instead.
                            sendUdpDatagram(data, broadcast_ip(), 10000);
                        }
                    }
                }
            }
        });
        // shutdown() still lets the queued task run to completion, after which the pool's single
        // thread exits.
        singleThreadPool.shutdown();
    }
    
    /**
     * Unregisters the receiver from the constructor. A second call makes Android throw
     * IllegalArgumentException.
     */
    public void stop() {
        mContext.unregisterReceiver(broadcastReceiver);
    }
    
    /**
     * If the chosen network is the device's own AP, the user is asked to pick again. Otherwise the
     * feedback flag is cleared before joining the device AP, so a value from an earlier attempt
     * cannot skip the wait in sendPacket.
     */
    protected void connectDeviceByApMode(final String ssid, final String pwd) {
        if (ssid.equals(APModeManager.SSID)) {
            toast(mContext.getString(R.string.select_wifi_again));
        } else {
            mAPPacketReceived = false;
            
            Callback callback = new Callback() {
                public void onSuccess(Object data) {
                    sendPacket(ssid, pwd);
                }
                
                public void onFail(Object data) {

                    Log4j.i("错误2");
                    sendMessageAddDeviceFailed();
                }
            };
            
            mApModeManager.connectToDevice(callback);
        }
    }
    
    /**
     * Used only in AP mode: asks components in this package to close their TCP connection, by
     * broadcasting "network.close", before the account packet is sent.
     */
    protected void noticeTcpShutdown() {
        if (mType == TYPE_ONEKEY) {
            return;
        }
        
        Intent intent = new Intent();
        intent.setAction("network.close");
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
    
    final static String ONEKEY_HEAD = "0000";
    final static String ONEKEY_SIGN = "02";
    /**
     * Builds a hex packet. Its first four characters are overwritten with the byte count split
     * into high and low parts. For example, 76 hex characters give lenH 38, so former is 0 and
     * second is 38. The two replace calls assume each conversion yields exactly two characters,
     * otherwise every later offset shifts.
     */
    static String createOneKeyPacket(String mac) {
        StringBuffer sb = new StringBuffer();
        sb.append(ONEKEY_HEAD);
        sb.append(Constants.APP_TOKEN);
        sb.append(ONEKEY_HEAD);
        sb.append(ONEKEY_SIGN);
        sb.append("000000000000");
        sb.append(mac); // MAC
        sb.append("000133FF00");
        
        int len = sb.length();
        int lenH = len / 2;
        int former = lenH / 256;
        int second = lenH % 256;
        
        sb.replace(0, 2, HexHelper.DecConvertHex(former));
        sb.replace(2, 4, HexHelper.DecConvertHex(second));
        
        String packet = sb.toString();
        // CRC16 is computed over the plain body after the first 16 hex characters (8 bytes). Its
        // hex form then overwrites characters 12 to 15, which sit inside the header, so the
        // checksum covers the body as it was before encryption.
        String crcInput = packet.substring(16);
        byte[] token_bytes = CRCTools.CRC16(HexHelper.hexStringToBytes(crcInput));
        
        sb.replace(12, 16, HexHelper.bytesToHexString(token_bytes));
        
        String result = sb.toString();
        String header = result.substring(0, 16);
        String body = result.substring(16, result.length());
        byte[] bodyBytes = HexHelper.hexStringToBytes(body);
        // Only the body is encrypted with the token bytes. The 16-character header, holding the
        // length and CRC, is sent in the clear.
        String encryptedBody = HexHelper.bytesToHexString(VerifyTools.tokensEncrypt(HexHelper.hexStringToBytes(Constants.APP_TOKEN), bodyBytes));
        
        return header + encryptedBody;
    }
    
    /**
     * The layout is: a fixed eight-byte header in hex, the MAC, "01", the SSID byte length, the
     * password byte length, then the UTF-8 bytes of each in hex. For example, SSID "home" and
     * password "12345678" contribute lengths 4 and 8 followed by 12 bytes of hex.
     */
    static String createAPAccount(String mac, String ssid, String pwd) {
        StringBuffer sb = new StringBuffer();
        byte[] headerbytes = new byte[] {50, 48, 50, 54, 65, 80, 67, 71};
        String hexHeader = DataTypeConverter.bytesToHexString(headerbytes);
        sb.append(hexHeader);
        sb.append(mac);
        sb.append("01");
        
        byte[] SSIDBytes = null;
        byte[] PWDBytes = null;
        
        int ssidLen = 0;
        int pwdLen = 0;
        
        // UTF-8 is always supported by Java, so the catch is never reached in practice. If it
        // were, the lengths would stay 0 and the arrays null.
        try {
            SSIDBytes = ssid.getBytes("UTF-8");
            PWDBytes = pwd.getBytes("UTF-8");
            
            ssidLen = SSIDBytes.length;
            pwdLen = PWDBytes.length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        sb.append(DataTypeConverter.DecConvertHex(ssidLen));
        sb.append(DataTypeConverter.DecConvertHex(pwdLen));
        sb.append(DataTypeConverter.bytesToHexString(SSIDBytes));
        sb.append(DataTypeConverter.bytesToHexString(PWDBytes));
        
        return sb.toString();
    }
    
    /**
     * Read as seconds by the one-key loop, not as a count of attempts.
     */
    public static final int MAX_SMART_DEVICE_CONFIG_TIMES = 120;
    /**
     * The broadcast address can be overridden through the system property "weltenia.broadcast".
     * Otherwise it is the limited broadcast address.
     */
    private static String broadcast_ip() { return System.getProperty("weltenia.broadcast", "255.255.255.255"); }
    /**
     * Set by the receiver on AP feedback and read on the Timer thread.
     */
    boolean mAPPacketReceived = false;
    /**
     * The timer starts immediately and repeats every second. Up to max_retry_count ticks can run
     * before failure is reported.
     */
    int period = 1000, delay = 0;
    int max_retry_count = 20;
    int count = 0;
    
    /**
     * Each Timer tick sends the account packet twice and sleeps one second, so a tick lasts at
     * least a second. It then decides between waiting, rejoining the target network, or giving up.
     */
    protected void sendPacket(final String ssid, final String pwd) {
        try {
            String mac = HardwareHelper.getMacAddress(mContext);
            Log4j.e("mac = " + mac);
            if (mac.contains("-")) {
                mac = mac.replace("-", "");
            }
            
            final String payload = createAPAccount(mac, ssid, pwd);
            // 循环计时发送
            count = 0;
            Log4j.e("sendPacket = " + payload);
            
            noticeTcpShutdown();
            
            final Timer time = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (count < max_retry_count) {
                        count++;
                        
                        sendUdpDatagram(payload, broadcast_ip(), 44444);
                        sendUdpDatagram(payload, broadcast_ip(), 44444);
                        
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        
                        WifiManager wifiManager = mApModeManager.getWifiManager();
                        boolean wifiEnabled = wifiManager.isWifiEnabled();
                        // With Wi-Fi off, the tick only returns without cancelling, so it uses up
                        // one retry. Twenty such ticks end in the failure branch.
                        if (!wifiEnabled) {
                            Log4j.w("WIFI已关闭，请检查");
                            return;
                        }
                        
                        // still on the device AP: wait for its feedback before switching networks
                        if (mApModeManager.isDeviceApConnected()) {
                            if (!mAPPacketReceived) {
                                Log4j.e("wait for ap feedback...");
                                return;
                            } else {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        String ssid2 = mApModeManager.getSsid();
                        Log4j.w("current ssid = " + ssid2);
                        // WifiManager reports SSIDs wrapped in double quotes, so the target is
                        // quoted before comparing. If the phone is already back on the target, no
                        // reconfiguration is needed.
                        if (ssid2.equals("\"" + ssid + "\"")) {
                            Log4j.e("return...");
                            findDeviceByTcpChannel();
                            
                            time.cancel();
                            return;
                        }

                        Log4j.e("last step, connect wifi...");
                        boolean ifConfig = false;
                        // When a scan finds the target, its security type is passed to the
                        // configuration. Otherwise configWifiV6x is called without it.
                        ScanResult bssid = mApModeManager.getApInfoByScan("\"" + ssid + "\"");
                        if (bssid != null) {
                            int security = mApModeManager.getSecurity(bssid);
                            ifConfig = mApModeManager.configWifiV6x(ssid, pwd, security);
                        } else {
                            ifConfig = mApModeManager.configWifiV6x(ssid, pwd);
                        }
                        Log4j.e("connect wifi = " + ifConfig);
                        
                        if (!ifConfig) {
                            Log4j.i("错误3");
                            sendMessageAddDeviceFailed();
                        } else {
                            findDeviceByTcpChannel();
                        }

                        // Reached after either outcome of the connect attempt, so exactly one
                        // result is broadcast and no further ticks run.
                        time.cancel();
                        
                    } else {
                        time.cancel();
                        Log4j.i("错误4");
                        sendMessageAddDeviceFailed();
                    }
                }
            };
            time.schedule(task, delay, period);   
        } catch (NullPointerException e) {
              e.printStackTrace();
        }
    }
    
    private int queryCount = 0;
    private int queryMax = 30;
    private boolean mSmartDeviceOnline = false;
    
    /**
     * Waits ten seconds on a pool thread and then always broadcasts success; it never contacts the
     * device. In AP mode only mDeviceMac is filled by feedback, so the type and vcode extras may
     * be null.
     */
    private void findDeviceByTcpChannel() {
        mSmartDeviceOnline = false;
       
        ThreadFactory namedThreadFactory = new ThreadFactoryBuilder().setNameFormat("findDeviceByTcpChannel-%d").build();
        ExecutorService singleThreadPool = new ThreadPoolExecutor(10, 10,
        		10, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(1024), namedThreadFactory,  new ThreadPoolExecutor.AbortPolicy());
        singleThreadPool.execute(new Runnable() {
            
            @Override
            public void run() {
                try {
                    Thread.sleep(10 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
               
                sendMessageAddDeviceSuccess();
            }
        });
        singleThreadPool.shutdown();

    }
    
    /**
     * Sends nothing itself. It broadcasts a "datagram.send" intent carrying the data, IP and port,
     * limited to this package, so the actual transmission is left to whatever component handles
     * that action.
     */
    private void sendUdpDatagram(String data, String ip, int port) {
        Intent intent = new Intent();
        intent.setAction("datagram.send");
        intent.putExtra("data", data);
        intent.putExtra("ip", ip);
        intent.putExtra("port", port);
        intent.setPackage(mContext.getPackageName());
        
        mContext.sendBroadcast(intent);
    }
    
    /**
     * Toasts only when the context is an Activity, posting to its UI thread because callers run on
     * background threads. Otherwise the text is dropped.
     */
    private void toast(final String text) {
        if (mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * One-key feedback is accepted once: the first broadcast sets mOneKeyFeedbacked, stores the
     * device fields, stops FTC and reports success. Later ones are only logged. AP feedback sets
     * the flag polled by the sendPacket timer and records the MAC.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.smarthome.action_add_device")) {
                if (!mOneKeyFeedbacked) {
                    mOneKeyFeedbacked = true;
                    mDeviceType = intent.getStringExtra("deviceType");
                    mDeviceVCode = intent.getStringExtra("deviceVCode");
                    mDeviceMac = intent.getStringExtra("deviceMac");
                    
                    if (mAllInApp && mEasyLinkManager != null) {
                        mEasyLinkManager.stopTransmitting();
                    }
                    
                    sendMessageAddDeviceSuccess();
                } else {
                    Log4j.e("*****************************收到重复广播包");
                }
            } else if (action.equals("com.smarthome.action_add_device_ap")) {
                mAPPacketReceived = true;
                
                mDeviceMac = intent.getStringExtra("smartdevice.mac");
                Log4j.e("receive ap feedback " + mDeviceMac + "\n");
            }
        }
    };
    
    /**
     * Never cleared, so once one-key feedback is received, later one-key runs on this instance
     * exit their loop on the first check.
     */
    protected boolean mOneKeyFeedbacked;
    private String mDeviceType;
    private String mDeviceVCode;
    private String mDeviceMac;

    /**
     * Failure carries no extras. Success below carries whatever MAC, type and vcode the receiver
     * stored, possibly null.
     */
    private void sendMessageAddDeviceFailed() {
        Intent i = new Intent("com.smarthome.action_add_device_ap_fail");
        i.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(i);
    }
    
    private void sendMessageAddDeviceSuccess() {
        Intent i = new Intent("com.smarthome.action_add_device_ap_success");
        i.putExtra("smartdevice.mac", mDeviceMac);
        i.putExtra("smartdevice.type", mDeviceType);
        i.putExtra("smartdevice.vcode", mDeviceVCode);
        i.setPackage(mContext.getPackageName());
        
        mContext.sendBroadcast(i);
    }
}
