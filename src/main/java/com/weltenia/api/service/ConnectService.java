/*
 * Keeps one TCP connection to the configured server open for the SDK while the phone is on Wi-Fi.
 * onHandleIntent starts the daemon and registers a receiver, and each connectivity broadcast goes
 * through startUp, which calls startTcpDeamon 3 s later if the network suits. startTcpDeamon sets
 * every device to START, launches a reader thread that opens the socket and passes each received
 * chunk as hex to TcpResponseHandler, and starts a sender loop once for heartbeats and retries of
 * cached packets. The static tcpChannelIsReady flag gates the sender, and the reader ends by
 * marking devices OFFLINE and calling startUp again.
 */
package com.weltenia.api.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.test.espresso.core.deps.guava.util.concurrent.ThreadFactoryBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.weltenia.api.SdkApplication;
import com.weltenia.api.config.Config;
import com.weltenia.api.config.Constants;
import com.weltenia.api.data.PacketManager;
import com.weltenia.api.data.RetainPacket;
import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.util.APModeManager;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SmartDevice SDK 网络守护程序
 */

public class ConnectService extends IntentService {

	private static final String TAG = ConnectService.class.getSimpleName();
	/**
	 * Set true by the reader after a successful open, and set false when reading ends or a send
	 * fails; it is volatile because the reader thread, the sender thread and the main looper all
	 * read and write it.
	 */
	public static volatile boolean tcpChannelIsReady = false;
	/**
	 * Claimed by startTcpDeamon and released by the reader when it gives up, so at most one reader
	 * runs at a time and a later startUp can start a new one.
	 */
	private final AtomicBoolean tcpDeamonRunning = new AtomicBoolean(false);
	/**
	 * Never reset, so the sender loop from dellPacket starts at most once per service instance and
	 * keeps running across reconnects.
	 */
	private final AtomicBoolean packetLoopStarted = new AtomicBoolean(false);
	/**
	 * Shared by the reader thread, the sender thread and the broadcast receiver without locking;
	 * openTcpChannel replaces it on each connect.
	 */
	Socket socket;
	OutputStream outStream;
	InputStream inStream;

	public ConnectService() {
		super("");
	}

	public ConnectService(String name) {
		super(name);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Connects to port 2026 on Config.TCP_SERVER_IP with a 20000 ms timeout, then keeps the
	 * socket's streams for the reader and sender threads. An IOException is logged and leaves
	 * socket null.
	 */
	private void openTcpChannel() {
		try {
			if(socket != null){
				socket = null;
			}
			socket = new Socket();

			if (socket == null) {
				return;
			}
			// Blocks the calling reader thread for up to 20000 ms; any IOException from here on
			// lands in the catch below.
			socket.connect(new InetSocketAddress(Config.TCP_SERVER_IP, Config.TCP_SERVER_PORT), 20000);
			socket.setReuseAddress(true);//设置重用地址
			socket.setKeepAlive(true);//设置连接保持
			socket.setTcpNoDelay(true);//设置立刻发送
			socket.setSoLinger(true, 30);//设置强制关闭等待时间
			socket.setSendBufferSize(4096);//设置发送缓冲区大小
			socket.setReceiveBufferSize(4096);//设置接收缓冲区大小
			socket.setOOBInline(true);//设置开启紧急数据传送
			if(!socket.isConnected()){
				socket.connect(new InetSocketAddress(Config.TCP_SERVER_IP, Config.TCP_SERVER_PORT), 20000);
				socket.setReuseAddress(true);//设置重用地址
			}
			if (socket == null) {
				return;
			}
			// The reader thread uses inStream and sendTcpPacket uses outStream, so both must be
			// set before tcpChannelIsReady turns true.
			inStream = socket.getInputStream();
			outStream = socket.getOutputStream();

		} catch (IOException e) {
			e.printStackTrace();
			// Closing and nulling the socket here is how the caller in InitUdpChanel learns that
			// the open failed.
			try {
				socket.close();
			} catch (IOException ce) {
				ce.printStackTrace();
			}
			socket = null;
		}
	}

	/**
	 * 启动TCP网络守护线程，网络连上后执行.
	 */
	private void startTcpDeamon() {
		Log4j.i("startTcpDeamon ..");
		// Returns if a channel is already up; compareAndSet tests and claims the running flag in
		// one step, so two callers racing here cannot both start a reader.
		if (tcpChannelIsReady || !tcpDeamonRunning.compareAndSet(false, true)) {
			return;
		}
		// 将所有设备状态重置为START
		Map<String, SmartDevice> devices = DeviceManager.getAllSmartDevices();
		Iterator iter = devices.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next().toString();
			SmartDevice dev = devices.get(key);
			dev.setStatus(AbstractSmartDevice.DeviceStatus.START);
		}

		InitUdpChanel();
		// Later daemon starts reuse the existing sender loop, which just idles while
		// tcpChannelIsReady is false.
		if (packetLoopStarted.compareAndSet(false, true)) {
			dellPacket();
		}

		// Handler() binds to the calling thread's Looper. After 5 s it calls initSmartApp only if
		// the app status is still START, which notifyNetworkDisconnect sets, giving the reader
		// time to connect first.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Log4j.e("SdkApplication.getInstance().initSmartApp()");
				if(SdkApplication.getInstance().getAppStatus() == SdkApplication.AppStatus.START)
					SdkApplication.getInstance().initSmartApp();
			}
		}, 5000);

		// Can still log false, because the socket is opened on the reader thread after this method
		// returns.
		Log4j.e("tcpChannelIsReady = " + tcpChannelIsReady);
	}

	private void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		filter.addAction("network.close");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered on the Application context rather than on the service itself.
		getApplication().registerReceiver(broadcastReceiver, filter);
	}

	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log4j.i("BroadcastReceiver onReceive///////////////////////////");
			if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
				Log4j.i("SUPPLICANT_CONNECTION_CHANGE_ACTION");
				intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				Log4j.e(">>>>>   测试网络变化广播  <<<<<<<<");
				// Runs on every connectivity change; startUp does its own filtering, so repeated
				// broadcasts are harmless while a channel is ready.
				startUp(context);
			}
			else if (action.equals("network.close")) {
				Log4j.e(">>>>>   收到TCP关闭通知  <<<<<<<<");
				// Closing the socket makes the reader's blocked read throw, which ends its loop
				// and its own cleanup runs. The broad catch also absorbs a socket that is still
				// null.
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}catch (Exception ee){
					ee.printStackTrace();
				}
				notifyNetworkDisconnect();
			} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			}
		}
	};

	private boolean isOnNet(Context context) {
		// With a null context it reports offline. Otherwise it is true only when an active network
		// exists and is connected.
		if (context == null) {
			Log.e("", "context is null");
			return false;
		}
		boolean isOnline = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		if (activeNetInfo != null) {
			isOnline = activeNetInfo.isConnected();
			Log.i(TAG, "active net info:" + activeNetInfo);
		}
		return isOnline;
	}

	private void startUp(Context context) {

		boolean isNetworkOk = isOnNet(context);
		Log4j.e("isNetworkOk = " + isNetworkOk);
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		// Android reports "<unknown ssid>" when it cannot tell the SSID. That value, an empty
		// SSID, any SSID containing the device AP name, an already ready channel, and no
		// connection all skip the restart.
		String ssid = "<unknown ssid>";
		// 排除未知SSID和设备AP模式的连接
		if(wifiInfo.getSSID() != null && !TextUtils.isEmpty(wifiInfo.getSSID())
				&& !wifiInfo.getSSID().equals(ssid) && !wifiInfo.getSSID().contains(APModeManager.SSID)
				&& !tcpChannelIsReady && isNetworkOk){
			Log4j.e("ip = " + wifiInfo.getIpAddress());
			// Posted to the main looper with a 3 s delay. startTcpDeamon checks the flags again
			// when it runs, so stacked posts start at most one reader.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					startTcpDeamon();
				}
			}, 3 * 1000);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		Log4j.e("##########################################");
		Log4j.e("unregisterReceiver");
		Log4j.e("##########################################");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log4j.e("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
		Log4j.e("onHandleIntent");
		Log4j.e("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
		// Runs on the IntentService worker thread. The receiver is registered after the first
		// attempt so that later network changes drive reconnects.
		startTcpDeamon();
		registerBroadcastReceiver();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void InitUdpChanel() {
		ThreadFactory threadFactory = new ThreadFactoryBuilder().setNameFormat("ConnectService-InitUdpChanel-%d").build();
		// Only one long-running task is submitted. shutdown() does not interrupt it; it only stops
		// new tasks, so the read loop keeps going.
		ExecutorService singleThreadPool = new ThreadPoolExecutor(10, 10, 10, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>(1024), threadFactory, new ThreadPoolExecutor.AbortPolicy());
		singleThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				openTcpChannel();
				// Failed open: devices go OFFLINE, the running flag is released before startUp so
				// that startTcpDeamon can claim it again, and startUp retries only if Wi-Fi still
				// qualifies.
				if (socket == null) {
					Log4j.e("tcpChannel or selector is null");
					notifyNetworkDisconnect();
					tcpDeamonRunning.set(false);
					startUp(ConnectService.this);
					return;
				}
				Log4j.e("Open tcpChannel OK");
				Log4j.i(Thread.currentThread().getName());
				try {
					tcpChannelIsReady = true;
					// Each read hands out whatever bytes arrived, up to 1024. For example, a read
					// returning 300 copies exactly 300 bytes into customMsg, so a message may be
					// split across reads or joined with the next one.
					byte[] buf = new byte[1024];
					int read = 0;
					boolean flag = true;
					while (flag) {
						if (!tcpChannelIsReady) {
							flag = false;
							continue;
						}
						try {
							read = inStream.read(buf);
						} catch (IOException e) {
							e.printStackTrace();
							Thread.sleep(500);
							tcpChannelIsReady = false;
							flag = false;
							continue;
						}
						// 对端已关闭连接
						if (read < 0) {
							flag = false;
							continue;
						}
						if (read == Integer.MAX_VALUE) {
							Thread.sleep(500);
							continue;
						}
						if (read <= 0) {
							Thread.sleep(500);
							continue;
						}

						// 处理TCP消息 -- 一次性取完所有消息
						byte[] customMsg = new byte[read];
						System.arraycopy(buf, 0, customMsg, 0, read);
						String strMsg = HexHelper.bytesToHexString(customMsg, customMsg.length);
						TcpResponseHandler.handleTcpResponse(ConnectService.this, strMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Cleanup runs however the loop ended. The ready flag is cleared first so the
				// sender stops using the socket, and tcpDeamonRunning is released before startUp,
				// otherwise the restart's compareAndSet would fail.
				tcpChannelIsReady = false;
				try {
					if(socket != null)
						socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}catch (Exception e){
					e.printStackTrace();
				}
				notifyNetworkDisconnect();
				tcpDeamonRunning.set(false);

				startUp(ConnectService.this);
			}
		});

		singleThreadPool.shutdown();
	}

	private void notifyNetworkDisconnect() {
		// Besides marking devices OFFLINE, it resets the token, the server MAC and the app status
		// to their defaults. The START status is what lets the delayed initSmartApp check in
		// startTcpDeamon pass on the next connect.
		Map<String, SmartDevice> devices = DeviceManager.getAllSmartDevices();
		Iterator iter = devices.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next().toString();
			SmartDevice dev = devices.get(key);
			dev.setStatus(AbstractSmartDevice.DeviceStatus.OFFLINE);
		}
		Constants.APP_TOKEN = Constants.DEFAULT_APP_TOKEN;
		Config.SERVER_MAC = Constants.DEFAULT_SERVER_MAC;
		SdkApplication.getInstance().setAppStatus(SdkApplication.AppStatus.START);
		Intent intent = new Intent("network.disconnect");
		sendBroadcast(intent);
	}

	// 消息和重发的处理机制
	private void dellPacket() {

		// The task loops forever with a 100 ms tick, skipping all work while no channel is ready.
		ThreadFactory threadFactory = new ThreadFactoryBuilder().setNameFormat("ConnectService-dellPacket-%d").build();
		ExecutorService singleThreadPool = new ThreadPoolExecutor(10, 10, 10, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>(1024), threadFactory, new ThreadPoolExecutor.AbortPolicy());

		singleThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				while (true) {
					if (!tcpChannelIsReady) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					long currentTime = System.currentTimeMillis();

					// 发送心跳包
					if (currentTime - SdkApplication.getInstance().mLastBeatTime > SdkApplication.TCP_BEAT_DURATION
							&& SdkApplication.getInstance().getAppStatus() == SdkApplication.AppStatus.READY) {
						SdkApplication.getInstance().heartBeat();
					}

					Map<String, RetainPacket> packetList = PacketManager.getAllCachedPacket();
					if (!packetList.isEmpty()) {
						Iterator iter = packetList.keySet().iterator();
						while (iter.hasNext()) {
							String key = iter.next().toString();
							RetainPacket item = packetList.get(key);
							if (item == null)
								continue;

							long thisTime = System.currentTimeMillis();
							long prevSendTime = item.getPrevSendTime();
							// Trace with TCP_REPEAT_MAX_COUNT of 3 and TCP_REPEAT_DURATION D: a
							// packet is sent at once (count 1), sent again after more than D
							// (count 2) and again after more than D (count 3). The next time D
							// passes, it is removed and reported as failed.
							if (prevSendTime == 0) { // 刚插入队列的数据包
								sendTcpPacket(item.getHexPacket());
								item.setPrevSendTime(thisTime);
								item.setCountSent(1);
							} else if (thisTime - prevSendTime > Config.TCP_REPEAT_DURATION) { // 判断是否重发
								int sentCount = item.getCountSent();
								if (sentCount < Config.TCP_REPEAT_MAX_COUNT) { // 最多发送3次
									sendTcpPacket(item.getHexPacket());
									item.setPrevSendTime(thisTime);
									item.setCountSent(sentCount + 1);
								} else { // 否则，删除数据包并且判定为发送失败
									// Removed through the iterator so the loop can continue. The
									// observer, if any, gets FAIL after the packet is already
									// gone.
									iter.remove();
									if (item.getPackObserver() != null) {
										// 通知应用层: 数据包发送失败
										item.getPackObserver().notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus.FAIL);
									}
								}
							}
						}
					}
					// 固定间隔0.1秒
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						Log.e(TAG, e.toString());
					}
				}
			}
		});

		singleThreadPool.shutdown();
	}

	private void sendTcpPacket(byte[] msg) {
		// A missing or closed socket clears the ready flag, which pauses the sender loop until a
		// reader reconnects.
		if (socket == null || socket.isClosed()) {
			Log4j.e("TCP is closed!!");
			tcpChannelIsReady = false;
			return;
		}
		String hex = HexHelper.bytesToHexString(msg, msg.length);
		Log4j.i("send tcp = " + hex);
		try {
			outStream.write(msg, 0, msg.length);
			outStream.flush();
		} catch (IOException e) {
			Log4j.e("发送TCP包失败" + e.getMessage());
			Log4j.e("失败数据包内容 = " + hex);
			e.printStackTrace();
			// A write failure clears the flag and marks devices offline, then schedules
			// startTcpDeamon after 5 s. That call returns at once while the old reader still holds
			// tcpDeamonRunning.
			tcpChannelIsReady = false;
			notifyNetworkDisconnect();
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					startTcpDeamon();
				}
			}, 5*1000);
		}catch (Exception ee){
			ee.printStackTrace();
		}
	}
}
