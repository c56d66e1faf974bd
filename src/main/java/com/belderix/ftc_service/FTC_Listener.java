/*
 * ServiceThread calls this once per connection, after the request body has been read.
 */
package com.belderix.ftc_service;

import java.net.Socket;

/**
 * The device's callback to FTC_Service: the socket it connected on (the listener answers on it)
 * and the JSON body of its request.
 */
public interface FTC_Listener {
	void onFTCfinished(Socket socket, String str_json);
}
