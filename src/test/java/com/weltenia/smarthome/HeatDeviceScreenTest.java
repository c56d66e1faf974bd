/*
 * Robolectric tests of the heater and plug detail screens against DeviceCloudServer, set up
 * through DeviceScreenTestBase. Before each test one heater and one plug are added with fixed 01
 * and 02 state strings, and the user logs in owning both. Tests open a screen, act through its
 * views or dialogs, then poll the server's stored state, push count or call log to see what the
 * app wrote, and check what the screen shows afterwards. The plug's 01 state differs from the
 * heater's only at hex 38-39.
 */
package com.weltenia.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.weltenia.smarthome.activity.EnergyReportActivity;
import com.weltenia.smarthome.activity.HeatSmartDeviceDetailActivity;
import com.weltenia.smarthome.activity.PlugSettingActivity;
import com.weltenia.smarthome.activity.QuickSettingsActivity;
import com.weltenia.smarthome.activity.QuickSettingsPlugActivity;
import com.weltenia.smarthome.family.ShareFamily.ShareActivity;
import com.weltenia.smarthome.widget.WheelView;
import com.weltenia.smarthome.widget.CircleChartView;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.stubs.DeviceCloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The heater and plug screen against the device-cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HeatDeviceScreenTest extends DeviceScreenTestBase {
    /** Indoor 21.5, on, set 22, comfort mode; comfort 22, saving 18, away 12, program 20. */
    static final String HEAT_01 = "2B00000000000005DC0064000000012C002C240018280A46000000";
    /** Calibration 0, upper limit 35, lower limit 5. */
    static final String HEAT_02 = "00460A0000FFFFFF00";
    /**
     * The server's records of the two devices; tests set and read their state maps keyed by data
     * field, "01" and "02".
     */
    private DeviceCloudServer.Device heat, plug;

    @Before
    public void heaterOfTheUser() throws Exception {
        heat = device("00-00-00-01", "Living room");
        heat.state.put("01", HEAT_01);
        heat.state.put("02", HEAT_02);
        plug = device("10-00-00-02", "Desk plug");
        // Only hex 38-39 are replaced; every other digit matches the heater's state.
        plug.state.put("01", HEAT_01.substring(0, 38) + "2E" + HEAT_01.substring(40)); // entertainment 23 degrees
        plug.state.put("02", HEAT_02);
        login(heat, plug);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Touches the dial left of its centre, one step below the set temperature, and lets go. */
    static void turnDialDown(Activity a) {
        View dial = a.findViewById(R.id.thermalControlView);
        int size = BitmapFactory.decodeResource(a.getResources(), R.mipmap.round_main_bg_red).getHeight();
        float x = a.getResources().getDisplayMetrics().widthPixels / 2f - size / 4f, y = size / 2f;
        dial.draw(new Canvas(Bitmap.createBitmap(size * 2, size, Bitmap.Config.ARGB_8888))); // the dial takes its centre when drawn
        long t = SystemClock.uptimeMillis();
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void modesDialAndProgramAreCommittedAndShown() throws Exception {
        HeatSmartDeviceDetailActivity screen = open(heat, HeatSmartDeviceDetailActivity.class);
        assertEquals("Living room", text(screen, R.id.title));
        assertEquals("22", text(screen, R.id.degree));
        assertEquals("Indoor 21.5 ℃", text(screen, R.id.room_template));
        assertTrue(((RadioButton) screen.findViewById(R.id.fitable)).isChecked());

        commit(heat, screen, R.id.jieneng, 30, "2401"); // saving: 18 degrees, mode 01
        assertEquals("Saving mode", text(screen, R.id.content_mode));
        // Besides the device write, the app must log action 3 with data 1 to the server.
        waitFor(() -> cloud.calls.stream().anyMatch(c -> c.startsWith("POST log/equipment/action") && c.contains("\"action\":\"3\"") && c.contains("\"data\":\"1\"")));

        // Pushes are counted before the turn, so the wait below needs a new one.
        int p2 = pushes(heat);
        turnDialDown(screen); // 17 degrees by hand: mode 02, no mode button checked
        // Hex 30-33 of the stored state must become 2202 and a new push must have been logged.
        waitFor(() -> heat.state.get("01").substring(30, 34).equals("2202") && pushes(heat) > p2);
        waitFor(() -> "17".equals(text(screen, R.id.degree)));
        assertEquals(100, DeviceManager.getSmartDevice(heat.mac + heat.slave).getPower()); // measured, not the write's FF
        assertEquals(-1, ((android.widget.RadioGroup) screen.findViewById(R.id.modes_group)).getCheckedRadioButtonId());

        commit(heat, screen, R.id.program, 30, "2804"); // program: its temperature and today's curve
        // The program curve has four entries, and its chart becomes visible.
        assertEquals(4, ((CircleChartView) screen.findViewById(R.id.chart)).getEntityList().size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.chartContent).getVisibility());
    }

    /** A device that leaves the list while its screen is open: its quick settings close with a toast. */
    @Test
    public void quickSettingsOfADeviceThatIsGoneClose() throws Exception {
        HeatSmartDeviceDetailActivity heatScreen = open(heat, HeatSmartDeviceDetailActivity.class);
        HeatSmartDeviceDetailActivity plugScreen = open(plug, HeatSmartDeviceDetailActivity.class);
        // Emptying the device list while both screens are open makes each quick-settings screen
        // finish as soon as it opens; the newest toast reads "No device".
        DeviceManager.getAllSmartDevices().clear();
        click(heatScreen, R.id.quick_item);
        assertTrue(next(heatScreen, QuickSettingsActivity.class).isFinishing());
        click(plugScreen, R.id.quick_item);
        assertTrue(next(plugScreen, QuickSettingsPlugActivity.class).isFinishing());
        assertEquals("No device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void plugSettingsPowerRateAndTheScreensTheDrawerOpens() throws Exception {
        HeatSmartDeviceDetailActivity screen = open(plug, HeatSmartDeviceDetailActivity.class);
        click(screen, R.id.quick_item); // saving, comfort and away temperatures
        QuickSettingsPlugActivity quick = next(screen, QuickSettingsPlugActivity.class);
        settled(plug);
        assertEquals("18", text(quick, R.id.tvSavingTpt));
        SeekBar comfort = (SeekBar) quick.findViewById(R.id.sbComfortable);
        comfort.setProgress(50);
        // setProgress does not end a touch, so the stop-tracking callback is called by hand; it
        // writes hex 34-35 of the plug's 01 state.
        shadowOf(comfort).getOnSeekBarChangeListener().onStopTrackingTouch(comfort);
        waitFor(() -> plug.state.get("01").substring(34, 36).equals("28")); // 20 degrees
        assertEquals("2E", plug.state.get("01").substring(38, 40)); // the entertainment temperature is sent back as the plug had it
        click(quick, R.id.layout_custom_settings);
        // The web page URL is the server's base URL with "v2/" replaced by "chart.jsp?id=",
        // followed by the plug's MAC and slave.
        assertTrue(shadowOf(quick).getNextStartedActivity().getStringExtra("url").startsWith(cloud.baseUrl().replace("v2/", "chart.jsp?id=") + plug.mac + plug.slave));

        click(screen, R.id.advanced_set); // calibration -8..8 on the wheel
        PlugSettingActivity setting = next(screen, PlugSettingActivity.class);
        settled(plug);
        click(setting, R.id.plug_contain_check);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        WheelView wheel = (WheelView) dialog.findViewById(R.id.main_wv);
        // The calibration range -8..8 gives 17 values, plus a blank row above and below.
        assertEquals(17 + 2, ((ViewGroup) wheel.getChildAt(0)).getChildCount()); // 17 values and a blank above and below
        // Index 16 is the last value, 8.
        wheel.setSeletion(16);
        assertEquals("8", wheel.getSeletedItem());
        dialog.findViewById(R.id.ok).performClick();
        // The stored 02 state must then start with 10, and the setting screen shows 8.0.
        waitFor(() -> plug.state.get("02").startsWith("10")); // 8 degrees
        assertEquals("8.0", text(setting, R.id.plug_temp_check));

        click(screen, R.id.set_extern_item); // power rate
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.name)).setText("1500");
        // The typed power rate 1500 is sent to the server, which keeps it as powerRate.
        dialog.findViewById(R.id.ok).performClick();
        waitFor(() -> "1500".equals(plug.powerRate));

        click(screen, R.id.history_power_item);
        // The energy report and share screens both get the MAC plus the slave as the device id,
        // under "equipid" and "equipmentid" respectively.
        assertEquals(plug.mac + plug.slave, next(screen, EnergyReportActivity.class).getIntent().getStringExtra("equipid"));
        click(screen, R.id.share_item);
        assertEquals(plug.mac + plug.slave, next(screen, ShareActivity.class).getIntent().getStringExtra("equipmentid"));
    }
}
