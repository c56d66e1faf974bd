/*
 * Tests the add-device flows from start to finish. Each test logs a new user in to the local cloud
 * and starts a LanDevice that expects the HomeNet credentials. Robolectric shadows act as the
 * phone's Wi-Fi. A background thread follows every network the app enables: it swaps the shadow
 * connection info and sends a connectivity broadcast, which is the system's part in a switch to or
 * from a device hotspot. The helpers run in a chain: guide reaches the guide screen, add or
 * addWith starts BindService and presses add with a password, and bound waits for the cloud
 * binding and the live connection.
 */
package com.weltenia.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.wukit.kits.KitClibService;
import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.service.BindService;
import com.weltenia.smarthome.activity.AddDeviceActivity;
import com.weltenia.smarthome.activity.AddDeviceBelderixActivity;
import com.weltenia.smarthome.activity.AddDeviceDetailActivity;
import com.weltenia.smarthome.activity.AddDeviceDetailAdhocActivity;
import com.weltenia.smarthome.activity.AddDeviceTypeActivity;
import com.weltenia.smarthome.activity.AddPluginActivity;
import com.weltenia.smarthome.activity.ChangeDeviceInfoActivity;
import com.weltenia.smarthome.activity.LoginActivity;
import com.weltenia.smarthome.activity.SlideMenuActivity;
import com.weltenia.smarthome.utils.Md5Util;
import com.weltenia.stubs.DeviceCloudServer;
import com.weltenia.stubs.LanDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Adding devices over Wi-Fi against the LAN device stand-in; the phone's Wi-Fi played by the shadows. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest extends AppTestBase {
    /**
     * Supplies the last byte of each test's device MAC and part of the user name. Setup raises it
     * once per test, so every test in the same process gets a new account, a new MAC and new plug
     * serials.
     */
    private static int nextMac = 0x50;
    /**
     * The account setup logs in with; bound checks that the cloud records it as the owner of the
     * added device.
     */
    protected String user;
    /**
     * Runs for the whole test and is stopped in stopDevice; tests read its ssid, password and
     * ftcAnswer fields to see what the app sent it.
     */
    protected LanDevice device;
    protected ShadowWifiManager wifi;
    /**
     * Volatile because stopDevice writes it on the test thread while the player thread reads it in
     * its loop; without it the loop might never see the change.
     */
    private volatile boolean playing = true;

    @Before
    public void homeNetworkAndLogin() throws Exception {
        // These system properties are set before the SDK or any add screen starts, so every host
        // they name is loopback on this machine.
        System.setProperty("weltenia.broadcast", "127.0.0.1");
        System.setProperty("weltenia.easylink", "127.0.0.1");
        System.setProperty("weltenia.easylink.data", "127.0.0.1");
        // Must come before login: startDeviceCloud brings the SDK to READY, which the login and
        // add screens rely on.
        startDeviceCloud();
        Context app = RuntimeEnvironment.getApplication();
        // nextMac is read here before the increment below, so the user name and the device MAC
        // carry the same number.
        user = "ada" + nextMac + "@example.org";
        // The account is stored with the MD5 hash of the password; the login screen below is given
        // the plain one.
        cloud.addUser(user, Md5Util.MD5Encode("secret1"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.login(user, "secret1");
        waitFor(login::isFinishing);
        // Empties the list of started activities, so that later lookups of the next screen only
        // see what the add flows start.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screen after login is not in this test
        }

        // With nextMac 0x50 the MAC is AC-CF-23-00-02-50, because %02X gives two upper-case hex
        // digits. The device is given the home SSID and password that the tests type, and the
        // post-increment moves the next test on to the next MAC.
        device = new LanDevice(String.format("AC-CF-23-00-02-%02X", nextMac++), "00-00-00-01", "0A-0B", "HomeNet", "homepass1").start();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi = shadowOf(wm);
        wm.setWifiEnabled(true);
        WifiConfiguration home = new WifiConfiguration();
        // Saved SSIDs keep Android's quoted form; the unsaved-network test removes this entry so
        // the app must create its own.
        home.SSID = "\"HomeNet\"";
        wm.addNetwork(home);
        // The scan lists the secured home network and the open network that the adhoc and prompt
        // tests use as the device's hotspot.
        wifi.setScanResults(Arrays.asList(ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50, 2412),
                ShadowScanResult.newInstance("2026_dev_ap", "02:00:00:00:00:02", "[ESS]", -40, 2437)));
        join("HomeNet");
        // The add form checks both the Wi-Fi connection info and the active network, so setup
        // makes both report Wi-Fi. The no-Wi-Fi test clears both.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                wifiNetwork());
        Thread player = new Thread(() -> { // the phone joins each network the app enables
            // Starts from the network enabled before the loop, so the setup state is not replayed
            // as a switch.
            Pair<Integer, Boolean> last = wifi.getLastEnabledNetwork();
            while (playing) {
                Pair<Integer, Boolean> now = wifi.getLastEnabledNetwork();
                if (now != null && now != last) {
                    last = now;
                    // Configurations hold the SSID in quotes, and join takes it plain.
                    join(wifi.getWifiConfiguration(now.first).SSID.replace("\"", ""));
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        // As a daemon, a player that is still sleeping cannot keep the JVM alive; stopDevice also
        // ends it by clearing playing.
        player.setDaemon(true);
        player.start();
    }

    @After
    public void stopDevice() {
        // The player sees this within one 50 ms sleep; the device is then stopped so the next test
        // can start its own.
        playing = false;
        device.stop();
    }

    /**
     * Builds a connected Wi-Fi NetworkInfo. The type name is written by reflection so that
     * getTypeName reports WIFI along with the type constant.
     */
    protected static NetworkInfo wifiNetwork() {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        return info;
    }

    /** The phone is on this network with address 127.0.0.1 (null: on none). */
    protected void join(String ssid) {
        // A new WifiInfo for every call; with a null ssid it keeps its defaults and has no
        // address.
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) {
            shadowOf(info).setSSID(ssid);
            try {
                // getByName with an IP literal does no lookup, so the catch only satisfies the
                // checked exception.
                shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
            } catch (java.net.UnknownHostException e) {
                throw new IllegalStateException(e);
            }
        }
        wifi.setConnectionInfo(info);
        // Receivers registered for connectivity changes re-read the state, as they would after a
        // real switch.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Plays the system's part for the UDP service the add screens start. */
    protected static void startBindService(Activity screen) {
        Intent intent;
        // Skips any other services the screen started. If BindService was never started the queue
        // runs empty, the null intent throws, and the test fails.
        do {
            intent = shadowOf(screen).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(BindService.class.getName()));
        Robolectric.buildService(BindService.class, intent).create().startCommand(0, 1);
    }

    /** Starts the Wi-Fi form in a mode (0 AP, 1 one-key) as its callers do, and adds with the password. */
    protected AddDeviceDetailActivity add(int type, String password) {
        // deviceType travels as the enum's ordinal, an int extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDeviceDetailActivity.class)
                .putExtra("type", type).putExtra("deviceType", AddDeviceDetailActivity.Add_Device_TYPE.ADD_SQUARE.ordinal());
        AddDeviceDetailActivity form = Robolectric.buildActivity(AddDeviceDetailActivity.class, intent).setup().get();
        // The form shows the network the phone is on, which setup made HomeNet.
        assertEquals("HomeNet", ((TextView) form.findViewById(R.id.ssid)).getText().toString());
        addWith(form, password);
        return form;
    }

    /** Waits as waitFor does, with the main looper's clock running (the SDK's delayed steps). */
    protected static void waitLive(BooleanSupplier condition) {
        // Each poll moves the main looper's clock 100 ms forward, so posted delayed runnables
        // become due; plain waitFor only runs what is already due.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** The form bound the device: the user's, in DeviceManager, connected; ChangeDeviceInfo opened. */
    protected SmartDevice bound(Activity form) {
        // Waits until the form starts any activity; next then fails the test if that activity is
        // not ChangeDeviceInfoActivity.
        waitLive(() -> shadowOf(form).peekNextStartedActivity() != null);
        ChangeDeviceInfoActivity info = next(form, ChangeDeviceInfoActivity.class);
        // The extra carries the MAC with dashes while LanDevice's mac is plain, so the dashes are
        // stripped before comparing.
        assertEquals(device.mac, info.getIntent().getStringExtra("mac").replace("-", ""));
        // The cloud keys devices by the MAC followed by 0000, and DeviceManager uses the same key
        // below.
        assertEquals(user, DeviceCloudServer.DEVICES.get(device.mac + "0000").owner);
        SmartDevice bound = DeviceManager.getSmartDevice(device.mac + "0000");
        // The connection comes up after the binding, so the test waits for it separately with the
        // clock running.
        waitLive(() -> bound.getStatus() == AbstractSmartDevice.DeviceStatus.CONNECTTED);
        return bound;
    }

    /** The main list's row of the device with this MAC (plain), or null. */
    protected static android.view.View listed(ListView list, String mac) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // MACs are compared with dashes removed. getView with a null convertView builds a new
            // row, so callers see the text the adapter shows now.
            if (((SmartDevice) list.getAdapter().getItem(i)).getDeviceEntity().getMac().replace("-", "").equals(mac)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    /** Types the password and adds, the add screen's UDP service running. */
    protected static void addWith(Activity form, String password) {
        // BindService must be running before add is pressed, so it is started before the password
        // is typed and the button clicked.
        startBindService(form);
        type(form, R.id.password, password);
        click(form, R.id.add_device);
    }

    /** Taps a type in the picker (from the main screen's menu) and answers the guide it opens. */
    protected static AddDeviceActivity guide(int typeView) {
        // A new main screen is built on every call. Each menu row whose item equals "Add a device"
        // is clicked; if there is none, next fails.
        SlideMenuActivity main = Robolectric.buildActivity(SlideMenuActivity.class).setup().get();
        ListView menu = (ListView) main.findViewById(R.id.menu_list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItem(i).equals("Add a device")) {
                menu.performItemClick(null, i, i);
            }
        }
        AddDeviceTypeActivity types = next(main, AddDeviceTypeActivity.class);
        click(types, typeView);
        return next(types, AddDeviceActivity.class);
    }

    @Test
    public void typeAndGuideLeadToTheTypesForm() {
        AddDeviceActivity guide = guide(R.id.rect);
        assertEquals("Square thermostat", ((TextView) guide.findViewById(R.id.title)).getText().toString());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        // Three guide pages, and one indicator dot for each.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) guide.findViewById(R.id.linearlayout_dot)).getChildCount());
        ViewGroup page = (ViewGroup) pager.getChildAt(0);
        assertTrue(page.getChildAt(0) instanceof ImageView);
        assertEquals("Power on the square thermostat.", ((TextView) page.getChildAt(1)).getText().toString());
        click(guide, R.id.button);
        AddDeviceDetailActivity form = next(guide, AddDeviceDetailActivity.class);
        // The guide always opens the form in one-key mode (type 1), and it finishes itself.
        assertEquals(1, form.getIntent().getIntExtra("type", -1));
        assertEquals("One-key setup", ((TextView) form.findViewById(R.id.title)).getText().toString());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void apModeSendsTheWifiThroughTheHotspotAndBinds() {
        // Mode 0, the AP path: the phone joins the device's hotspot, sends the home Wi-Fi, and the
        // player thread follows each switch.
        AddDeviceDetailActivity form = add(0, "homepass1");
        bound(form);
        SlideMenuActivity main = Robolectric.buildActivity(SlideMenuActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.device_list);
        // Waits for the device's row to appear in a new main screen and to show the temperature
        // the device reports.
        waitLive(() -> listed(list, device.mac) != null && "Indoor 21.5 ℃".equals(((TextView) listed(list, device.mac).findViewById(R.id.tmp)).getText().toString()));
        assertEquals("HomeNet", device.ssid);
        // WifiInfo reports the SSID in quotes; this waits until the app has switched the phone
        // back to HomeNet.
        waitLive(() -> "\"HomeNet\"".equals(((WifiManager) form.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID())); // back home
    }

    @Test
    public void apModeAddsAnUnsavedWpaHomeNetworkWithItsPassphrase() {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // With every saved network removed, the app has to add HomeNet itself on the way back.
        for (WifiConfiguration saved : wm.getConfiguredNetworks()) {
            wm.removeNetwork(saved.networkId);
        }
        bound(add(0, "homepass1"));
        // get() throws if the app saved no HomeNet entry, which fails the test.
        WifiConfiguration home = wm.getConfiguredNetworks().stream().filter(c -> "\"HomeNet\"".equals(c.SSID)).findFirst().get();
        assertTrue(home.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        // The passphrase is stored in quotes, Android's form for an ASCII WPA key.
        assertEquals("\"homepass1\"", home.preSharedKey);
    }

    @Test
    public void oneKeyModeSendsTheWifiByEasyLinkAndTheDeviceCallsBack() {
        // Set before adding; the check below reads it back from the cloud record of the new
        // device.
        GlobalApplication.PREF_MANAGER.putInt("tagid", 3); // the group the user is in
        AddDeviceDetailActivity form = add(1, "homepass1");
        bound(form);
        assertEquals(3, DeviceCloudServer.DEVICES.get(device.mac + "0000").tagid);
        assertEquals("homepass1", device.password);
        // The answer itself is the assertion message, so a failure shows what the device received.
        assertTrue(device.ftcAnswer, device.ftcAnswer.startsWith("HTTP/1.1 200 OK") && device.ftcAnswer.endsWith("{ }"));
    }

    @Test
    public void ufoFormBindsThroughAddDeviceUtil() {
        AddDeviceActivity guide = guide(R.id.ufo);
        click(guide, R.id.button);
        AddDeviceBelderixActivity ufo = next(guide, AddDeviceBelderixActivity.class);
        // The UFO form also needs BindService running and takes the same password.
        addWith(ufo, "homepass1");
        bound(ufo);
        assertTrue(ufo.isFinishing());
    }

    @Test
    public void adhocFormRefusesTheDevicesHotspotThenBinds() {
        // The phone is on the hotspot network before the adhoc form opens, so the first add is
        // refused.
        join("2026_dev_ap");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDeviceDetailAdhocActivity.class).putExtra("type", 1);
        AddDeviceDetailAdhocActivity adhoc = Robolectric.buildActivity(AddDeviceDetailAdhocActivity.class, intent).setup().get();
        addWith(adhoc, "homepass1");
        assertEquals("The phone is on the device's hotspot. Please join your home Wi-Fi first.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The device's ssid is still null, so no Wi-Fi details reached the device on the refused
        // attempt.
        assertEquals(null, device.ssid);
        join("HomeNet");
        // The same form is used again; once the phone is back on HomeNet, pressing add goes
        // through.
        click(adhoc, R.id.add_device);
        bound(adhoc);
        assertTrue(adhoc.isFinishing());
    }

    @Test
    public void plugsAreConfiguredByTheKitOneAfterTheOtherLoggedInAndAdded() throws Exception {
        // Runs KitClibService by hand, as the system would once it is started.
        Robolectric.buildService(KitClibService.class).create().startCommand(0, 1);
        // Each test gets serials 2n and 2n+1 above 300000000000, where n is nextMac after setup;
        // with n = 81 the plugs are 300000000162 and 300000000163, so no two tests share a plug.
        addPlug(300000000000L + 2 * nextMac, null);
        addPlug(300000000001L + 2 * nextMac, "falsch-99");
    }

    /** A plug waiting nearby set up through the plug form (first with a wrong password if one is given), added, listed and connected. */
    private void addPlug(long sn, String wrongPassword) throws Exception {
        // Registers a plug that waits for setup under this serial and accepts only the HomeNet
        // credentials.
        CLib.addSetupPlug(sn, 7, "HomeNet", "homepass1");
        AddDeviceActivity guide = guide(R.id.chazuo);
        click(guide, R.id.button);
        // The form is built straight from the started intent, not through next, so the controller
        // stays available to drive its lifecycle.
        ActivityController<AddPluginActivity> opened = Robolectric.buildActivity(AddPluginActivity.class, shadowOf(guide).getNextStartedActivity()).setup();
        AddPluginActivity form = opened.get();
        assertEquals("HomeNet", ((TextView) form.findViewById(R.id.ssid)).getText().toString());
        opened.pause().stop().restart().start().resume(); // back from the phone's Wi-Fi settings
        if (wrongPassword != null) { // the plug stays off the LAN; the kit gives up (its 120 s, here at once)
            type(form, R.id.password, wrongPassword);
            click(form, R.id.add_device);
            // configStart is read by reflection and becomes nonzero once the kit has started
            // configuring.
            waitLive(() -> (long) ReflectionHelpers.getStaticField(CLib.class, "configStart") != 0);
            // Gives the kit time to finish the failed attempt before the probe list is checked;
            // smart config is then stopped so the retry starts fresh.
            Thread.sleep(3000);
            assertFalse(Arrays.stream(CLib.ClGetProbeListV2()).anyMatch(d -> d.dev_sn == sn));
            GlobalApplication.getKit().stopSmartConfig();
        }
        type(form, R.id.password, "homepass1");
        click(form, R.id.add_device);
        waitLive(form::isFinishing);
        // The finished form is destroyed before the next plug runs, so two plug forms never
        // overlap.
        opened.pause().stop().destroy(); // as the system ends the finished form
        // The plug's cloud record carries this type code once it is added.
        assertEquals("00040002", DeviceCloudServer.DEVICES.get(sn + "0000").type);
        SlideMenuActivity main = Robolectric.buildActivity(SlideMenuActivity.class).setup().get();
        ListView plugs = (ListView) main.findViewById(R.id.plugin_list);
        waitLive(() -> {
            for (int i = 0; i < plugs.getAdapter().getCount(); i++) {
                // Compares identity with DeviceManager's object, so the row must belong to the
                // very device the SDK holds.
                if (plugs.getAdapter().getItem(i) == DeviceManager.getSmartDevice(sn + "0000")) {
                    TextView state = (TextView) plugs.getAdapter().getView(i, null, plugs).findViewById(R.id.tmp);
                    return "Indoor 28 ℃, humidity 50%".equals(state.getText().toString()); // logged in with the password it was given
                }
            }
            return false;
        });
    }

    @Test
    public void missingOrWrongWifiShowsThePrompt() {
        // No connection info and, below, no active network: the form finds no Wi-Fi at all.
        join(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDeviceDetailActivity.class).putExtra("type", 0);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AddDeviceDetailActivity form = Robolectric.buildActivity(AddDeviceDetailActivity.class, intent).setup().get();
        assertEquals("The phone is not on a Wi-Fi network", ((TextView) form.findViewById(R.id.ssid)).getText().toString());
        assertEquals("Connect to Wi-Fi", ((TextView) form.findViewById(R.id.guide2)).getText().toString());
        // While there is no Wi-Fi the add button does not take clicks.
        assertFalse(form.findViewById(R.id.add_device).isClickable());

        join("2026_dev_ap"); // on the device's own hotspot
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                wifiNetwork());
        // A new form is built because the form reads the network state during setup.
        form = Robolectric.buildActivity(AddDeviceDetailActivity.class, intent).setup().get();
        click(form, R.id.add_device);
        assertEquals("Please select the Wi-Fi network again", ShadowToast.getTextOfLatestToast());
    }
}
