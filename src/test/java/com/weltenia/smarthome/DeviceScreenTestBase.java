/*
 * Shared setup for device screen tests. It gives each test a new cloud user and registers devices
 * to that user. Its login waits until every device has been read into the main list, and its
 * helpers open a device's screen from that list. Waiting polls the device's received log and the
 * SDK's packet cache, so the calls must go in order: startSdk, device, login, then open or commit.
 * The main activity that login stores is what tap and open work on.
 */
package com.weltenia.smarthome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.weltenia.api.data.PacketManager;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.smarthome.activity.LoginActivity;
import com.weltenia.smarthome.activity.SlideMenuActivity;
import com.weltenia.smarthome.utils.Md5Util;
import com.weltenia.stubs.DeviceCloudServer;

import org.junit.Before;
import org.robolectric.Robolectric;


/** The SDK started against the device-cloud stand-in, a new user with the devices a test adds. */
public abstract class DeviceScreenTestBase extends AppTestBase {
    /**
     * Static, so users and MAC suffixes keep changing over the tests of one process. The user name
     * takes the value before that test's devices increment it, for example dev128 for the first
     * test.
     */
    private static int nextMac = 0x80;
    protected String user;
    protected SlideMenuActivity main;

    @Before
    public void startSdk() throws Exception {
        startDeviceCloud();
        // Otherwise devices left in the SDK's static registry by earlier tests would show in the
        // list.
        DeviceManager.getAllSmartDevices().clear();
        user = "dev" + nextMac + "@example.org";
        cloud.addUser(user, Md5Util.MD5Encode("secret1")).addProperty("area1", "Berlin");
    }

    /** A device of the user: type "00-00-00-01" etc., state 01 and 02 zero-filled. */
    protected DeviceCloudServer.Device device(String type, String name) {
        DeviceCloudServer.Device d = DeviceCloudServer.add(String.format("AC-CF-23-00-02-%02X", nextMac++), "00-00", type, "0A-0B", name);
        d.owner = user;
        return d;
    }

    /** Logs in and waits until the main list holds the devices, each read (01 and 02). */
    protected void login(DeviceCloudServer.Device... devices) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.login(user, "secret1");
        waitFor(login::isFinishing);
        main = next(login, SlideMenuActivity.class);
        for (DeviceCloudServer.Device d : devices) {
            // Per device, waits for both its 02 read to reach the device and its row to appear in
            // the list.
            waitFor(() -> d.received.contains("30/0/02") && position(d) >= 0);
        }
        waitFor(() -> PacketManager.getAllCachedPacket().isEmpty()); // every read answered
        // Once the cache is empty, a short sleep and a main-looper idle let answers already queued
        // update the UI before the test looks.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int position(DeviceCloudServer.Device d) {
        ListView list = (ListView) main.findViewById(R.id.device_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compares by identity, so the adapter item must be the same object the SDK registered
            // under MAC plus slave.
            if (DeviceManager.getSmartDevice(d.mac + d.slave) == list.getAdapter().getItem(i)) return i;
        }
        // -1 when the device is not listed, which keeps login's wait polling.
        return -1;
    }

    /** Taps the device's row in the main list; returns the intent of the screen it started. */
    protected Intent tap(DeviceCloudServer.Device d) {
        ListView list = (ListView) main.findViewById(R.id.device_list);
        // The row's position is passed as both the position and the id.
        list.performItemClick(null, position(d), position(d));
        // peek leaves the intent in Robolectric's started-activity queue.
        return shadowOf(main).peekNextStartedActivity();
    }

    /** Taps the device's row, starts the screen it opened and waits until the device answered what it sent. */
    protected <T extends Activity> T open(DeviceCloudServer.Device d, Class<T> screen) {
        tap(d);
        T opened = next(main, screen);
        // Settling here means the reads the new screen sent are answered before the test clicks
        // anything.
        settled(d);
        return opened;
    }

    /** How many pushes of its state the app has taken back from the device (its "fb/" feedbacks). */
    protected static int pushes(DeviceCloudServer.Device d) {
        // Counts every received entry that starts with "fb/", whatever state number follows.
        return (int) d.received.stream().filter(r -> r.startsWith("fb/")).count();
    }

    /**
     * Waits until the app holds no packet for the device: a write put while an earlier packet of
     * its kind awaits the device's answer takes that packet's place and goes with its answer.
     */
    protected static void settled(DeviceCloudServer.Device d) {
        waitFor(() -> PacketManager.getAllCachedPacket().keySet().stream().noneMatch(k -> k.startsWith(d.mac)));
    }

    /** Clicks, then waits until the device's state 01 holds the hex at that offset and the app took back its push, and that was answered. */
    protected static void commit(DeviceCloudServer.Device d, Activity a, int id, int at, String hex) {
        int p = pushes(d);
        click(a, id);
        // startsWith(hex, at) compares from that character offset, so at 48 with "01" it checks
        // characters 48-49. The push count must also exceed its value from before the click.
        waitFor(() -> d.state.get("01").startsWith(hex, at) && pushes(d) > p);
        settled(d);
    }
}
