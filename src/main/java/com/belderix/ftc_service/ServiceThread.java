/*
 * Reads the request head up to the blank line and keeps only Content-Length. It then reads that
 * many body bytes and hands them, as UTF-8 text, to the listener together with the still-open
 * socket.
 */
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
					try {
						// 15 is the length of "content-length:", so "Content-Length: 42" parses to
						// 42. A bad number gives -1, and the connection is then closed without an
						// answer.
						length = Integer.parseInt(line.substring(15).trim());
					} catch (NumberFormatException e) {
						length = -1;
					}
				}
			}
			if (length < 0) {
				socket.close();
				return;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// With no header, length stays 0 and the body is empty. If the stream ends early,
			// whatever arrived is passed on.
			for (int n = 0, c; n < length && (c = in.read()) != -1; n++) {
				body.write(c);
			}
			if (listener != null) {
				listener.onFTCfinished(socket, body.toString("UTF-8"));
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
		// CR bytes are dropped. The method returns null only when the stream ends before any byte
		// of a line.
		return c == -1 && line.size() == 0 ? null : line.toString("UTF-8");
	}
}
