/*
 * Checks that tapping each kind of device in the main list opens the matching detail screen with
 * its MAC and slave MAC. It also checks that the air-conditioner screens write mode, wind and
 * temperature changes into the device's cloud state. Setup registers one device per type code and
 * logs them all in; state builds the hex state strings some of them start with. The device, login,
 * tap, open and commit helpers come from DeviceScreenTestBase.
 */
package com.weltenia.smarthome;

import static com.weltenia.smarthome.HeatDeviceScreenTest.turnDialDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.weltenia.smarthome.activity.AirKingSmartDeviceDetailActivity;
import com.weltenia.smarthome.activity.AirMediaSmartDeviceDetailActivity;
import com.weltenia.smarthome.activity.AirOSDSmartDeviceDetailActivity;
import com.weltenia.smarthome.activity.AirSmartDeviceDetailActivity;
import com.weltenia.smarthome.activity.HeatSmartDeviceDetailActivity;
import com.weltenia.smarthome.widget.CircleChartView;
import com.weltenia.stubs.DeviceCloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The air-conditioner screens, and which screen a tap on each device class opens. */
@RunWith(RobolectricTestRunner.class)
public class AirDeviceScreenTest extends DeviceScreenTestBase {
    private DeviceCloudServer.Device heat, plug, air, king, media, osd, osdTz;

    /** A zero-filled state of that many bytes with the given bytes set, e.g. set(157, 150, "02"). */
    static String state(int bytes, Object... at) {
        // Two hex characters per byte. For example, state(27, 16, "01") is 54 characters long with
        // characters 32 and 33 set to 01.
        StringBuilder s = new StringBuilder("00".repeat(bytes));
        // at is read in pairs of Integer index and two-character String; an odd length throws
        // ArrayIndexOutOfBoundsException and other types throw ClassCastException.
        for (int i = 0; i < at.length; i += 2) s.replace((int) at[i] * 2, (int) at[i] * 2 + 2, (String) at[i + 1]);
        return s.toString();
    }

    @Before
    public void devicesOfEachClass() throws Exception {
        heat = device("00-00-00-01", "Heater");
        plug = device("10-00-00-02", "Plug");
        air = device("00-00-01-01", "Air");
        air.state.put("01", state(27, 16, "01", 17, "30", 18, "02", 19, "02")); // on, 24 degrees, hot, mid speed
        king = device("00-07-01-01", "King");
        media = device("00-07-00-01", "Media");
        // The same four values as air's, at bytes 148 to 151 of a 157-byte state.
        media.state.put("01", state(157, 148, "01", 149, "30", 150, "02", 151, "02"));
        osd = device("00-08-00-01", "Osd");
        osdTz = device("00-08-00-02", "OsdTz");
        login(heat, plug, air, king, media, osd, osdTz);
    }

    @Test
    public void tappingADeviceOpensItsScreenByClass() {
        Object[][] screens = {{heat, HeatSmartDeviceDetailActivity.class}, {plug, HeatSmartDeviceDetailActivity.class},
                {air, AirSmartDeviceDetailActivity.class}, {king, AirKingSmartDeviceDetailActivity.class},
                {media, AirMediaSmartDeviceDetailActivity.class}, {osd, AirOSDSmartDeviceDetailActivity.class}};
        for (Object[] s : screens) {
            DeviceCloudServer.Device d = (DeviceCloudServer.Device) s[0];
            Intent intent = tap(d);
            assertEquals(((Class<?>) s[1]).getName(), intent.getComponent().getClassName());
            // The intent carries the MAC and slave MAC with dashes; stripped and joined, they must
            // equal the cloud device's mac + slave.
            assertEquals(d.mac + d.slave, (intent.getStringExtra("mac") + intent.getStringExtra("slaveMac")).replace("-", ""));
        }
        // Cleared so that the null check below only sees what the osdTz tap started.
        shadowOf(main).clearNextStartedActivities();
        tap(osdTz); // no screen takes an AirOsdTzDevice (the AirOsd screen's cast would fail)
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    static boolean checked(Activity a, int id) {
        return ((RadioButton) a.findViewById(id)).isChecked();
    }

    @Test
    public void modeSpeedWindAndTemperatureAreCommitted() throws Exception {
        AirSmartDeviceDetailActivity airScreen = open(air, AirSmartDeviceDetailActivity.class);
        assertTrue(checked(airScreen, R.id.hot) && checked(airScreen, R.id.mid_wind));
        // The offsets here are character positions, twice the byte index: 36 and 38 are bytes 18
        // and 19, which setup filled with the mode and the speed.
        commit(air, airScreen, R.id.cold, 36, "01");
        commit(air, airScreen, R.id.strong_wind, 38, "03");
        commit(air, airScreen, R.id.order, 40, "03"); // follow the program: its curve
        assertEquals(View.VISIBLE, airScreen.findViewById(R.id.chartContent).getVisibility());
        assertEquals(4, ((CircleChartView) airScreen.findViewById(R.id.chart)).getEntityList().size());
        click(airScreen, R.id.program_item);
        assertTrue(shadowOf(airScreen).getNextStartedActivity().getStringExtra("url").contains("chart.jsp?id=" + air.mac + air.slave));

        AirMediaSmartDeviceDetailActivity mediaScreen = open(media, AirMediaSmartDeviceDetailActivity.class);
        assertTrue(checked(mediaScreen, R.id.hot) && checked(mediaScreen, R.id.mid_wind));
        commit(media, mediaScreen, R.id.auto, 300, "03");
        commit(media, mediaScreen, R.id.weak_wind, 302, "01");
        turnDialDown(mediaScreen); // 23 degrees
        // Characters 298 and 299 are byte 149, which setup filled with the same value air has at
        // byte 17. The wait lasts until the dial change is written there.
        waitFor(() -> media.state.get("01").substring(298, 300).equals("2E"));

        AirKingSmartDeviceDetailActivity kingScreen = open(king, AirKingSmartDeviceDetailActivity.class);
        // Offsets 34, 36 and 38 are bytes 17, 18 and 19 of the King device's state.
        commit(king, kingScreen, R.id.wet, 34, "07");
        commit(king, kingScreen, R.id.strong_wind, 36, "05");
        commit(king, kingScreen, R.id.smooth_wind, 38, "01");

        AirOSDSmartDeviceDetailActivity osdScreen = open(osd, AirOSDSmartDeviceDetailActivity.class);
        commit(osd, osdScreen, R.id.cold, 182, "01");
    }
}
