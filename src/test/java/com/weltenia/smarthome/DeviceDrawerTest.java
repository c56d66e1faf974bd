/*
 * Drives the heater detail screen's drawer entries and switches against a device held by
 * DeviceCloudServer. Each test checks what the device received, what the app shows and which
 * screens open next. Setup creates one heater with the heater test's two state blocks and logs in,
 * so the main list has read it. It then opens the detail screen, and every test works from that
 * open screen. The base helpers order the waits: commit waits for the state change and the
 * pushed-back feedback, and settled waits until the app holds no packet for the device.
 */
package com.weltenia.smarthome;

import static com.weltenia.smarthome.HeatDeviceScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.weltenia.smarthome.activity.ChangeDeviceInfoActivity;
import com.weltenia.smarthome.activity.DeviceInfoActivity;
import com.weltenia.smarthome.activity.EnergyActivity;
import com.weltenia.smarthome.activity.HeatSmartDeviceDetailActivity;
import com.weltenia.smarthome.activity.OperatingRecodeAcitivty;
import com.weltenia.smarthome.activity.SlideMenuActivity;
import com.weltenia.stubs.DeviceCloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The drawer every device screen has, and the device's own pushes, on a heater. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDrawerTest extends DeviceScreenTestBase {
    private DeviceCloudServer.Device heat;
    private HeatSmartDeviceDetailActivity screen;

    @Before
    public void heaterScreen() throws Exception {
        heat = device("00-00-00-01", "Living room");
        // The heater test's state blocks replace the zero-filled defaults, so the screen opens
        // with a real temperature and mode.
        heat.state.put("01", HeatDeviceScreenTest.HEAT_01);
        heat.state.put("02", HeatDeviceScreenTest.HEAT_02);
        // Login must come before open, because open taps the device's row in the main list that
        // login fills.
        login(heat);
        screen = open(heat, HeatSmartDeviceDetailActivity.class);
    }

    @Test
    public void lockPowerInfoEnergyRecordsAndRename() throws Exception {
        // Each commit waits for the device's feedback and settles before the next click, so the
        // two writes reach the log in a fixed order: lock, then power.
        commit(heat, screen, R.id.child_lock, 48, "01");
        commit(heat, screen, R.id.device_on_main, 28, "00");

        click(screen, R.id.device_info_item);
        assertTrue(text(next(screen, DeviceInfoActivity.class), R.id.info).contains("MAC: AC-CF-23-00-02"));
        click(screen, R.id.active_power_item);
        EnergyActivity energy = next(screen, EnergyActivity.class);
        assertEquals("Current: 0 mA", text(energy, R.id.dianliu)); // switched off: no current
        assertEquals("Voltage: 220 V", text(energy, R.id.dianya));

        click(screen, R.id.operating_recode); // the log the two switches posted, newest first
        OperatingRecodeAcitivty records = next(screen, OperatingRecodeAcitivty.class);
        ListView list = (ListView) records.findViewById(R.id.list);
        // The log loads asynchronously, so the adapter is polled until both entries arrive; item 0
        // is the later power write.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertTrue(list.getAdapter().getItem(0).toString().endsWith("Power  off"));
        assertTrue(list.getAdapter().getItem(1).toString().endsWith("Child lock  on"));
        // Opening the detail screen again builds a new instance, whose last-actions strip must
        // also fill with the two entries.
        LinearLayout lastActions = (LinearLayout) open(heat, HeatSmartDeviceDetailActivity.class).findViewById(R.id.linearlayout_text);
        waitFor(() -> lastActions.getChildCount() == 2);

        click(screen, R.id.modify_device_item);
        ChangeDeviceInfoActivity rename = next(screen, ChangeDeviceInfoActivity.class);
        assertEquals("Living room", text(rename, R.id.name));
        // The prefilled name "Living room" holds a space, so this save is refused without typing
        // anything.
        click(rename, R.id.save); // no spaces
        assertEquals("The nickname must not contain spaces", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // "Livingroomandkitchen22" is 22 ASCII characters, hence 22 bytes, one past the limit.
        type(rename, R.id.name, "Livingroomandkitchen22");
        click(rename, R.id.save); // at most 21 bytes
        assertEquals("The name is too long", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        type(rename, R.id.name, "Kitchen");
        click(rename, R.id.save);
        waitFor(rename::isFinishing);
        // The rename must reach the cloud's device record, not only the screen.
        assertEquals("Kitchen", heat.name);
        next(rename, SlideMenuActivity.class);
    }

    @Test
    public void aSwitchTheDeviceRefusesTurnsBackWithoutBeingSentAgain() {
        // While the device is offline it refuses writes, so the switch must flip back once the
        // refusal arrives.
        heat.online = false;
        CompoundButton lock = (CompoundButton) screen.findViewById(R.id.child_lock);
        click(screen, R.id.child_lock);
        waitFor(() -> heat.received.contains("30/1/01") && !lock.isChecked());
        settled(heat);
        // Exactly one "30/1/01" after settling shows the refused write was not sent again.
        assertEquals(1, heat.received.stream().filter("30/1/01"::equals).count());
    }

    @Test
    public void aPushFromTheDeviceRefreshesTheScreen() throws Exception {
        String s = heat.state.get("01");
        heat.state.put("01", s.substring(0, 30) + "1803" + s.substring(34)); // away mode at the device: 12 degrees
        DeviceCloudServer.push(heat, "01");
        waitFor(() -> "12".equals(text(screen, R.id.degree)));
        assertTrue(((RadioButton) screen.findViewById(R.id.outside)).isChecked());
        assertEquals("Away mode", text(screen, R.id.content_mode));
    }
}
