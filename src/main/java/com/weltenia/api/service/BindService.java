/*
 * Runs a UDP listener and sender as an Android service: onStartCommand opens a non-blocking,
 * broadcast-enabled DatagramChannel and a Selector, starts a background loop that reads datagrams,
 * and registers a receiver whose "datagram.send" broadcasts become outgoing packets. The listener
 * thread and each send task share the udpChannel and selector fields, so onStartCommand fills them
 * before starting either. Each received datagram is turned into a hex string and sent on as an app
 * broadcast: packets with one fixed prefix carry a MAC, and all others are tried as encrypted
 * one-key packets. onDestroy, or the end of the read loop, closes both and clears them.
 */
package com.weltenia.api.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.test.espresso.core.deps.guava.util.concurrent.ThreadFactoryBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.weltenia.api.config.Constants;
import com.weltenia.api.util.DataTypeConverter;
import com.weltenia.api.util.HardwareHelper;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.VerifyTools;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BindService extends Service {

	/**
	 * Null before onStartCommand, after onDestroy, or when opening failed; sendUdpPacket and the
	 * listener check for null and do nothing in that case.
	 */
	private DatagramChannel udpChannel;
	private Selector selector;
	private UdpDataReceiver mReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		Log4j.e("mReceiver onDestroy");
		unregisterReceiver(mReceiver);
		if (selector != null) {
			try {
				selector.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (udpChannel != null) {
			try {
				udpChannel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		selector = null;
		udpChannel = null;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// An IOException here leaves a field null, and the listener task then returns without
			// registering.
			udpChannel = DatagramChannel.open();
			udpChannel.configureBlocking(false);
			DatagramSocket socket = udpChannel.socket();
			socket.setReuseAddress(true);
			socket.setBroadcast(true);
			selector = Selector.open();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Called only after both fields are set, because the task reads them once at start.
		InitUdpChanel();
		mReceiver = new UdpDataReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("datagram.send");
		// Only this app may ask for a datagram
		HardwareHelper.registerAppReceiver(this, mReceiver, filter);
		Log4j.w("Udp Service started ..");
		return super.onStartCommand(intent, flags, startId);
	}

	private class UdpDataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String datagram = intent.getStringExtra("data");
			String ip = intent.getStringExtra("ip");
			// Falls back to port 10000 when the broadcast carries no port extra.
			int port = intent.getIntExtra("port", 10000);
			// The data extra must be a hex string, since sendUdpPacket converts it to bytes before
			// sending.
			sendUdpPacket(datagram, ip, port);
		}
	}

	private void InitUdpChanel() {
		ThreadFactory namedThreadFactory = new ThreadFactoryBuilder().setNameFormat("BindService-InitUdpChanel-%d")
				.build();
		ExecutorService singleThreadPool = new ThreadPoolExecutor(10, 10, 10L, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>(1024), namedThreadFactory, new ThreadPoolExecutor.AbortPolicy());
		singleThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					System.err.println("udpChannel == null ?" + (udpChannel == null));
					System.err.println("selector == null ?" + (selector == null));
					if (udpChannel == null || selector == null) {
						return;
					}
					Log4j.i(Thread.currentThread().getName());
					// Read interest only, so the loop acts on readable keys.
					udpChannel.register(selector, SelectionKey.OP_READ, 4);
					try {
						if (udpChannel == null || selector == null) {
							System.out.println("=========null========");
						}
						// select() blocks until a key is ready; the loop ends once the channel is
						// closed or select reports nothing, and then closes both and stops the
						// service.
						while (udpChannel.isOpen() && selector.select() > 0) {
							Set<SelectionKey> readyKeys = selector.selectedKeys();
							Iterator<SelectionKey> keys = readyKeys.iterator();
							Log4j.i("selectorSize = " + readyKeys.size());
							while (keys.hasNext()) {
								SelectionKey key = null;
								try {
									key = (SelectionKey) keys.next();
									// Removing the key from the selected set keeps it from being
									// handled again after the next select.
									keys.remove();
									if (key.isReadable()) {
										receive(key);
									} else if (key.isAcceptable()) {
										receive(key);
									}
								} catch (IOException e) {
									e.printStackTrace();
									try {
										if (key != null) {
											// After a read fails, the key is cancelled and its
											// channel closed, so the isOpen test ends the outer
											// loop.
											key.cancel();
											key.channel().close();
										}
									} catch (IOException cex) {
										cex.printStackTrace();
									}
								}
							}
							readyKeys.clear();
						}
						selector.close();
						udpChannel.close();
						stopSelf();
					} catch (IOException e) {
						e.printStackTrace();
					}

				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		// shutdown still runs the task already submitted but accepts no new ones.
		singleThreadPool.shutdown();

	}

	/**
	 * Each call builds its own pool, submits one send task, and shuts the pool down, so sends are
	 * not ordered against each other.
	 */
	private void sendUdpPacket(final String data, final String ip, final int port) {
		if (udpChannel == null) {
			return;
		}
		ThreadFactory namedThreadFactory = new ThreadFactoryBuilder().setNameFormat("BindService" + "-%d").build();
		// Common Thread Pool
		ExecutorService singleThreadPool = new ThreadPoolExecutor(10, 10, 10L, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>(1024), namedThreadFactory, new ThreadPoolExecutor.AbortPolicy());
		singleThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Log.i("smarthome", "udp isopen = " + udpChannel.isOpen());
					Log.i("smarthome", "udp isConnected = " + udpChannel.isConnected());
					Log4j.i(Thread.currentThread().getName());
					// The return value is a count of bytes, not packets. A non-blocking datagram
					// send writes either the whole buffer or nothing, which returns 0.
					int packetSize = udpChannel.send(ByteBuffer.wrap(DataTypeConverter.hexStringToBytes(data)),
							new InetSocketAddress(ip, port));
					Log.i("smarthome", "send udp " + packetSize + " packets successed");
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		});
		singleThreadPool.shutdown();
	}

	private void receive(SelectionKey key) throws IOException {
		DatagramChannel datagramChannel = (DatagramChannel) key.channel();
		// A datagram longer than 300 bytes is cut to 300, and the rest is dropped.
		ByteBuffer bb = ByteBuffer.allocate(300);
		if (datagramChannel.isConnected()) {
			datagramChannel.read(bb);
		} else {
			datagramChannel.receive(bb);
		}
		// flip sets the limit to the bytes received, so the hex conversion covers only those bytes
		// and not the whole array.
		bb.flip();
		String tmp = DataTypeConverter.bytesToHexString(bb.array(), bb.limit());
		Log4j.e("\n" + "udp receive = " + tmp + "\n");
		Log4j.toast("rec " + tmp, BindService.this);
		if (TextUtils.isEmpty(tmp)) {
			return;
		}
		// The MAC is the text between the 16-character prefix and the last 12 characters. For a
		// 40-character string, substring(16, 28) gives 12 characters; at exactly 28 characters it
		// is empty.
		if(tmp.startsWith("3230323641504F4B") && tmp.length() >= 28){// 模块绑定返回数据包
			String mac = tmp.substring(16,tmp.length()-12);
			Log4j.e("AP绑定返回数据包 = " + tmp);
			Intent i = new Intent("com.smarthome.action_add_device_ap");
			i.putExtra("smartdevice.mac",mac);
			sendBroadcast(i);//把接收到的设备mac广播到UI层。

		}else {
			isOneKeyFeedback(tmp);
		}
	}

	/**
	 * 是否是一键模式返回数据包
	 */
	boolean isOneKeyFeedback(String data) {
		// The first 16 characters stay as a clear header, and everything after them is decrypted
		// with APP_TOKEN as the key.
		if (!data.startsWith("0024") || data.length() < 16)
			return false;
		String header = data.substring(0, 16);
		String encryptHex = data.substring(16);
		byte[] rawHexBytes = VerifyTools.tokensDecrypt(HexHelper.hexStringToBytes(Constants.APP_TOKEN),
				HexHelper.hexStringToBytes(encryptHex));
		String rawHex = HexHelper.bytesToHexString(rawHexBytes);
		String allString = header + rawHex;
		// The decrypted text is joined to the header, and the result must reach 60 characters. The
		// MAC is characters 30 to 41, the type is 52 to 59, and the code is the rest, which is
		// empty at exactly 60.
		if (allString.length() < 60)
			return false;
		String deviceMac = allString.substring(30, 42);
		String deviceType = allString.substring(52, 60);
		String deviceVCode = allString.substring(60);
		Log4j.i("一键模式数据包 = " + data);
		Log4j.i("一键模式数据包 source = " + allString);
		Log4j.i("一键模式数据包 deviceMac = " + deviceMac);
		Intent intent = new Intent("com.smarthome.action_add_device");
		intent.putExtra("deviceMac", deviceMac);
		intent.putExtra("deviceType", deviceType);
		intent.putExtra("deviceVCode", deviceVCode);
		// receive ignores the return value; a broadcast is sent only when both length checks pass.
		sendBroadcast(intent);
		return true;
	}
}
