package com.weltenia.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.weltenia.smarthome.activity.HeatSmartDeviceDetailActivity;
import com.weltenia.smarthome.widget.CircleChartView;
import com.weltenia.stubs.DeviceCloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The heater and plug screen against the device-cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HeatDeviceScreenTest extends DeviceScreenTestBase {
    /** Indoor 21.5, on, set 22, comfort mode; comfort 22, saving 18, away 12, program 20. */
    static final String HEAT_01 = "2B00000000000005DC0064000000012C002C240018280A46000000";
    /** Calibration 0, upper limit 35, lower limit 5. */
    static final String HEAT_02 = "00460A0000FFFFFF00";
    private DeviceCloudServer.Device heat;

    @Before
    public void heaterOfTheUser() throws Exception {
        heat = device("00-00-00-01", "Living room");
        heat.state.put("01", HEAT_01);
        heat.state.put("02", HEAT_02);
        login(heat);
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

        int p = pushes(heat);
        click(screen, R.id.jieneng); // saving: 18 degrees, mode 01
        waitFor(() -> heat.state.get("01").substring(30, 34).equals("2401") && pushes(heat) > p);
        assertEquals("Saving mode", text(screen, R.id.content_mode));
        waitFor(() -> cloud.calls.stream().anyMatch(c -> c.startsWith("POST log/equipment/action") && c.contains("\"action\":\"3\"") && c.contains("\"data\":\"1\"")));

        int p2 = pushes(heat);
        turnDialDown(screen); // 17 degrees by hand: mode 02, no mode button checked
        waitFor(() -> heat.state.get("01").substring(30, 34).equals("2202") && pushes(heat) > p2);
        waitFor(() -> "17".equals(text(screen, R.id.degree)));
        assertEquals(-1, ((android.widget.RadioGroup) screen.findViewById(R.id.modes_group)).getCheckedRadioButtonId());

        click(screen, R.id.program); // program: its temperature and today's curve from the program data
        waitFor(() -> heat.state.get("01").substring(30, 34).equals("2804"));
        assertEquals(4, ((CircleChartView) screen.findViewById(R.id.chart)).getEntityList().size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.chartContent).getVisibility());
    }
}
