package com.weltenia.smarthome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weltenia.api.SdkApplication;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.service.ConnectService;
import com.weltenia.smarthome.activity.LoginActivity;
import com.weltenia.smarthome.activity.NewWindDetailActivity;
import com.weltenia.smarthome.activity.PowerDeviceListActivity;
import com.weltenia.smarthome.activity.PowerSetPayloadActivity;
import com.weltenia.smarthome.activity.SlideMenuActivity;
import com.weltenia.smarthome.utils.Md5Util;
import com.weltenia.stubs.DeviceCloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/** Boiler, fresh-air and power-distribution screens over the device-cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TcpDeviceScreensTest extends AppTestBase {
    private static int nextMac = 0x60;
    private String user;
    private String mac;
    private SlideMenuActivity main;

    @Before
    public void startSdk() throws Exception {
        DeviceCloudServer.start();
        DeviceCloudServer.addRoutes(cloud);
        GlobalApplication.PREF_MANAGER.putString("ets", "127.0.0.1");
        GlobalApplication.getInstance().startSdk();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (SdkApplication.getInstance().getAppStatus() != SdkApplication.AppStatus.READY) {
            Robolectric.buildService(ConnectService.class, service).create().startCommand(0, 1);
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the service's delayed init
            waitFor(() -> SdkApplication.getInstance().getAppStatus() == SdkApplication.AppStatus.READY);
        }
        DeviceManager.getAllSmartDevices().clear();
        user = "tcp" + nextMac + "@example.org";
        mac = String.format("AC-CF-23-00-02-%02X", nextMac++);
        cloud.addUser(user, Md5Util.MD5Encode("secret1")).addProperty("area1", "Berlin");
    }

    /** A device of the user's at this test's MAC, its state 01 given as hex. */
    private DeviceCloudServer.Device device(String slave, String type, String name, String state) {
        DeviceCloudServer.Device d = DeviceCloudServer.add(mac, slave, type, "0A-0B", name);
        d.owner = user;
        if (state != null) d.state.put("01", state);
        return d;
    }

    /** Logs in, waits until the devices have answered, and opens the screen for one of them. */
    private <T extends Activity> T open(Class<T> screen, DeviceCloudServer.Device d, DeviceCloudServer.Device... others) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.login(user, "secret1");
        waitFor(login::isFinishing);
        main = next(login, SlideMenuActivity.class);
        waitFor(() -> d.received.contains("30/0/01"));
        for (DeviceCloudServer.Device o : others) waitFor(() -> o.received.contains("30/0/01"));
        com.weltenia.api.device.DeviceEntity e = DeviceManager.getSmartDevice(d.mac + d.slave).getDeviceEntity();
        Intent intent = new Intent().putExtra("mac", e.getMac()).putExtra("slaveMac", e.getSlaveid());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static int writes(DeviceCloudServer.Device d) {
        return Collections.frequency(d.received, "30/1/01");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void freshAirShowsItsAirAndTakesModeAndFanLevels() throws Exception {
        String rest = new String(new char[46]).replace('\0', '0');
        DeviceCloudServer.Device unit = device("00-00", "00-02-00-05", "Fresh air", "130911003355" + "16FB28501914" + rest);
        NewWindDetailActivity screen = open(NewWindDetailActivity.class, unit);
        assertEquals("PM2.5 50 μg/m³", text(screen, R.id.pm));
        assertEquals("中", text(screen, R.id.pm_grade));
        assertEquals(screen.getResources().getColor(R.color.yellow_newwind), ((TextView) screen.findViewById(R.id.co2_grade)).getCurrentTextColor());
        assertEquals("CO₂ 400 ppm", text(screen, R.id.co2));
        assertEquals("Outdoor -5 ℃", text(screen, R.id.outdoor_temp));
        assertEquals("Indoor humidity 40%", text(screen, R.id.indoor_humidity));
        assertEquals("Level 3", text(screen, R.id.newwind_grade_text));
        assertEquals(30, ((SeekBar) screen.findViewById(R.id.newwind)).getProgress());
        assertEquals(true, screen.findViewById(R.id.smart).isSelected() && ((CheckBox) screen.findViewById(R.id.filter)).isChecked());

        SeekBar exhaust = (SeekBar) screen.findViewById(R.id.exhaust);
        exhaust.setProgress(70);
        shadowOf(exhaust).getOnSeekBarChangeListener().onStopTrackingTouch(exhaust);
        waitFor(() -> writes(unit) == 1);
        assertEquals("77", unit.state.get("01").substring(10, 12));
        click(screen, R.id.timing);
        waitFor(() -> writes(unit) == 2);
        assertEquals("22", unit.state.get("01").substring(4, 6));

        unit.state.put("01", "130D" + unit.state.get("01").substring(4, 20) + "40" + unit.state.get("01").substring(22));
        DeviceCloudServer.push(unit, "01");
        waitFor(() -> "PM2.5 128 μg/m³".equals(text(screen, R.id.pm)));
        assertEquals("差", text(screen, R.id.pm_grade));
        assertEquals(true, screen.findViewById(R.id.timing).isSelected());
    }

    @Test
    public void distributorSwitchesItsHeatersInAndOut() {
        device("00-00", "00-00-02-01", "Gateway", null);
        DeviceCloudServer.Device dist = device("00-01", "00-00-00-03", "Distributor", "00000000000000000000000000" + "00000013880000001E003C00000000");
        DeviceCloudServer.Device heater = device("00-02", "00-00-00-01", "Hall", null);
        PowerDeviceListActivity list = open(PowerDeviceListActivity.class, dist, heater);
        ListView rows = (ListView) list.findViewById(R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        ImageView check = (ImageView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.check);
        assertEquals(R.mipmap.switch_off, shadowOf(check.getDrawable()).getCreatedFromResId());
        check.performClick();
        waitFor(() -> writes(dist) == 1);
        check = (ImageView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.check);
        assertEquals(R.mipmap.switch_on, shadowOf(check.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void overloadPowerIsCheckedAndCommitted() {
        device("00-00", "00-00-02-01", "Gateway", null);
        DeviceCloudServer.Device dist = device("00-01", "00-00-00-03", "Distributor", "00000000000000000000000000" + "00000013880000001E003C00000000");
        PowerSetPayloadActivity payload = open(PowerSetPayloadActivity.class, dist);
        assertEquals("5000", ((android.widget.TextView) payload.findViewById(R.id.payload)).getText().toString());
        type(payload, R.id.payload, "50");
        click(payload, R.id.submit_action);
        assertEquals("The overload power is 100 to 20000 W", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        type(payload, R.id.payload, "3000");
        click(payload, R.id.submit_action);
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("00000BB8", dist.state.get("01").substring(28, 36));
    }
}
