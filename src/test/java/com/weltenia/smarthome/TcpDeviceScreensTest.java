/*
 * Exercises the boiler, Roc boiler, fresh-air and power-distributor detail screens against
 * DeviceCloudServer, whose devices keep their state as hex strings keyed by "01" or "02" and log
 * the requests they receive. Each test creates its devices under the instance's MAC, logs in,
 * waits until every device has been read and listed, and opens a device's screen. It then either
 * acts on views and checks the hex written back into the device's state, or changes the state,
 * pushes it, and waits for the screen to follow. `writes` counts state-01 writes, so a test waits
 * for the write it expects before reading the state.
 */
package com.weltenia.smarthome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weltenia.api.device.DeviceManager;
import com.weltenia.smarthome.activity.BoilerDetailActivity;
import com.weltenia.smarthome.activity.LoginActivity;
import com.weltenia.smarthome.activity.NewWindDetailActivity;
import com.weltenia.smarthome.activity.PowerDeviceListActivity;
import com.weltenia.smarthome.activity.PowerDistDetailActivity;
import com.weltenia.smarthome.activity.PowerSetPayloadActivity;
import com.weltenia.smarthome.activity.PowerSettingActivity;
import com.weltenia.smarthome.activity.RocDetailActivity;
import com.weltenia.smarthome.activity.SlideMenuActivity;
import com.weltenia.smarthome.widget.WheelView;
import com.weltenia.stubs.DeviceCloudServer;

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
public class TcpDeviceScreensTest extends DeviceScreenTestBase {
    /**
     * Shared counter from which each test instance takes its MAC's last byte: the first instance
     * gets `AC-CF-23-00-09-10`, the next `...-11`, and so on.
     */
    private static int nextMac = 0x10;
    private final String mac = String.format("AC-CF-23-00-09-%02X", nextMac++);

    /** A device of the user's at this test's MAC (a gateway's slaves share it), its state 01 given as hex. */
    private DeviceCloudServer.Device device(String slave, String type, String name, String state) {
        // Every device made here gets the instance's MAC and differs only by its slave address, as
        // a gateway's devices do; the last byte of the MAC is formatted as two uppercase hex
        // digits.
        DeviceCloudServer.Device d = DeviceCloudServer.add(mac, slave, type, "0A-0B", name);
        d.owner = user;
        // Passing null leaves state 01 unset, as for the gateway and heater rows in the
        // distributor tests.
        if (state != null) d.state.put("01", state);
        return d;
    }

    /** Logs in, waits until the devices have answered and are listed, and taps the first one's row. */
    private <T extends Activity> T open(Class<T> screen, DeviceCloudServer.Device d, DeviceCloudServer.Device... others) {
        // Logs in with the fixed password "secret1" through LoginActivity and takes the main
        // screen it starts.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.login(user, "secret1");
        waitFor(login::isFinishing);
        main = next(login, SlideMenuActivity.class);
        // A device's log containing "30/0/01" is the signal that the app has asked for its state
        // 01; the named device and every extra one must have been asked before the list is used.
        waitFor(() -> d.received.contains("30/0/01"));
        for (DeviceCloudServer.Device o : others) waitFor(() -> o.received.contains("30/0/01"));
        ListView list = (ListView) main.findViewById(R.id.device_list);
        // Waits until the list shows as many rows as DeviceManager holds devices, so the row
        // tapped next exists.
        waitFor(() -> list.getAdapter().getCount() == DeviceManager.getAllSmartDevices().size());
        return open(d, screen);
    }

    private static int writes(DeviceCloudServer.Device d) {
        // Number of "30/1/01" entries in the device's log, used throughout as the count of
        // state-01 writes.
        return Collections.frequency(d.received, "30/1/01");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void freshAirShowsItsAirAndTakesModeAndFanLevels() throws Exception {
        // Forty-six '0' characters that pad the fresh-air state after its first 24 characters, 70
        // in all.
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
        // `setProgress` alone does not call `onStopTrackingTouch`, so the listener is called by
        // hand to play the end of a drag.
        exhaust.setProgress(70);
        shadowOf(exhaust).getOnSeekBarChangeListener().onStopTrackingTouch(exhaust);
        waitFor(() -> writes(unit) == 1);
        settled(unit);
        // Moving the exhaust bar to 70 must leave "77" at characters 10–12 of state 01.
        assertEquals("77", unit.state.get("01").substring(10, 12));
        click(screen, R.id.timing);
        waitFor(() -> writes(unit) == 2);
        // Tapping timing must leave "22" at characters 4–6 of state 01.
        assertEquals("22", unit.state.get("01").substring(4, 6));

        // Changes the first four characters to "130D" and characters 20–22 to "40", keeping the
        // rest, and pushes the result; the screen must then show PM2.5 128, the grade 差, and
        // timing still selected.
        unit.state.put("01", "130D" + unit.state.get("01").substring(4, 20) + "40" + unit.state.get("01").substring(22));
        DeviceCloudServer.push(unit, "01");
        waitFor(() -> "PM2.5 128 μg/m³".equals(text(screen, R.id.pm)));
        assertEquals("差", text(screen, R.id.pm_grade));
        assertEquals(true, screen.findViewById(R.id.timing).isSelected());
    }

    /** Power 1234 W (raw 12345), time-first mode, overload 5000 W, close delay 30 s, resume 60 s. */
    private static final String DIST = "000000000000000000" + "00003039" + "00" + "00001388" + "001E" + "003C" + "00000000";

    /** The boiler's state 01: fire and fault (raw code), 48 ℃ now, on, winter, set to 60 ℃. */
    private static String boilerState(String fault) {
        // Character offsets: fault at 4–6, current temperature "60" at 6–8, on "01" at 32–34,
        // season "00" at 34–36, set "78" at 36–38. Raw temperatures are twice the shown degrees:
        // 0x60 = 96 shows as 48 ℃ and 0x78 = 120 as 60 ℃.
        return "000A" + fault + "60" + new String(new char[24]).replace('\0', '0') + "010078" + new String(new char[20]).replace('\0', '0');
    }

    /** ThermalControlView's broadcast after the dial moved, as any detail screen may receive it. */
    private static void refreshBroadcast() {
        // Idling the main looper makes the receivers run before this returns, so the next step
        // sees their effect.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("smartdevice.data.change").putExtra("refresh", true));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WheelView wheelOfDialog() {
        return (WheelView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.main_wv);
    }

    /** Scrolls the open wheel by rows; what it then shows in its middle row is its selection. */
    private static void scrollWheel(int rows) {
        WheelView wheel = wheelOfDialog();
        // One idle second lets the dialog's wheel lay out and settle on its selected row before it
        // is measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // laid out, and on its selection
        // The height of the first item in the wheel's first child is taken as one row, which the
        // scroll offsets are multiplied by.
        int row = ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight();
        // The wheel must start scrolled exactly to its selection; a negative row count scrolls up
        // toward lower values.
        assertEquals(wheel.getSeletedIndex() * row, wheel.getScrollY());
        wheel.scrollTo(0, wheel.getScrollY() + rows * row);
    }

    /** The second boiler's dialog opens on its own set temperature (or the wheel's nearest end), and OK unmoved sends what it shows. */
    private static void keepsSetTemperature(Activity screen, DeviceCloudServer.Device d, String shown, String hex) {
        // Opens the setting dialog, checks which value the wheel shows, and presses OK without
        // moving it; the one write must carry the expected hex at characters 36–38.
        click(screen, R.id.setting);
        assertEquals(shown, wheelOfDialog().getSeletedItem());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
        waitFor(() -> writes(d) == 1);
        assertEquals(hex, d.state.get("01").substring(36, 38));
    }

    @Test
    public void boilerShowsItsStateAndTakesPowerTemperatureAndReset() throws Exception {
        // Fault byte "08" must be shown as "Unknown fault, code E8".
        DeviceCloudServer.Device boiler = device("00-00", "00-02-00-01", "Boiler", boilerState("08"));
        DeviceCloudServer.Device other = device("00-02-00-01", "Boiler 2");
        // Replacing "010078" with "01003C" sets 0x3C = 60, that is 30 ℃; the wheel lacks that
        // value, so its dialog opens at 36 ℃ and OK sends "48" (72).
        other.state.put("01", boilerState("00").replace("010078", "01003C")); // 30 ℃, below the wheel
        BoilerDetailActivity screen = open(BoilerDetailActivity.class, boiler, other);
        assertEquals("48℃", text(screen, R.id.tmp));
        assertEquals("60℃", text(screen, R.id.setting));
        assertEquals("Unknown fault, code E8", text(screen, R.id.exception));
        assertEquals(R.mipmap.fire_state, shadowOf(((ImageView) screen.findViewById(R.id.fire)).getDrawable()).getCreatedFromResId());
        refreshBroadcast();

        click(screen, R.id.onoff);
        waitFor(() -> writes(boiler) == 1);
        settled(boiler);
        // The on/off tap must write "00" at characters 32–34, the off state.
        assertEquals("00", boiler.state.get("01").substring(32, 34));
        click(screen, R.id.setting);
        assertEquals("60℃", wheelOfDialog().getSeletedItem());
        // Ten rows up from 60 ℃ lands on 50 ℃, written as 0x64 = 100 at characters 36–38.
        scrollWheel(-10);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
        waitFor(() -> writes(boiler) == 2);
        assertEquals("64", boiler.state.get("01").substring(36, 38));
        keepsSetTemperature(open(other, BoilerDetailActivity.class), other, "36℃", "48");
        click(screen, R.id.reset);
        // Confirming the reset dialog must write a state 02 beginning with "55".
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> boiler.state.get("02").startsWith("55"));

        // Sets fault "02" and current temperature "64" (100, that is 50 ℃) while keeping the rest
        // of the stored state, then pushes it; the screen must update both lines.
        boiler.state.put("01", boilerState("02").substring(0, 6) + "64" + boiler.state.get("01").substring(8));
        DeviceCloudServer.push(boiler, "01");
        waitFor(() -> "50℃".equals(text(screen, R.id.tmp)));
        assertEquals("Fault: Flame lost, code E2", text(screen, R.id.exception));
    }

    @Test
    public void rocBoilerTakesSeasonTemperatureAndReset() throws Exception {
        DeviceCloudServer.Device roc = device("00-00", "00-06-00-01", "Roc", boilerState("02"));
        DeviceCloudServer.Device other = device("00-06-00-01", "Roc 2");
        // 0x5A = 90 is 45 ℃, a value the wheel holds, so the second Roc's dialog opens on it and
        // OK sends "5A" unchanged.
        other.state.put("01", boilerState("00").replace("010078", "01005A"));
        RocDetailActivity screen = open(RocDetailActivity.class, roc, other);
        assertEquals("冬", text(screen, R.id.season));
        // The Roc screen has no thermal dial view at all.
        assertEquals(null, screen.findViewById(R.id.thermalControlView));
        assertEquals("Fault: Flame lost, code E2", text(screen, R.id.exception));
        refreshBroadcast();
        click(screen, R.id.season);
        waitFor(() -> writes(roc) == 1);
        settled(roc);
        // The season tap must write "01" at characters 34–36, which the screen shows as 夏.
        assertEquals("01", roc.state.get("01").substring(34, 36));
        assertEquals("夏", text(screen, R.id.season));
        click(screen, R.id.setting);
        assertEquals("60℃", wheelOfDialog().getSeletedItem());
        // Five rows up from 60 ℃ gives 55 ℃, written as 0x6E = 110 and then shown as the set
        // value.
        scrollWheel(-5);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
        waitFor(() -> writes(roc) == 2);
        assertEquals("6E", roc.state.get("01").substring(36, 38));
        waitFor(() -> "55℃".equals(text(screen, R.id.setting)));
        click(screen, R.id.reset);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> roc.state.get("02").startsWith("55"));
        click(screen, R.id.back_action);
        // The back action must finish the screen before the second Roc's screen is opened.
        assertEquals(true, screen.isFinishing());
        keepsSetTemperature(open(other, RocDetailActivity.class), other, "45℃", "5A");
    }

    @Test
    public void distributorModeAndItsHeaters() throws Exception {
        // The gateway takes slave 00-00 and has no state; the distributor and heater sit behind it
        // on slaves 00-01 and 00-02.
        device("00-00", "00-00-02-01", "Gateway", null);
        DeviceCloudServer.Device dist = device("00-01", "00-00-00-03", "Distributor", DIST);
        DeviceCloudServer.Device heater = device("00-02", "00-00-00-01", "Hall", null);
        PowerDistDetailActivity detail = open(PowerDistDetailActivity.class, dist, heater);
        assertEquals("1234", text(detail, R.id.power));
        assertEquals("Overload power 5000 W", text(detail, R.id.max_payload));
        assertEquals(R.id.power_t_first, ((RadioGroup) detail.findViewById(R.id.modes_group)).getCheckedRadioButtonId());
        assertEquals(true, ((CheckBox) detail.findViewById(R.id.device_on)).isChecked());
        click(detail, R.id.power_p_first);
        waitFor(() -> writes(dist) == 1);
        // Power-first is written as mode "01" at characters 26–28.
        assertEquals("01", dist.state.get("01").substring(26, 28));
        // A mode "02" pushed from the device side must switch the radio group to `power_s_first`.
        dist.state.put("01", dist.state.get("01").substring(0, 26) + "02" + dist.state.get("01").substring(28));
        DeviceCloudServer.push(dist, "01");
        waitFor(() -> ((RadioGroup) detail.findViewById(R.id.modes_group)).getCheckedRadioButtonId() == R.id.power_s_first);
        settled(dist);
        click(detail, R.id.device_on); // off here, then on again elsewhere in mode 01: that mode stays
        // Switching off writes "FF" into the mode characters.
        waitFor(() -> dist.state.get("01").substring(26, 28).equals("FF"));
        dist.state.put("01", dist.state.get("01").substring(0, 26) + "01" + dist.state.get("01").substring(28));
        DeviceCloudServer.push(dist, "01");
        waitFor(() -> ((RadioGroup) detail.findViewById(R.id.modes_group)).getCheckedRadioButtonId() == R.id.power_p_first);
        settled(dist);
        // After the pushed mode 01 is shown and things have settled, the stored mode must still
        // read "01".
        assertEquals("01", dist.state.get("01").substring(26, 28));

        click(detail, R.id.asso_item);
        PowerDeviceListActivity list = next(detail, PowerDeviceListActivity.class);
        settled(dist);
        ListView rows = (ListView) list.findViewById(R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        // Rows are rebuilt from the adapter each time, so the second `getView` reflects the state
        // after the tap's write.
        ImageView check = (ImageView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.check);
        assertEquals(R.mipmap.switch_off, shadowOf(check.getDrawable()).getCreatedFromResId());
        // The write count before the tap, so the wait below accepts exactly one more write.
        int before = writes(dist);
        check.performClick();
        waitFor(() -> writes(dist) == before + 1);
        check = (ImageView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.check);
        assertEquals(R.mipmap.switch_on, shadowOf(check.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void distributorSettingsAreCommitted() {
        device("00-00", "00-00-02-01", "Gateway", null);
        DeviceCloudServer.Device dist = device("00-01", "00-00-00-03", "Distributor", DIST);
        PowerDistDetailActivity detail = open(PowerDistDetailActivity.class, dist);
        click(detail, R.id.more_setting_item);
        PowerSettingActivity setting = next(detail, PowerSettingActivity.class);
        settled(dist);
        // Close delay "001E" (30) is shown as "30s".
        assertEquals("30s", text(setting, R.id.close_delay));
        click(setting, R.id.resume_item);
        // Selecting wheel row 2 must write resume "000F" (15) at characters 40–44 and show "15s".
        wheelOfDialog().setSeletion(2);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
        waitFor(() -> writes(dist) == 1);
        assertEquals("000F", dist.state.get("01").substring(40, 44));
        assertEquals("15s", text(setting, R.id.resume_delay));
        click(setting, R.id.power_item);
        PowerSetPayloadActivity payload = next(setting, PowerSetPayloadActivity.class);
        settled(dist);
        assertEquals("5000", text(payload, R.id.payload));
        // Both 50 and 99999999999 fall outside 100–20000 W (the latter does not even fit an int),
        // and each must raise the same range alert.
        type(payload, R.id.payload, "50");
        click(payload, R.id.submit_action);
        assertEquals("The overload power is 100 to 20000 W", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        type(payload, R.id.payload, "99999999999");
        click(payload, R.id.submit_action);
        assertEquals("The overload power is 100 to 20000 W", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        type(payload, R.id.payload, "3000");
        click(payload, R.id.submit_action);
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        // 3000 is written as the eight hex characters "00000BB8" at 28–36, where the overload was
        // "00001388".
        assertEquals("00000BB8", dist.state.get("01").substring(28, 36));
    }
}
