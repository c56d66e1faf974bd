/*
 * Logs a fresh user in through the login screen and checks the main list's rows for two of that
 * user's devices. One is an online heater with an edited state block, the other an offline bedroom
 * device. Rows are rebuilt from the adapter on every lookup, and asserts poll with waitFor until
 * the asynchronous reads land. The toggle test writes power off through the row, then feeds a
 * device push back and watches the row refresh.
 */
package com.weltenia.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weltenia.api.SdkApplication;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.smarthome.activity.LoginActivity;
import com.weltenia.smarthome.activity.SlideMenuActivity;
import com.weltenia.smarthome.utils.Md5Util;
import com.weltenia.stubs.DeviceCloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The user's devices on the main screen, live over the device-cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest extends AppTestBase {
    /**
     * Static, so every test in the process gets new MAC suffixes and user names. The
     * post-increment means the name uses the next value: from 0x40 the heater's MAC ends in 40 but
     * its name is "Living room 65".
     */
    private static int nextMac = 0x40;
    private DeviceCloudServer.Device heat;
    private SlideMenuActivity main;

    @Before
    public void startSdkAndLogIn() throws Exception {
        startDeviceCloud();
        DeviceManager.getAllSmartDevices().clear(); // devices of earlier tests in this process
        String user = "eve" + nextMac + "@example.org";
        cloud.addUser(user, Md5Util.MD5Encode("secret1")).addProperty("area1", "Berlin");
        heat = DeviceCloudServer.add(String.format("AC-CF-23-00-01-%02X", nextMac++), "00-00", "00-00-00-01", "0A-0B", "Living room " + nextMac);
        heat.owner = user;
        String t1 = heat.state.get("01"); // indoor 21.5, on, set 22, lock
        // Sets characters 0-1, 28-31 and 48-49 of state 01 and keeps the other characters as they
        // were.
        heat.state.put("01", "2B" + t1.substring(2, 28) + "01" + "2C" + t1.substring(32, 48) + "01" + t1.substring(50));
        DeviceCloudServer.Device bedroom = DeviceCloudServer.add(String.format("AC-CF-23-00-01-%02X", nextMac++), "00-00", "00-00-00-01", "0A-0B", "Bedroom " + nextMac);
        bedroom.owner = user;
        bedroom.online = false;

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.login(user, "secret1");
        waitFor(login::isFinishing);
        main = next(login, SlideMenuActivity.class);
        // After login the SDK and the app must share one token.
        assertEquals(SdkApplication.getInstance().getToken(), GlobalApplication.getInstance().getToken());
        // Setup returns only after both rows show their first state, so every test starts from a
        // filled list.
        waitFor(() -> "Indoor 21.5 ℃".equals(text(row(heat.name), R.id.tmp)));
        waitFor(() -> "Offline".equals(text(row(bedroom.name), R.id.status_tv)));
    }

    /** The row the list shows for the device of that name. */
    private View row(String name) {
        ListView list = (ListView) main.findViewById(R.id.device_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new row, so its texts reflect the
            // adapter's current data.
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(text(row, R.id.device_name))) {
                return row;
            }
        }
        // Null when no row has that name yet; text then yields null, so waitFor conditions keep
        // polling instead of throwing.
        return null;
    }

    private static String text(View row, int id) {
        // A hidden field counts as no text, so a waited-for string matches only once the field is
        // both filled and visible.
        return row == null || row.findViewById(id).getVisibility() != View.VISIBLE ? null
                : ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheUsersDevicesLiveAndOffline() {
        assertTrue(DeviceCloudServer.RECEIVED.containsAll(java.util.Arrays.asList("01", "00", "02")));
        assertEquals(View.VISIBLE, row(heat.name).findViewById(R.id.lock).getVisibility());
        assertEquals(main.getResources().getColor(R.color.common_yellow), ((TextView) row(heat.name).findViewById(R.id.tmp)).getCurrentTextColor());
    }

    @Test
    public void powerToggleAndDevicePushUpdateTheList() throws Exception {
        row(heat.name).findViewById(R.id.deviceToggle).performClick();
        waitFor(() -> heat.received.contains("fb/01"));
        // The toggle writes offset 28, the same field setup set to "01".
        assertEquals("00", heat.state.get("01").substring(28, 30));
        waitFor(() -> ((TextView) row(heat.name).findViewById(R.id.tmp)).getCurrentTextColor() == main.getResources().getColor(R.color.gray_de));

        // Only the first two characters change, so the power-off value at 28-29 from the toggle
        // stays.
        heat.state.put("01", "30" + heat.state.get("01").substring(2)); // the room warms up to 24
        DeviceCloudServer.push(heat, "01");
        // A second "fb/01" shows the app read back the pushed state before the row is checked.
        waitFor(() -> Collections.frequency(heat.received, "fb/01") == 2);
        waitFor(() -> "Indoor 24.0 ℃".equals(text(row(heat.name), R.id.tmp)));
    }
}
