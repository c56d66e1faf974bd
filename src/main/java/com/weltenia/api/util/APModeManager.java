/*
 * Connects an Android device to one of a few known Wi-Fi hotspots through WifiManager and reports
 * the outcome through a Callback. connectToDevice starts a worker thread that scans with
 * getApInfoByScan and picks a hotspot. configWifiV6x then either re-enables a saved network or
 * adds a new one, using the security type from getSecurity and the keys set by setConfig, and
 * waitForIpConfig polls until that hotspot has given the device an IP address. The static SSID
 * field is shared state: connectToDevice overwrites it, and the connection checks, scan matchers
 * and IP wait all compare against it.
 */
package com.weltenia.api.util;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Iterator;
import java.util.List;

public class APModeManager {

	private WifiManager mWifiManager;
	private Context mContext;
	
	public APModeManager(Context context) {
		this.mContext=context;
		// The WifiManager is fetched once here and used by every other method, so the Context must
		// be able to provide the Wi-Fi system service.
		this.mWifiManager=(WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
	}
	
	public WifiManager getWifiManager() {
		return this.mWifiManager;
	}
	
	public boolean isWifiEnabled()
	{
		return mWifiManager.isWifiEnabled();
	}

	private static final int SECURITY_NONE = 0;
	private static final int SECURITY_WEP = 1;
	private static final int SECURITY_PSK = 2;
	private static final int SECURITY_EAP = 3;
	/**
	 * WEP is tested before PSK, and PSK before EAP, so the first match wins:
	 * "[WPA2-PSK-CCMP][ESS]" gives SECURITY_PSK, "[WPA2-EAP-CCMP]" gives SECURITY_EAP, and
	 * capabilities with none of the three markers give SECURITY_NONE.
	 */
	public int getSecurity(ScanResult result) {
		if (result.capabilities.contains("WEP")) {
			return SECURITY_WEP;
		} else if (result.capabilities.contains("PSK")) {
			return SECURITY_PSK;
		} else if (result.capabilities.contains("EAP")) {
			return SECURITY_EAP;
		}
		return SECURITY_NONE;
	}

	public static final int MAX_SEARCH_AP_RETRY = 30;
	/**
	 * These names are not final and are shared by all instances; connectToDevice reassigns SSID to
	 * the hotspot it chose, which changes what every later comparison against SSID accepts.
	 */
	public static String SSID = "2026_dev_ap";
	public static String SSID_2 = "autoconfig_ap";
	public static String SSID_3 = "Lolut_dev_ap";

	public int getCurrentIpAddressConnectedInt(){
		WifiInfo info = mWifiManager.getConnectionInfo();
		// A missing connection info yields 0, the same value WifiInfo reports when no address is
		// assigned.
		if (info == null) return 0;
		int ipval = info.getIpAddress();
		return ipval;
	}

	public boolean isDeviceApConnected(){
		if (!mWifiManager.isWifiEnabled()) return false;
		// WifiInfo reports SSIDs wrapped in double quotes, so the stored name is quoted before
		// comparing; getSsid returns "" without an IP address, so this also requires an assigned
		// address.
		if (getSsid().equals("\""+SSID+"\"")){
			return true;
		} else return false;
	}
	
	public ScanResult getApInfo(String ssid) {
		String ssidByQute = "\"" + SSID + "\"";
		// getScanResults returns the results of the latest completed scan, which need not include
		// the scan just started here.
		this.mWifiManager.startScan();
		List<ScanResult> results = mWifiManager.getScanResults();
		
		if(results==null || results.isEmpty()) return null;
		
		Iterator<ScanResult> wifiAPs = results.iterator();
		while (wifiAPs.hasNext()) {
			ScanResult ap = wifiAPs.next();
			System.out.println("ssid = "+ ap.SSID);
			if (ap.SSID != null && (ap.SSID.equals(ssid) || ap.SSID.equals(ssidByQute))) {
				return ap;
			}
		}
		return null;
	}

	public ScanResult getApInfoByScan(String ssid) {
		Log4j.e("\nfind  " + ssid);
		String ssidByQute = "\"" + SSID + "\"";
		this.mWifiManager.startScan();
		List<ScanResult> results = mWifiManager.getScanResults();
		Log4j.e("result count = "+ results.size());
		if(results==null || results.isEmpty()) return null;
		
		Iterator<ScanResult> wifiAPs = results.iterator();
		while (wifiAPs.hasNext()) {
			ScanResult ap = wifiAPs.next();
			Log4j.e("result = "+ ap.SSID);
			// An access point matches if its name equals the argument, the quoted current SSID, or
			// the argument after quoting the scanned name, or if it equals the current SSID
			// itself; any access point named like SSID is therefore returned whatever the argument
			// is.
			boolean flag = ap.SSID.equals(ssid);
			boolean flag2 = ap.SSID.equals(ssidByQute);
			boolean flag3 = ("\"" + ap.SSID + "\"").equals(ssid);
			boolean isdev = ap.SSID.equals(SSID);
			if (ap.SSID != null && (flag || flag2 || flag3 || isdev)){
				return ap;
			}
		}
		return null;
	}
	
	protected void noticeTcpShutdown() {
		Intent intent = new Intent();
		// Sent just before switching networks so that receivers registered for this action can
		// react to the connection change.
		intent.setAction("network.close");
		this.mContext.sendBroadcast(intent);
	}

	public void connectToDevice(final Callback callback) {
		if (!mWifiManager.isWifiEnabled()) {
			Log4j.e("WIFI已关闭");
			callback.onFail(null);
			return;
		}
		// Already joined to the current SSID with an address, so success is reported at once on
		// the caller's thread without scanning.
		if (getSsid().equals("\""+SSID+"\"")){
			callback.onSuccess(null);
			return;
		}
		
		// Scan for one of the known device hotspots, retrying once per second
		new Thread() {
			@Override
			public void run() {
				int count = 0;
				do {
					ScanResult ap = null;
					String ssid = "2026_dev_ap";
					String ssid2 = "autoconfig_ap";
					String ssid3 = "Lolut_dev_ap";
					// Each lookup may return an access point named after the current SSID rather
					// than the requested one, which is why the first and third candidates are
					// checked against their own names below; the second is taken without that
					// check.
					ScanResult ap_main = getApInfoByScan(ssid);
					ScanResult ap_main2 = getApInfoByScan(ssid2);
					ScanResult ap_main3 = getApInfoByScan(ssid3);
					// Preference order is the first name, then the third, then the second; the
					// chosen name is stored in SSID so that configWifiV6x and waitForIpConfig
					// target it.
					if (ap_main != null && ap_main.SSID.equals(ssid)){
						ap = ap_main;
						SSID = ssid;
					} else if (ap_main3 != null && ap_main3.SSID.equals(ssid3)) {
						ap = ap_main3;
						SSID = ssid3;
					} else if (ap_main2 != null){
						ap = ap_main2;
						SSID = ssid2;
					}
					Log4j.e("扫描热点 ... "+( ap == null ?  "NULL" : ap.SSID));

					Log4j.i("获取2026_dev_ap");
					if (ap != null) {
						noticeTcpShutdown();
						int security = getSecurity(ap);
						// An empty password is passed, so for PSK or WEP no key is set and only a
						// saved configuration or an open network can be joined.
						boolean result = configWifiV6x(SSID, "", security);
						Log4j.i("连接 2026_dev_ap  " + result);
						if (!result) {
							callback.onFail(null);
							return;
						}
						waitForIpConfig(callback);
						return;
					}
					
					// Up to MAX_SEARCH_AP_RETRY attempts, one second apart, so about thirty
					// seconds plus scan time before onFail.
					try {
						Thread.sleep(1000);
						count++;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} while (count < MAX_SEARCH_AP_RETRY);
				Log4j.w("没有搜索到2026热点");
				callback.onFail(null);
			}
		}.start();
	}
	
	/**
	 * Blocks the calling thread, polling every 100 ms for at most 150 checks (about 15 seconds)
	 * until any network reports an SSID and a nonzero IP, then waits one more second before
	 * onSuccess.
	 */
	public void waitForIpConfigOK(Callback callback) {
		WifiInfo wifiInfo=this.mWifiManager.getConnectionInfo();
		int count=150;
		while(count>0) {
			if(wifiInfo==null||wifiInfo.getSSID()==null||wifiInfo.getIpAddress()==0){
				try {  
					Thread.sleep(100);
		        } catch (InterruptedException e) {  
		            e.printStackTrace();  
		        }	
				count--;
				wifiInfo=this.mWifiManager.getConnectionInfo();
				continue;
			} else {
				count=0;
				try {  
		            Thread.sleep(1000);
		        } catch (InterruptedException e) {  
		            e.printStackTrace();  
		        }
				callback.onSuccess(null);
				return;
			}
		} 
		callback.onFail(null);
	}
	
	private void waitForIpConfig(Callback callback) {
		WifiInfo wifiInfo=this.mWifiManager.getConnectionInfo();
		int count=150;
		boolean result_success = false;
		Log4j.e("2026_dev_ap 分配 ip...");
		while(count>0) {
			// Unlike waitForIpConfigOK, the connected SSID must also equal the quoted current
			// SSID, so an address from another network does not count.
			if(wifiInfo==null || wifiInfo.getSSID()==null || wifiInfo.getIpAddress()==0 || !getSsid().equals("\"" + SSID + "\"")){
				Log4j.e("no 2026_dev ip...");
				try {
					Thread.sleep(100);
		        } catch (InterruptedException e) {  
		            e.printStackTrace();  
		        }	
				count--;
				wifiInfo=this.mWifiManager.getConnectionInfo();
				continue;
			} else {
				result_success = true;
				// Setting count to 0 ends the loop after the single onSuccess call; result_success
				// keeps onFail from also firing.
				count=0;
				callback.onSuccess(null);
			}
		} 
		
		if (!result_success){
			callback.onFail(null);
			return;
		}
		
	}

	public String getSsid() {
		WifiInfo wifiInfo=this.mWifiManager.getConnectionInfo();
		if(wifiInfo==null||wifiInfo.getSSID()==null||wifiInfo.getIpAddress()==0){
			return "";
		}
		
		return wifiInfo.getSSID();
	}

	public String getSsidNoQute(){
		WifiInfo wifiInfo=this.mWifiManager.getConnectionInfo();
		if(wifiInfo==null||wifiInfo.getSSID()==null||wifiInfo.getIpAddress()==0){
			return "";
		}
		String ssid = wifiInfo.getSSID();
		// Only quoted names are unwrapped, e.g. "\"abc\"" becomes "abc"; an unquoted name yields
		// "".
		if(ssid.startsWith("\"")) {
			String tmpssid = ssid.substring(1,ssid.length()-1);
			return tmpssid;
		}
		return "";
	}
	
	public boolean configWifiV6x(String SSID, String pwd) {
		// Defaults to WPA/WPA2-PSK security.
		return configWifiV6x(SSID, pwd, SECURITY_PSK);
	}
	
	public boolean configWifiV6x(String SSID, String pwd,int securityType) {
		// If a network with this quoted SSID is already saved, it is enabled by its existing
		// networkId and the new password and security type are ignored.
		WifiConfiguration config = querySavedWifiConfig(SSID);
		if(config==null) {
			config=new WifiConfiguration();			
			config.SSID = "\"" + SSID + "\"";
			int netId;
			this.setConfig(securityType, config, pwd);
			// addNetwork returns -1 when the configuration is rejected, which is the only failure
			// reported here; enableNetwork with true also disables the other saved networks.
			netId = mWifiManager.addNetwork(config);
			if (netId == -1) {
				Log4j.e("网络配置失败");
				return false;
			}
			mWifiManager.enableNetwork(netId, true);
		} else {
			this.mWifiManager.enableNetwork(config.networkId, true);
		}

		return true;
	}
	
	public WifiConfiguration querySavedWifiConfig(String SSID) {
		List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
		for (WifiConfiguration existingConfig : existingConfigs) {
            // Saved configurations keep the SSID in quotes, so the argument must be given without
            // them.
            if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                return existingConfig;
            }
        }
		return null;
	}
	
	/**
	 * Returns true only for a non-null string of exactly 10, 26 or 58 characters that are all hex
	 * digits, the same lengths setConfig accepts as raw WEP keys.
	 */
	private static boolean getHexKey(String s)
    {
        if (s == null)
        {
            return false;
        }

        int len = s.length();
        if (len != 10 && len != 26 && len != 58)
        {
            return false;
        }

        for (int i = 0; i < len; ++i)
        {
            char c = s.charAt(i);
            if ((c >= '0' && c <= '9')
                || (c >= 'a' && c <= 'f')
                || (c >= 'A' && c <= 'F'))
            {
                continue;
            }
            return false;
        }

        return true;
    }
	
	private void setConfig(int security, WifiConfiguration config, String password) {
		switch (security) {
            case SECURITY_NONE:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;

            case SECURITY_WEP:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                // An empty password leaves wepKeys unset; otherwise a hex string of a WEP key
                // length is stored raw and anything else is quoted as ASCII text, e.g.
                // "secret1234" has length 10 but is not hex, so it becomes "\"secret1234\"".
                if (password.length() != 0) {
                	int length = password.length();
                	// WEP-40, WEP-104, and 256-bit WEP (WEP-232?)
                	if ((length == 10 || length == 26 || length == 58) &&
                			password.matches("[0-9A-Fa-f]*")) {
                		config.wepKeys[0] = password;
                	} else {
                		config.wepKeys[0] = '"' + password + '"';
                	}
                }
                break;

            case SECURITY_PSK:
            	config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                // An empty password leaves preSharedKey unset.
                if (password.length() != 0) {
                	// A 64-digit hex string is a raw PSK; anything else is a passphrase.
                	if (password.matches("[0-9A-Fa-f]{64}")) {
                		config.preSharedKey = password;
                	} else {
                		config.preSharedKey = '"' + password + '"';
                	}
                }
                break;
                
            // Only the key management types are set for EAP; no identity or credentials are
            // configured here.
            case SECURITY_EAP:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
                break;
        }
	}


}
