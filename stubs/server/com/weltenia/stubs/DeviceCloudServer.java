/*
 * Stand-in for the vendor's device cloud over TCP (Config.TCP_SERVER_IP, port 2026): answers the
 * frames of DataPacketFactory (init, reg, heartbeat, retoken, forward 0x04) with the project's own
 * HexHelper/CRCTools/VerifyTools, and plays the devices it knows by MAC and slave (connect 0x32,
 * read/write 0x30, online query 0x33). Writes are stored (a type 01 write keeps the bytes the device
 * measures: temperatures, current, voltage, power), acknowledged, then pushed back (ack FF). A device
 * that is off reports no current and no power; one that is on counts its hours on and the energy of
 * the power it measures into the current month (`months`), the figures the energy routes sum.
 * The same registry of devices feeds the HTTP stand-in's device list, sharing and groups (FamilyRoutes).
 */
package com.weltenia.stubs;

import com.weltenia.api.util.CRCTools;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.VerifyTools;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceCloudServer {
    public static final String SERVER_MAC = "5A0000002026";

    /** A device the cloud knows: its entity fields and its state per data type (01, 02, 03). */
    public static class Device {
        public String mac, slave, type, vcode, name;
        /** The user (username) whose device list holds it. */
        public String owner;
        /** What the cloud keeps besides: power rate (equipment/update), picture (user/equipment), group (tag id). */
        public String powerRate;
        public int tagid;
        public byte[] picture;
        public volatile boolean online = true;
        public final Map<String, String> state = new ConcurrentHashMap<>();
        /** Frames this device received: "32", "33", "30/0/01" (read), "30/1/01" (write), "fb/01". */
        public final List<String> received = new CopyOnWriteArrayList<>();
        /** Its use per month, "yyyy-MM" -> {hours on, kWh}, counted up to `counted` (ms). */
        public final Map<String, double[]> months = new ConcurrentSkipListMap<>();
        public long counted = System.currentTimeMillis();
    }

    /** Registry keyed by MAC + slave, upper case without dashes, in that order. */
    public static final Map<String, Device> DEVICES = new ConcurrentSkipListMap<>();
    /** App-level commands received: "01" init, "00" reg, "02" heartbeat, "03" retoken. */
    public static final List<String> RECEIVED = new CopyOnWriteArrayList<>();
    private static ServerSocket server;
    /** The app's latest connection, for pushes the device sends on its own. */
    private static volatile DeviceCloudServer current;
    private static final Random RANDOM = new Random();

    /** Bytes of state per type (01, 02) that each device class's parser reads. */
    static int[] stateSizes(String type) {
        switch (type) {
            case "00000101": return new int[]{27, 20};
            case "00020001": case "00060001": return new int[]{29, 4};
            case "00020005": return new int[]{35, 0};
            case "00000003": return new int[]{26, 0};
            case "00000005": return new int[]{16, 0};
            case "00080001": return new int[]{92, 4};
            case "00080002": return new int[]{104, 4};
            case "00070001": return new int[]{157, 3};
            case "00070101": return new int[]{24, 6};
            case "00000201": case "00000203": case "00000204": case "01000201": return new int[]{0, 0};
            default: return new int[]{27, 9};
        }
    }

    /** Bytes of type 01 that each device class measures (temperatures, current, voltage, power). */
    static int[] measured(String type) {
        switch (type) {
            case "00000101": case "00000005": return new int[]{0, 7, 8, 9, 10};
            case "00020001": case "00060001": return new int[]{3, 4, 5, 20};
            case "00020005": return new int[]{6, 7, 8, 9, 10, 11, 22, 34};
            case "00000003": return new int[]{0, 4, 5, 6, 7, 9, 10, 11, 12};
            case "00080001": return new int[0];
            case "00080002": return new int[]{44, 45, 46, 47};
            case "00070001": return new int[]{17};
            case "00070101": return new int[]{0};
            default: return new int[]{0, 1, 7, 8, 9, 10};
        }
    }

    /** The on/off byte of type 01 of a device that measures current (byte 7) and power (bytes 9-10), or -1. */
    static int onByte(String type) {
        switch (type) {
            case "00000101": return 16;
            case "00000005": case "00020001": case "00060001": case "00020005": case "00000003":
            case "00080001": case "00080002": case "00070001": case "00070101":
            case "00000201": case "00000203": case "00000204": case "01000201": return -1;
            default: return 14;
        }
    }

    /** Whether the device is on and measures power, by its type 01 state. */
    static boolean on(Device d) {
        int b = onByte(d.type);
        return b >= 0 && d.state.get("01").startsWith("01", 2 * b);
    }

    /** The state of a type as the device reports it: when it is off, no current and no power. */
    static String reported(Device d, String child) {
        String s = d.state.getOrDefault(child, "");
        return !child.equals("01") || onByte(d.type) < 0 || on(d) || s.length() < 22 ? s : s.substring(0, 14) + "00" + s.substring(16, 18) + "0000" + s.substring(22);
    }

    /** Counts the device's use since it was last counted into the current month: hours on, and kWh of its power. */
    public static void count(Device d) {
        synchronized (d) {
            long now = System.currentTimeMillis();
            double hours = (now - d.counted) / 3600000.0;
            d.counted = now;
            if (on(d)) {
                int watts = Integer.parseInt(d.state.get("01").substring(18, 22), 16);
                EnergyRoutes.addMonth(d, YearMonth.now().toString(), hours, (watts == 0xFFFF ? 0 : watts) * hours / 1000);
            }
        }
    }

    /** A write of type 01: the device takes the settings it is sent and keeps what it measures. */
    public static String written(Device d, String data) {
        StringBuilder sb = new StringBuilder(data);
        String old = d.state.get("01");
        for (int b : measured(d.type)) {
            if (2 * b + 2 <= Math.min(sb.length(), old.length())) sb.replace(2 * b, 2 * b + 2, old.substring(2 * b, 2 * b + 2));
        }
        return sb.toString();
    }

    /**
     * The weekly program read as type 03, in the short format the charts read: code 04, then per day
     * Monday..Sunday six slot codes (a quarter of an hour each, FF = none), then their temperatures
     * (t x 2): every day 00:00 18, 08:00 22, 16:00 20, 23:00 17 degrees.
     */
    public static final String WEEK_PROGRAM = "0400" + "0020405CFFFF".repeat(7) + "242C2822FFFF".repeat(7);

    /** Adds a device (mac "AA-BB-..", slave "00-00", type "00-00-00-01"), its state zero-filled. */
    public static Device add(String mac, String slave, String type, String vcode, String name) {
        Device d = new Device();
        d.mac = plain(mac);
        d.slave = plain(slave);
        d.type = plain(type);
        d.vcode = plain(vcode);
        d.name = name;
        int[] sizes = stateSizes(d.type);
        d.state.put("01", zeros(sizes[0]));
        d.state.put("02", zeros(sizes[1]));
        d.state.put("03", WEEK_PROGRAM);
        DEVICES.put(d.mac + d.slave, d);
        return d;
    }

    static String plain(String s) {
        return s.replace("-", "").toUpperCase();
    }

    static String zeros(int bytes) {
        return new String(new char[bytes * 2]).replace('\0', '0');
    }

    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = new ServerSocket(2026, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> new DeviceCloudServer().serve(s), "device-cloud-conn").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "device-cloud");
        t.setDaemon(true);
        t.start();
    }

    private String token = "00000000";
    private OutputStream out;

    /** Reads frames split by LEN and answers each. */
    void serve(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            current = this;
            while (true) {
                int len = in.readUnsignedShort();
                byte[] rest = new byte[len - 2];
                in.readFully(rest);
                handle(HexHelper.bytesToHexString(rest));
            }
        } catch (IOException e) {
            // connection closed
        }
    }

    /** rest = TOKEN(4) CRC(2) encrypted body; the key is the header token, or the fixed one. */
    void handle(String rest) throws IOException {
        String tok = rest.substring(0, 8);
        String crc = rest.substring(8, 12);
        byte[] enc = HexHelper.hexStringToBytes(rest.substring(12));
        byte[] plain = VerifyTools.tokensDecrypt(HexHelper.hexStringToBytes(tok), enc);
        if (!HexHelper.bytesToHexString(CRCTools.CRC16(plain)).equals(crc)) {
            plain = VerifyTools.specificDecrypt(enc);
        }
        String body = HexHelper.bytesToHexString(plain);
        String phone = body.substring(14, 26), cmd = body.substring(30, 32), data = body.substring(36);
        boolean initial = cmd.equals("01") || cmd.equals("03");
        if (!initial && !tok.equals(token)) {
            send(phone, cmd, "16", "");
            return;
        }
        if (initial) {
            token = String.format("%08X", RANDOM.nextInt(Integer.MAX_VALUE - 1) + 1);
        }
        if (cmd.equals("04")) {
            forward(phone, data);
        } else if (cmd.equals("21")) {
            RECEIVED.add(cmd); // the app's echo of a message push: not answered
        } else {
            RECEIVED.add(cmd);
            send(phone, cmd, "00", "");
        }
    }

    /** A forward frame: DATA holds an inner frame (VER MAC1 MAC2 SEQ TYPE CMD LABEL RW DATA). */
    void forward(String phone, String inner) throws IOException {
        String mac = inner.substring(2, 14), cmd = inner.substring(30, 32), label = inner.substring(32, 34);
        String rw = inner.substring(34, 36), data = inner.substring(36);
        String slave = cmd.equals("30") ? data.substring(0, 4) : "0000";
        String child = cmd.equals("30") ? data.substring(4, 6) : "";
        Device d = DEVICES.get(mac + slave);
        if (d != null) d.received.add(!cmd.equals("30") ? cmd : (label.equals("00") ? "fb/" : "30/" + rw.charAt(1) + "/") + child);
        if (d == null) {
            send(mac, "04", "00", inner(mac, cmd, "11", data));
        } else if (!d.online) {
            // offline: a connect is refused by the outer ack, a read or write by the inner ack
            if (cmd.equals("30")) send(mac, "04", "00", inner(mac, cmd, "10", slave + child));
            else send(mac, "04", "10", inner(mac, cmd, "10", ""));
        } else if (cmd.equals("32")) {
            send(mac, "04", "00", inner(mac, cmd, data.equals(d.type + d.vcode) ? "00" : "13", ""));
        } else if (cmd.equals("33")) {
            send(mac, "04", "00", inner(mac, cmd, "00", d.type + d.vcode));
        } else if (label.equals("00")) {
            send(mac, "04", "00", inner(mac, cmd, "00", slave + child));
        } else if (rw.equals("00")) {
            String body = child.equals("07") ? slaveList(d) : reported(d, child);
            send(mac, "04", "00", inner(mac, cmd, "00", slave + child + body));
        } else {
            count(d);
            d.state.put(child, child.equals("01") ? written(d, data.substring(6)) : data.substring(6));
            send(mac, "04", "00", inner(mac, cmd, "00", slave + child));
            if (!child.equals("03")) {
                sleep();
                send(mac, "04", "00", inner(mac, cmd, "FF", slave + child + reported(d, child)));
            }
        }
    }

    /** The device pushes its state of a type (01 or 02), as after a change at the device. */
    public static void push(Device d, String child) throws IOException {
        current.send(d.mac, "04", "00", inner(d.mac, "30", "FF", d.slave + child + reported(d, child)));
    }

    /** The cloud pushes a message (CMD 21, ack FF): DATA = message type(1) + message id(4). */
    public static void pushMessage(int type, int messageId) throws IOException {
        current.send(SERVER_MAC, "21", "FF", String.format("%02X%08X", type, messageId));
    }

    /** The device as the cloud's HTTP calls answer it (a DeviceEntity): permissions "1" own, "2" shared. */
    public static Map<String, Object> entity(Device d, String permissions) {
        Map<String, Object> e = new HashMap<>();
        e.put("mac", dashed(d.mac));
        e.put("slaveid", dashed(d.slave));
        e.put("prdtype", dashed(d.type));
        e.put("validatecode", dashed(d.vcode));
        e.put("permissions", permissions);
        e.put("equipmentid", d.mac + d.slave);
        e.put("equipmentname", d.name);
        e.put("tagid", d.tagid);
        if (d.powerRate != null) e.put("powerrate", d.powerRate);
        return e;
    }

    static String dashed(String plain) {
        return plain.replaceAll("(..)(?!$)", "$1-");
    }

    /** Slaves under a gateway: count + per slave address(2) type(4) and 8 reserved bytes. */
    static String slaveList(Device gateway) {
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (Device d : DEVICES.values()) {
            if (d.mac.equals(gateway.mac) && !d.slave.equals("0000")) {
                sb.append(d.slave).append(d.type).append(zeros(8));
                n++;
            }
        }
        return HexHelper.DecConvertHex(n) + sb;
    }

    static String inner(String mac, String cmd, String ack, String data) {
        return "02" + mac + mac + "00" + "02" + cmd + ack + "00" + data;
    }

    /** Sends one frame: LEN TOKEN CRC, then VER MAC1 MAC2(server) SEQ TYPE(02) CMD ACK RW DATA. */
    synchronized void send(String mac1, String cmd, String ack, String data) throws IOException {
        String body = "02" + mac1 + SERVER_MAC + "00" + "02" + cmd + ack + "00" + data;
        byte[] plain = HexHelper.hexStringToBytes(body);
        String frame = String.format("%04X", plain.length + 8) + token
                + HexHelper.bytesToHexString(CRCTools.CRC16(plain))
                + HexHelper.bytesToHexString(VerifyTools.tokensEncrypt(HexHelper.hexStringToBytes(token), plain));
        out.write(HexHelper.hexStringToBytes(frame));
        out.flush();
        sleep();
    }

    /** The app reads one frame per read: keep a small gap between frames. */
    static void sleep() {
        try {
            Thread.sleep(60);
        } catch (InterruptedException ignored) {
        }
    }
}
