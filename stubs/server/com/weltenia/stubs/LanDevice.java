/*
 * Stand-in for a device on the LAN waiting to be set up (a thermostat's Wi-Fi module), on
 * 127.0.0.1, where the settings weltenia.broadcast and weltenia.easylink point the app.
 * AP mode, UDP :44444: takes the app's "2026APCG" datagram (phone MAC, 01, lengths, SSID,
 * password) and answers the sender "2026APOK" + its MAC + the phone's MAC.
 * One-key mode, UDP :50000: reads EasyLink_v3's datagram lengths (SSID, key, '*' + phone IP),
 * then calls back FTC_Service on phone IP:8000 (HTTP POST, JSON) and keeps the answer; UDP :10000:
 * answers the app's query (a 001A frame) with a 0024 frame holding its MAC, type and validate code,
 * in the app's cipher with the query's token.
 * Given the home network's right name and password it joins it: the device cloud
 * (DeviceCloudServer) then knows it, ready to be bound.
 */
package com.weltenia.stubs;

import com.belderix.easylink_v3.EasyLink_v3;
import com.weltenia.api.util.CRCTools;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.VerifyTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LanDevice {
    /** Plain hex: MAC "ACCF23000150", type "00000001", validate code "0A0B". */
    public final String mac, type, vcode;
    private final String homeSsid, homePassword;
    /** The Wi-Fi settings the app sent, and FTC_Service's answer to the callback. */
    public volatile String ssid, password, ftcAnswer;
    private volatile boolean joined;
    private final List<DatagramSocket> sockets = new ArrayList<>();

    public LanDevice(String mac, String type, String vcode, String homeSsid, String homePassword) {
        this.mac = DeviceCloudServer.plain(mac);
        this.type = DeviceCloudServer.plain(type);
        this.vcode = DeviceCloudServer.plain(vcode);
        this.homeSsid = homeSsid;
        this.homePassword = homePassword;
    }

    public LanDevice start() throws IOException {
        listen(44444, this::apConfig);
        listen(EasyLink_v3.PORT, new EasyLinkReader()::take);
        listen(10000, this::oneKeyQuery);
        return this;
    }

    public void stop() {
        for (DatagramSocket s : sockets) {
            s.close();
        }
    }

    interface Handler {
        void handle(DatagramSocket socket, DatagramPacket packet) throws IOException;
    }

    private void listen(int port, Handler handler) throws IOException {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress("127.0.0.1", port));
        sockets.add(socket);
        Thread t = new Thread(() -> {
            byte[] buf = new byte[2048];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    socket.receive(p);
                    handler.handle(socket, p);
                } catch (IOException e) {
                    // closed, or a stray datagram
                }
            }
        }, "lan-device-" + port);
        t.setDaemon(true);
        t.start();
    }

    /** "2026APCG" phoneMAC(6) 01 ssidLen pwdLen ssid pwd. */
    private void apConfig(DatagramSocket socket, DatagramPacket p) throws IOException {
        byte[] d = Arrays.copyOf(p.getData(), p.getLength());
        if (d.length < 17 || !new String(d, 0, 8, StandardCharsets.US_ASCII).equals("2026APCG")) {
            return;
        }
        int ssidLen = d[15] & 0xFF, pwdLen = d[16] & 0xFF;
        String phoneMac = HexHelper.bytesToHexString(Arrays.copyOfRange(d, 8, 14));
        byte[] reply = HexHelper.hexStringToBytes(HexHelper.bytesToHexString("2026APOK".getBytes(StandardCharsets.US_ASCII)) + mac + phoneMac);
        socket.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
        join(new String(d, 17, ssidLen, StandardCharsets.UTF_8), new String(d, 17 + ssidLen, pwdLen, StandardCharsets.UTF_8));
    }

    /** Joins the network if its name and password are the home network's: the cloud then knows it. */
    private synchronized void join(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
        if (!joined && homeSsid.equals(ssid) && homePassword.equals(password)) {
            joined = true;
            if (!DeviceCloudServer.DEVICES.containsKey(mac + "0000")) {
                DeviceCloudServer.Device d = DeviceCloudServer.add(mac, "0000", type, vcode, null);
                d.state.put("01", "2B" + d.state.get("01").substring(2)); // its room: 21.5 ℃
            }
        }
    }

    /** Query: 001A TOKEN CRC, then (in the token's cipher) 02 MAC1 phoneMAC 00 01 33 FF 00. */
    private void oneKeyQuery(DatagramSocket socket, DatagramPacket p) throws IOException {
        String q = HexHelper.bytesToHexString(Arrays.copyOf(p.getData(), p.getLength()));
        if (!joined || q.length() != 52 || !q.startsWith("001A")) {
            return;
        }
        byte[] token = HexHelper.hexStringToBytes(q.substring(4, 12));
        String body = HexHelper.bytesToHexString(VerifyTools.tokensDecrypt(token, HexHelper.hexStringToBytes(q.substring(16))));
        String phoneMac = body.substring(14, 26);
        String answer = "02" + phoneMac + mac + "00" + "02" + "33" + "00" + "00" + type + (vcode + "000000000000").substring(0, 12);
        byte[] plain = HexHelper.hexStringToBytes(answer);
        String frame = String.format("%04X", plain.length + 8) + q.substring(4, 12) + HexHelper.bytesToHexString(CRCTools.CRC16(plain))
                + HexHelper.bytesToHexString(VerifyTools.tokensEncrypt(token, plain));
        byte[] reply = HexHelper.hexStringToBytes(frame);
        socket.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
    }

    /** EasyLink_v3's start mark (lengths 0x5AA 0x5AB 0x5AC), then one datagram of 0x100 + b per byte. */
    class EasyLinkReader {
        private int mark;
        private final ByteArrayOutputStream data = new ByteArrayOutputStream();

        void take(DatagramSocket socket, DatagramPacket p) throws IOException {
            int len = p.getLength();
            if (len >= 0x5AA && len <= 0x5AC) {
                mark = len == 0x5AA ? 1 : (mark == len - 0x5AA ? mark + 1 : 0);
                data.reset();
            } else if (mark == 3 && len >= 0x100 && len < 0x200) {
                data.write(len - 0x100);
                byte[] d = data.toByteArray();
                int s = d[0] & 0xFF, k = d.length > 1 ? d[1] & 0xFF : 0;
                if (d.length > 3 + s + k && d.length == 4 + s + k + (d[2 + s + k] & 0xFF)) {
                    mark = 0;
                    received(d, s, k);
                }
            } else {
                mark = 0;
            }
        }

        private void received(byte[] d, int s, int k) throws IOException {
            int sum = 0;
            for (int i = 0; i < d.length - 1; i++) {
                sum += d[i] & 0xFF;
            }
            if ((byte) sum != d[d.length - 1] || joined) {
                return;
            }
            join(new String(d, 2, s, StandardCharsets.UTF_8), new String(d, 2 + s, k, StandardCharsets.UTF_8));
            int u = 3 + s + k; // '*' then the phone's IP, low byte first
            if (joined && d[u] == '*') {
                byte[] ip = {d[u + 4], d[u + 3], d[u + 2], d[u + 1]};
                callBack(InetAddress.getByAddress(ip));
            }
        }
    }

    /** The module's callback to the phone's FTC_Service: an HTTP POST with JSON; keeps the answer. */
    private void callBack(InetAddress phone) throws IOException {
        String json = "{\"mac\":\"" + mac + "\",\"type\":\"" + type + "\"}";
        try (Socket s = new Socket(phone, 8000)) {
            OutputStream out = s.getOutputStream();
            out.write(("POST / HTTP/1.1\r\nContent-Type: application/json\r\nContent-Length: " + json.length() + "\r\n\r\n" + json)
                    .getBytes(StandardCharsets.UTF_8));
            out.flush();
            InputStream in = s.getInputStream();
            ftcAnswer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
