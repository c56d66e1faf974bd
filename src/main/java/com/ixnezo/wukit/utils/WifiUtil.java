/*
 * All lookups go through the WifiManager and ConnectivityManager fetched once in the constructor.
 * SSID questions share findScan, which reads the last scan results and does not start a scan, so
 * an SSID missing from them looks open and 2.4 GHz. saveWifiConfig must run while connected and
 * before closeWifi, so that openWifi can rejoin that network through savedNetworkId.
 */
package com.ixnezo.wukit.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The phone's Wi-Fi as smart config needs it: state, band and security of an SSID, and the phone's
 * own access point for AP-mode config.
 */
public class WifiUtil {
    private WifiManager wifiManager;
    private ConnectivityManager connManager;
    /**
     * -1 means nothing saved, and openWifi then only turns Wi-Fi on without choosing a network.
     */
    private int savedNetworkId = -1;

    public WifiUtil(Context ctx) {
        wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public int getWifiState() {
        return wifiManager.getWifiState();
    }

    public boolean isWifiEnable() {
        return wifiManager.isWifiEnabled();
    }

    public boolean isWifiConnected() {
        // Null when there is no Wi-Fi network info; a network that is present but not connected
        // also gives false.
        NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /**
     * Returns the first entry whose SSID matches exactly, or null; scan SSIDs carry no surrounding
     * quotes, so pass the bare name.
     */
    private ScanResult findScan(String ssid) {
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult r : results) {
                if (r.SSID != null && r.SSID.equals(ssid)) {
                    return r;
                }
            }
        }
        return null;
    }

    public boolean isIn5GFreq(String ssid) {
        ScanResult r = findScan(ssid);
        // Frequency is in MHz: 5180 counts as 5 GHz, 2437 does not.
        return r != null && r.frequency > 4900;
    }

    /** 0 open, 1 WEP, 2 WPA/WPA2 PSK, 3 EAP */
    public int getAuthType(String ssid) {
        ScanResult r = findScan(ssid);
        if (r == null || r.capabilities == null) {
            return 0;
        }
        // WEP is tested before PSK; "[WPA2-PSK-CCMP][ESS]" gives 2 and "[WPA2-EAP-CCMP]" gives 3.
        if (r.capabilities.contains("WEP")) {
            return 1;
        }
        if (r.capabilities.contains("PSK")) {
            return 2;
        }
        return r.capabilities.contains("EAP") ? 3 : 0;
    }

    /** The SSID the phone is connected to, as bytes; null when not connected. */
    public byte[] getOctetSSid() {
        WifiInfo info = wifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // getSSID quotes names it can decode as UTF-8; an unquoted value, such as a hex form,
        // yields null.
        if (ssid == null || ssid.length() < 2 || !ssid.startsWith("\"")) {
            return null;
        }
        // Drops the first and last character, so the quoted name "Home" becomes the four bytes of
        // Home.
        return ssid.substring(1, ssid.length() - 1).getBytes(StandardCharsets.UTF_8);
    }

    public void saveWifiConfig() {
        WifiInfo info = wifiManager.getConnectionInfo();
        savedNetworkId = info == null ? -1 : info.getNetworkId();
    }

    public void closeWifi() {
        wifiManager.setWifiEnabled(false);
    }

    public void openWifi() {
        wifiManager.setWifiEnabled(true);
        // The true argument also disables the other configured networks.
        if (savedNetworkId >= 0) {
            wifiManager.enableNetwork(savedNetworkId, true);
        }
    }

    public boolean startAp(String ssid, String passwd) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        config.preSharedKey = passwd;
        // The access point always uses WPA-PSK with passwd as its key, and ssid is used without
        // added quotes.
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        return setWifiAp(config, true);
    }

    public void closeWifiAp() {
        setWifiAp(null, false);
    }

    // The access point switch is a hidden WifiManager call.
    private boolean setWifiAp(WifiConfiguration config, boolean enable) {
        try {
            // Looked up by name on every call; a missing method or any thrown exception ends in
            // the catch, which returns false.
            Object rs = WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class)
                    .invoke(wifiManager, config, enable);
            // A null or non-Boolean result also counts as failure.
            return Boolean.TRUE.equals(rs);
        } catch (Exception e) {
            return false;
        }
    }
}
