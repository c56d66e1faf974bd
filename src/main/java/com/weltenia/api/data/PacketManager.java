/*
 * Keeps one process-wide, thread-safe cache of retained packets, keyed by device and command, or
 * by command alone for a fixed set of commands. putTcpPacket replaces any earlier packet under the
 * same key, removeTcpPacket drops one by key, and getAllCachedPacket hands out the shared map
 * itself.
 */
package com.weltenia.api.data;

import com.weltenia.api.config.Constants;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PacketManager {
    protected static final Map<String, RetainPacket> mRetainPackets = new ConcurrentHashMap<>();

    public static void feedback() {
    }

    /**
     * Logs the request and removes the entry only when the key is present; an unknown key is just
     * logged.
     */
    public static void removeTcpPacket(String cmd) {
        System.out.println("手动清理缓存命令" + cmd);
        if (mRetainPackets.containsKey(cmd)) {
            System.out.println("delete " + cmd);
            mRetainPackets.remove(cmd);
        }
    }

    public static void putTcpPacket(String mac, RetainPacket packet) {
        // Dashes are stripped from the MAC and both command values are appended as text, e.g.
        // "AA-BB-CC" with commands 3 and 1 gives "AABBCC31"; a null mac throws
        // NullPointerException here.
        String key = mac.replaceAll("-", "") + packet.getCmd() + packet.getSecondCmd();

        // these commands are cached by command only, regardless of device
        if (packet.getCmd() == Constants.Command.CmdInit.getCmd() ||
                packet.getCmd() == Constants.Command.CmdReg.getCmd() ||
                packet.getCmd() == Constants.Command.CmdReToken.getCmd() ||
                packet.getCmd() == Constants.Command.CmdBeat.getCmd() ||
                packet.getCmd() == Constants.Command.CmdDataAddDeviceAp.getCmd() ||
                packet.getCmd() == Constants.Command.CmdGetDeviceCode.getCmd()) {

            // The key is the command number as text, e.g. command 7 gives "7", so each such
            // command holds one entry.
            key = packet.getCmd() + "";
        }

        if (mRetainPackets.containsKey(key)) {
            mRetainPackets.remove(key);
        }

        mRetainPackets.put(key, packet);
    }

    public static Map<String, RetainPacket> getAllCachedPacket() {
        // Callers get the live map, not a copy, so any change they make alters the shared cache.
        return mRetainPackets;
    }
}
