/*
 * Encodes the settings on the caller's thread, so bad input such as a null ssid fails in the
 * constructor itself, then a background thread sends the start mark and payload over and over on
 * one socket. The volatile flag is the only state the two threads share. Apart from
 * stopTransmitting, only an exception ends the sending: it is printed and the thread stops.
 */
package com.belderix.easylink_v3;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * EasyLink v3: sends the Wi-Fi settings to a module listening to the air. The data rides in the
 * lengths of UDP datagrams sent to the multicast group 239.118.0.0 (setting weltenia.easylink),
 * port 50000: a start mark of three datagrams (lengths 0x5AA, 0x5AB, 0x5AC), then one datagram
 * per byte of [ssidLen, keyLen, ssid, key, userinfoLen, userinfo, checksum] of length 0x100 + byte.
 * The checksum is the low byte of the sum of the bytes before it. Rounds repeat, one datagram
 * every 10 ms, until stopTransmitting().
 */
public class EasyLink_v3 {
	public static final int PORT = 50000;
	private static final int[] START_MARK = {0x5AA, 0x5AB, 0x5AC};
	/**
	 * volatile so the sender thread sees a write that stopTransmitting makes on another thread.
	 */
	private volatile boolean stopSending = false;

	public EasyLink_v3(String ssid, String key, byte[] userinfo) {
		final byte[] data = encode(ssid, key, userinfo);
		new Thread(new Runnable() {
			@Override
			public void run() {
				transmit(data);
			}
		}, "EasyLink_v3").start();
	}

	/**
	 * Example: ssid "ab", key "c" and empty userinfo give 7 bytes {2, 1, 97, 98, 99, 0, 41},
	 * because 2+1+97+98+99+0 = 297 and 297 mod 256 = 41. A length over 255 keeps only its low 8
	 * bits.
	 */
	static byte[] encode(String ssid, String key, byte[] userinfo) {
		try {
			byte[] s = ssid.getBytes("UTF-8");
			byte[] k = key.getBytes("UTF-8");
			byte[] data = new byte[s.length + k.length + userinfo.length + 4];
			data[0] = (byte) s.length;
			data[1] = (byte) k.length;
			System.arraycopy(s, 0, data, 2, s.length);
			System.arraycopy(k, 0, data, 2 + s.length, k.length);
			data[2 + s.length + k.length] = (byte) userinfo.length;
			System.arraycopy(userinfo, 0, data, 3 + s.length + k.length, userinfo.length);
			int sum = 0;
			for (int i = 0; i < data.length - 1; i++) {
				sum += data[i] & 0xFF;
			}
			data[data.length - 1] = (byte) sum;
			return data;
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private void transmit(byte[] data) {
		try (DatagramSocket socket = new DatagramSocket()) {
			InetAddress group = InetAddress.getByName(System.getProperty("weltenia.easylink", "239.118.0.0"));
			while (!stopSending) {
				// The start mark does not check the flag, so up to three datagrams may still go
				// out after a stop.
				for (int length : START_MARK) {
					send(socket, group, length);
				}
				for (int i = 0; i < data.length && !stopSending; i++) {
					send(socket, group, 0x100 + (data[i] & 0xFF));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void send(DatagramSocket socket, InetAddress group, int length) throws Exception {
		socket.send(new DatagramPacket(new byte[length], length, group, PORT));
		Thread.sleep(10);
	}

	public void stopTransmitting() {
		stopSending = true;
	}
}
