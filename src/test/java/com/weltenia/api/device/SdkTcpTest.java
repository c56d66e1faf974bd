/*
 * Robolectric tests that drive the device SDK over real TCP against DeviceCloudServer listening on
 * 127.0.0.1. The first test in the process starts the server, SdkApplication and ConnectService
 * and waits for READY; later tests reuse that connection and only clear the device and packet
 * caches. Each test creates devices through device(), which registers one MAC with both the server
 * and DeviceManager, then polls with waitFor until the server has logged the expected frames or
 * the device reports the expected state. After every test, waitFor checks that each cached packet
 * has been answered.
 */
package com.weltenia.api.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.weltenia.api.SdkApplication;
import com.weltenia.api.config.Config;
import com.weltenia.api.config.Constants;
import com.weltenia.api.data.PacketManager;
import com.weltenia.api.service.ConnectService;
import com.weltenia.api.util.Callback;
import com.weltenia.stubs.DeviceCloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The SDK over TCP against the device-cloud stand-in, started as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class SdkTcpTest {
    /**
     * Static, so MACs stay unique across tests while the server keeps earlier devices: the first
     * device gets AC-CF-23-00-00-10, the next ...-11.
     */
    private static int nextMac = 0x10;
    private Context app;

    @Before
    public void startSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceManager.getAllSmartDevices().clear(); // devices of earlier tests in this process, and what they queued
        PacketManager.getAllCachedPacket().clear();
        // Startup happens once per process; an SDK already READY from an earlier test skips this
        // block.
        if (SdkApplication.getInstance().getAppStatus() != SdkApplication.AppStatus.READY) {
            DeviceCloudServer.start();
            // Set before the application and the service are started, so they connect to the local
            // server.
            Config.TCP_SERVER_IP = "127.0.0.1";
            SdkApplication.getInstance(app);
            Robolectric.buildService(ConnectService.class, new Intent(app, ConnectService.class)).create().startCommand(0, 1);
            // The real sleep lets the socket threads run; idleFor then moves Robolectric's clock
            // on 5 seconds, so the delayed tasks queued on the main looper run without waiting.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5)); // its delayed init
            waitFor(() -> SdkApplication.getInstance().getAppStatus() == SdkApplication.AppStatus.READY);
        }
        SdkApplication.getInstance(app);
    }

    @After
    public void answered() throws Exception {
        waitFor(() -> PacketManager.getAllCachedPacket().isEmpty()); // no answer arrives once this test's app is gone
    }

    /**
     * Polls up to 200 times, 50 ms apart, about 10 seconds, then asserts once more, so a condition
     * that turns true on the final check still passes and one that never does fails with "timed
     * out".
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) Thread.sleep(50);
        assertTrue("timed out", condition.call());
    }

    /** A device known to the stand-in, built by the factory and started as the device list does. */
    SmartDevice device(String type, DeviceCloudServer.Device[] cloud) {
        String mac = String.format("AC-CF-23-00-00-%02X", nextMac++);
        cloud[0] = DeviceCloudServer.add(mac, "00-00", type, "0A-0B-0C-0D", "dev " + type);
        // The factory key is the type without dashes, for example 00000001 for 00-00-00-01.
        SmartDevice dev = SmartDeviceFactory.getSmartDeviceInstance(type.replace("-", ""), app);
        dev.setDeviceEntity(type, mac, "0A-0B-0C-0D", "00-00");
        // The DeviceManager key is the MAC without dashes followed by the slave 0000, for example
        // ACCF230000100000.
        DeviceManager.putBaseDevice(mac.replace("-", "") + "0000", dev);
        return dev;
    }

    @Test
    public void initRegistersAndKeepsHeartbeat() throws Exception {
        // Passes once the server's log holds all three commands, in any order.
        waitFor(() -> DeviceCloudServer.RECEIVED.containsAll(java.util.Arrays.asList("01", "00", "02")));
        assertTrue(!Constants.APP_TOKEN.equals("00000000"));
        assertEquals(DeviceCloudServer.SERVER_MAC, Config.SERVER_MAC);
    }

    @Test
    public void connectReadsState_writePushesBackAndBroadcasts() throws Exception {
        DeviceCloudServer.Device[] cloud = new DeviceCloudServer.Device[1];
        HeatDevice heat = (HeatDevice) device("00-00-00-01", cloud);
        String t1 = cloud[0].state.get("01");
        // Rewrites the server's stored 01 state before the device first reads it: hex 0-1 and
        // 28-31 are replaced and every other digit is kept, so the parsed values asserted below
        // come from these bytes.
        cloud[0].state.put("01", "2B" + t1.substring(2, 28) + "00" + "2A" + t1.substring(32));
        heat.start();
        // Connected only counts once the server has also logged the read of 02, "30/0/02".
        waitFor(() -> cloud[0].received.contains("30/0/02") && heat.getStatus() == AbstractSmartDevice.DeviceStatus.CONNECTTED);
        assertEquals(21.5f, heat.getInnerTpt(), 0f);
        assertEquals(21f, heat.getTptSetting(), 0f);
        assertTrue(!heat.getPowerOn());

        List<Intent> changes = new ArrayList<>();
        // Registered on the application so it catches the SDK's data-change broadcast, wherever it
        // is sent from.
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                changes.add(i);
            }
        }, new IntentFilter(Config.BROADCAST_SMARTDEVICE_DATA_CHANGE));
        // The server logs the write as "fb/01", and hex 28-29 of its stored state become 01.
        heat.changeStatusOn(true);
        waitFor(() -> cloud[0].received.contains("fb/01"));
        assertEquals("01", cloud[0].state.get("01").substring(28, 30));
        // Broadcast delivery is queued on the main looper; idle() runs it before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, changes.size());
        assertEquals(cloud[0].mac, changes.get(0).getStringExtra("mac"));
        assertTrue(heat.getPowerOn());

        List<Object> program = new ArrayList<>();
        // The null callback means the write is confirmed only by polling the server's stored 03
        // state.
        heat.program("0811223344", null);
        waitFor(() -> cloud[0].state.get("03").equals("0811223344"));
        heat.getDeviceProgramData(new Callback() {
            public void onSuccess(Object data) { program.add(data); }
            public void onFail(Object data) { }
        });
        waitFor(() -> !program.isEmpty());
        assertEquals("0811223344", heat.getProgramData());
    }

    @Test
    public void offlineDeviceIsMarkedOffline() throws Exception {
        DeviceCloudServer.Device[] cloud = new DeviceCloudServer.Device[1];
        SmartDevice dev = device("00-00-00-01", cloud);
        cloud[0].online = false;
        dev.start();
        waitFor(() -> dev.getStatus() == AbstractSmartDevice.DeviceStatus.OFFLINE);
    }

    @Test
    public void invalidTokenIsRenewed() throws Exception {
        // Lets the pending packet under key "2" be answered first, so the count of "03" requests
        // starts from a settled state.
        waitFor(() -> !PacketManager.getAllCachedPacket().containsKey("2"));
        int retokens = java.util.Collections.frequency(DeviceCloudServer.RECEIVED, "03");
        // The server rejects this token, so the next heartbeat must trigger a new "03" request,
        // which is counted against retokens.
        Constants.APP_TOKEN = "12345678";
        SdkApplication.getInstance().heartBeat();
        waitFor(() -> java.util.Collections.frequency(DeviceCloudServer.RECEIVED, "03") > retokens);
        waitFor(() -> !Constants.APP_TOKEN.equals("00000000") && !Constants.APP_TOKEN.equals("12345678"));
        SdkApplication.getInstance().heartBeat(); // replaces the beat queued with the stale token
        waitFor(() -> !PacketManager.getAllCachedPacket().containsKey("2"));
    }

    /** A heater or plug whose state was never read builds a frame as wide as a read one, in hex. */
    @Test
    public void unreadHeaterAndPlugBuildWholeFrames() {
        // Both are built directly and never started, so their state has never been read.
        for (SmartDevice dev : new SmartDevice[]{new HeatDevice(app), new PlugDevice(app)}) {
            String frame = dev.getDataFieldTypeOne(), settings = dev.getDataFieldTypeTwo();
            // 54 hex digits are 27 bytes and 18 hex digits are 9 bytes.
            assertTrue(frame, frame.matches("[0-9A-Fa-f]{54}"));
            assertTrue(settings, settings.matches("[0-9A-Fa-f]{18}"));
        }
    }

    /** Every class the factory builds: connect, read 01/02, write 01 and the pushed state parse back alike. */
    @Test
    public void everyDeviceClassRoundTrips() throws Exception {
        String[] types = {"00-00-00-01", "10-00-00-02", "00-00-01-01", "00-07-01-01", "00-07-00-01", "00-08-00-01",
                "00-08-00-02", "00-02-00-01", "00-06-00-01", "00-02-00-05", "00-00-00-03", "00-00-00-05", "00-00-02-01"};
        for (String type : types) {
            DeviceCloudServer.Device[] cloud = new DeviceCloudServer.Device[1];
            SmartDevice dev = device(type, cloud);
            dev.start();
            // Devices with mData2Permission also read 02, so the last read to wait for is
            // "30/0/02"; the others finish with "30/0/01".
            String last = dev.mData2Permission ? "30/0/02" : "30/0/01";
            waitFor(() -> dev instanceof MultiSmartDevice ? dev.getStatus() == AbstractSmartDevice.DeviceStatus.CONNECTTED
                    : cloud[0].received.contains(last) && dev.getStatus() == AbstractSmartDevice.DeviceStatus.CONNECTTED);
            // Multi-channel devices are only checked to connect.
            if (dev instanceof MultiSmartDevice) continue;
            waitFor(() -> { // the read's reply parsed: the state can be written back as hex
                try {
                    // Throws until the read's reply has been parsed, which counts as not ready
                    // yet.
                    return dev.getDataFieldTypeOne().matches("[0-9A-Fa-f]+");
                } catch (RuntimeException e) {
                    return false;
                }
            });
            dev.commit(null);
            waitFor(() -> cloud[0].received.contains("fb/01"));
            // The type is the assertion message, so a failure names the device class.
            assertEquals(type, cloud[0].state.get("01"), DeviceCloudServer.written(cloud[0], dev.getDataFieldTypeOne())); // its measured bytes kept
        }
    }
}
