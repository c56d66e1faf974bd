/*
 * Sends an ssid, a key and a phone IP to devices by UDP multicast while accepting TCP connections
 * on port 8000, each of which is handed to a ServiceThread. transmitSettings starts a thread that
 * launches the MyService accept loop and then repeats sendSync until stopTransmitting sets
 * stopSending. Each round sends five sync packets to the head address. It then packs the payload
 * two bytes at a time into 239.126.x.y destinations, with each packet's length telling its
 * position. The static server and listening flag are shared by all instances and the accept loop.
 */
package com.belderix.ftc_service;

import com.belderix.easylink_v3.EasyLink_v3;
import com.belderix.helper.Helper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FTC_Service {
	
	/**
	 * Opened only when null; stopTransmitting closes and nulls it so the next constructor opens a
	 * fresh one.
	 */
	private static ServerSocket server = null;
	private static boolean listening;
	private String ip;
	private boolean stopSending = false;
	private Thread listen;
	private String head = System.getProperty("weltenia.easylink", "239.118.0.0");
	/**
	 * Only the first 20 bytes are sent, which is the base length that data packets add their pair
	 * index to.
	 */
	private String syncHString = "abcdefghijklmnopqrstuvw";
	private static ServiceThread service;
	private EasyLink_v3 easyLink_v3;
	
	
	public FTC_Service()
	{
		stopSending = false;
		listening = true;
		if(server == null)
		{
			try {
				server = new ServerSocket(8000);
				server.setReuseAddress(true);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public void transmitSettings(final String ssid, final String key, final int phone_ip, final FTC_Listener listener)
	{
		Thread transmit = new Thread(new Runnable(){

			@Override
			public void run() {
				listen = new Thread(new MyService(listener));
				listen.start();
				int ipAddress = phone_ip;
				byte[] userinfo = new byte[5];
				userinfo[0] = '*';
				// Eight hex digits, e.g. 1 gives 00000001; the four bytes converted from them
				// follow the leading '*'.
				String s = String.format("%08x", ipAddress);
				System.arraycopy(Helper.hexStringToBytes(s), 0, userinfo, 1, 4);
				easyLink_v3 = new EasyLink_v3(ssid,key,userinfo);
				send(ssid, key, phone_ip);
			}
		});
		transmit.start();
	}
	
	
	private void send(String ssid, String key, int phone_ip){
		while(!stopSending){
		try {
			sendSync(ssid, key, phone_ip);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	}

	protected void sendSync(String ssid, String key, final int phone_ip ) throws InterruptedException, Exception {
		 int ipAddress = phone_ip;
		 byte[] syncHBuffer = syncHString.getBytes();

		 byte[] s_key = new byte[key.length()];
		 byte[] s_ssid = new byte[ssid.getBytes("UTF-8").length];
		 byte[] data = new byte[2];
		 byte[] userinfo = new byte[5];
		 userinfo[0] = '*';
		 String s = String.format("%08x", ipAddress);
		 System.arraycopy(Helper.hexStringToBytes(s), 0, userinfo, 1,4);
		 int userlength = userinfo.length;
		 System.arraycopy(key.getBytes(), 0, s_key, 0 , key.length());
		 System.arraycopy(ssid.getBytes("UTF-8"), 0, s_ssid, 0 , ssid.getBytes("UTF-8").length);		         
		 // Layout: ssid length, key length, ssid bytes, key bytes; a length above 255 wraps in the
		 // byte cast.
		 data[0] = (byte)s_ssid.length;
		 data[1] = (byte)s_key.length;
		 byte[] temp = Helper.byteMerger(s_ssid,s_key);
		 data = Helper.byteMerger(data,temp);
		
		 for(int i = 0;i < 5;i++) {
		 InetSocketAddress sockAddr = new InetSocketAddress(InetAddress.getByName(head), getRandomNumber());
		 sendData(new DatagramPacket(syncHBuffer, 20, sockAddr),head);
		 Thread.sleep(10);
		 }

		 byte[] temp_length ;
		 // Padding puts the user-info length byte at an even index so it starts a pair of its own.
		 // Even-length data gets two bytes appended; odd-length data gets three, with the length
		 // in the middle.
		 if(data.length%2==0)
		 {	 
			 if(userinfo.length == 0)
			 {
				 temp_length = new byte[3];
				 temp_length[0] = (byte)userlength;
				 temp_length = Helper.byteMerger(data, temp_length);
				 
			 }else{
				 temp_length = new byte[2];
				 temp_length[0] = (byte)userlength;
				 temp_length = Helper.byteMerger(data, temp_length);
			 }
		 }else{
			 // Example: ssid "ab" and key "xyz" give 7 data bytes, odd, so 0, 5, 0 are added, and
			 // the five userinfo bytes bring data1 to 15.
			 temp_length = new byte[3];
			 temp_length[1] = (byte)userlength;
			 temp_length = Helper.byteMerger(data, temp_length);

		 }
		 byte[] data1 = Helper.byteMerger(temp_length,userinfo);
		 // two payload bytes per multicast address, packet length encodes the index
		 for(int k =0 ;k < data1.length;k += 2)
		 {
			 if((k + 1) < data1.length)
			 {
				  ip = "239.126." + (data1[k] & 0xFF) + "." + (data1[k+1] & 0xFF);
			 }else
				 ip = "239.126." + (data1[k] & 0xFF) + ".0";
				 // With an odd byte count the last address gets final octet 0, as at k = 14 in
				 // that example. Setting the weltenia.easylink.data property sends every data
				 // packet to that one address instead.
				 InetSocketAddress sockAddr = new InetSocketAddress(InetAddress.getByName(System.getProperty("weltenia.easylink.data", ip)),getRandomNumber());
				 // The contents are zeros; only the length, 20 plus the pair index, carries
				 // information, so k = 14 sends 27 bytes.
				 byte[] bbbb = new byte[(k)/2 + 20];
			   	 sendData(new DatagramPacket(bbbb, (k)/2 + 20, sockAddr),ip);
			   	 Thread.sleep(10);

		 }
	 }
	
	 protected void sendData(DatagramPacket datagramPacket,String ip_addr) throws Exception {
		 
	    	  // A new socket is opened for each packet and closed in finally, so a failed send
	    	  // still frees port 54064 for the next call.
	    	  MulticastSocket sock = new MulticastSocket(54064);
	          try {
	              sock.setReuseAddress(true);
	              if (datagramPacket.getAddress().isMulticastAddress()) sock.joinGroup(datagramPacket.getAddress());
	              sock.send(datagramPacket);
	          } finally {
	              sock.close();
	          }
	    }
	
	public void stopTransmitting()
	{
		// The flag is cleared before the socket is closed, so the accept loop, woken by the close,
		// exits instead of waiting again.
		listening = false;
		stopSending = true;
		try {
			server.close();
			server = null;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(easyLink_v3!=null)
			easyLink_v3.stopTransmitting();
	}
	private int getRandomNumber() {
        Random ran = new Random();
        // Example: a draw of 4321 becomes 65523, so ports lie in 10000..65535 and 65523 is the
        // most likely one.
        int re = ran.nextInt(65536);
        // ports below 10000 fall back to a fixed one
        if (re < 10000) {
            re = 65523;
        }
        return re;
    }
	 public static class MyService implements Runnable{ 
	        private FTC_Listener listener;
	    	private Thread t;
	    	public static final List<Socket> socketList = new ArrayList<Socket>();
	    	public MyService(FTC_Listener listener)
	    	{
	    		this.listener = listener;
	    	}
			@Override
			public void run() {
				while(listening)
				{
					 if(server == null) break;
					 try {
						Socket s = server.accept();
						if(s != null)
						{
							socketList.add(s);
							// Each connection gets its own thread; the static service field keeps
							// only the latest one.
							service = new ServiceThread(s,listener);
							t = new Thread(service);
							t.start();
						}
						else System.out.println("------------socket s = null--------------");
		            } catch (Exception ex) {
		                ex.printStackTrace();
		            }
				}	
			}
			
	    }
}
