package com.belderix.ftc_service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Serves one device connection accepted by FTC_Service: reads its HTTP request (head, then a body
 * of Content-Length bytes) and hands the JSON body to the listener, which answers on the socket.
 */
public class ServiceThread implements Runnable {
	private final Socket socket;
	private final FTC_Listener listener;

	public ServiceThread(Socket socket, FTC_Listener listener) {
		this.socket = socket;
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			InputStream in = socket.getInputStream();
			int length = 0;
			String line;
			while ((line = readLine(in)) != null && !line.isEmpty()) {
				if (line.toLowerCase().startsWith("content-length:")) {
					length = Integer.parseInt(line.substring(15).trim());
				}
			}
			byte[] body = new byte[length];
			for (int n = 0, r; n < length && (r = in.read(body, n, length - n)) > 0; n += r) {
			}
			if (listener != null) {
				listener.onFTCfinished(socket, new String(body, "UTF-8"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
		}
		return c == -1 && line.size() == 0 ? null : line.toString("UTF-8");
	}
}
