/*
 * Drives the energy screens under Robolectric against the test cloud. Each test starts from the
 * hub that openHub reaches by clicking the main menu, then follows clicks into the report chart,
 * the monthly report, the usage history and the price setting. Chart and monthly pages are checked
 * by the URL the WebView last loaded, built from host() and user id 1000, and the monthly page is
 * also fetched from the cloud to check its content. The price of 0.5 set in openHub feeds every
 * fee asserted. The cloud's JSON for the user is kept in me so that a saved price can be read
 * back.
 */
package com.weltenia.smarthome.energy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.weltenia.api.device.DispatcherDevice;
import com.weltenia.smarthome.AppTestBase;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.activity.EnergyActivity;
import com.weltenia.smarthome.activity.EnergyReportActivity;
import com.weltenia.smarthome.activity.EnergyReportMonthWebActivtiy;
import com.weltenia.smarthome.activity.EnergySettingActivity;
import com.weltenia.smarthome.activity.FamilyEnergyActivity;
import com.weltenia.smarthome.activity.HistoryRecordActivity;
import com.weltenia.smarthome.activity.SelectGroupActivity;
import com.weltenia.smarthome.activity.SlideMenuActivity;
import com.weltenia.smarthome.entity.User;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.stubs.DeviceCloudServer;
import com.weltenia.stubs.EnergyRoutes;
import com.weltenia.stubs.FamilyRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.time.format.TextStyle;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

/** The energy screens, from the main menu's "Home energy" entry, for a user (1000) whose price is 0.5. */
@RunWith(RobolectricTestRunner.class)
public class EnergyTest extends AppTestBase {

    /**
     * The family-energy hub every test starts from; one test clicks several of its buttons in
     * turn, and each click is checked against the activity it started.
     */
    private FamilyEnergyActivity hub;
    /**
     * The cloud's own JSON object for the user, not a copy: the price test reads the saved value
     * back from it after the PUT.
     */
    private JsonObject me;

    @Before
    public void openHub() {
        // The preference below and every expected URL use user id 1000, which must be the id the
        // cloud gives this user.
        me = cloud.addUser("13800000009", "x");
        me.addProperty("electriccharge", 0.5);
        // The app's current user is parsed from the same JSON, so its price starts at 0.5 without
        // passing through a login screen.
        GlobalApplication.getInstance().setUser(JsonUtil.jsonStringToObject(me.toString(), User.class));
        GlobalApplication.PREF_MANAGER.putString("userid", "1000");
        SlideMenuActivity main = Robolectric.buildActivity(SlideMenuActivity.class).setup().get();
        ListView menu = main.findViewById(R.id.menu_list);
        // Every entry labelled Home energy is clicked; there is no break, so a duplicated label
        // would start the hub twice.
        for (int i = 0; i < menu.getCount(); i++) {
            if ("Home energy".equals(menu.getItemAtPosition(i))) {
                menu.performItemClick(null, i, i);
            }
        }
        hub = next(main, FamilyEnergyActivity.class);
    }

    private static String page(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.web)).getLastLoadedUrl();
    }

    /**
     * The web pages sit at the server root, outside the API path: a base URL ending in /v2/ ends
     * in / after the replace.
     */
    private String host() {
        return cloud.baseUrl().replace("/v2/", "/");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Whether the first-use guide covers the screen once its window has the focus. */
    private static boolean guideShown(Activity a) {
        // The guide is only added once the window gains focus, so the focus change must be sent
        // before looking for it.
        a.onWindowFocusChanged(true);
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        // The guide is recognised as the topmost child of the decor view, by its simple class
        // name; any other last child counts as no guide.
        return decor.getChildAt(decor.getChildCount() - 1).getClass().getSimpleName().equals("GuideView");
    }

    @Test
    public void hubOpensReportPriceAndMonthlyReport() throws Exception {
        click(hub, R.id.energy_report);
        // With no device and no group chosen, the chart opens with an empty equipmentid, tagid 0
        // and the switchtime dimension.
        assertEquals(host() + "powerchart.jsp?userid=1000&equipmentid=&tagid=0&dimension=switchtime",
                page(next(hub, EnergyReportActivity.class)));
        click(hub, R.id.energy_setting);
        next(hub, EnergySettingActivity.class);
        click(hub, R.id.energy_report_month);
        // Locale.US keeps the digits and the yyyy-MM form independent of the test machine's
        // locale.
        String month = new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());
        // The token is the MD5 of the user id followed by the month. BigInteger(1, ...) reads the
        // digest as positive so its top bit is not a sign, and %032x prints 32 lower-case hex
        // digits, restoring leading zeros that BigInteger drops.
        String token = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(("1000" + month).getBytes())));
        assertEquals(host() + "energyreport.jsp?userid=1000&month=" + month + "&token=" + token,
                page(next(hub, EnergyReportMonthWebActivtiy.class)));
    }

    @Test
    public void reportSwitchesChartAndGroupAndShowsTheGuideOnce() {
        // One group in the cloud gives the group picker two rows, so position 1 below is Bedroom,
        // and choosing it sets tagid=1.
        FamilyRoutes.of(cloud).tags.put(1, JsonUtil.jsonStringToObject("{tagid:1,tagname:Bedroom,userid:'1000'}", JsonObject.class));
        click(hub, R.id.energy_report);
        EnergyReportActivity report = next(hub, EnergyReportActivity.class);
        assertTrue(guideShown(report));
        // The chart type comes from a popup list; entry 1 is Energy, which changes only the
        // dimension in the URL while tagid stays 0.
        click(report, R.id.type);
        ListView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
        types.performItemClick(null, 1, 1);
        assertEquals("Energy", text(report, R.id.type));
        assertTrue(page(report).endsWith("tagid=0&dimension=energy"));

        click(report, R.id.groupName);
        Intent pick = shadowOf(report).getNextStartedActivity();
        // With move false the picker only chooses a group for the report;
        // moveDeviceIntoTappedGroup shows that move true reassigns a device instead.
        assertFalse(pick.getBooleanExtra("move", true));
        // The picker is built by hand from the recorded intent, and its list fills asynchronously,
        // hence the wait for two rows.
        SelectGroupActivity groups = Robolectric.buildActivity(SelectGroupActivity.class, pick).setup().get();
        ListView list = groups.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
        list.performItemClick(null, 1, 1);
        assertTrue(groups.isFinishing());
        // The result carries no data intent, so the Bedroom name shown next is not read from it.
        shadowOf(report).receiveResult(pick, Activity.RESULT_OK, null);
        assertEquals("Bedroom", text(report, R.id.groupName));
        assertTrue(page(report).endsWith("tagid=1&dimension=energy"));

        // A second report opened from the hub covers the case where the guide has already been
        // shown.
        click(hub, R.id.energy_report);
        assertFalse(guideShown(next(hub, EnergyReportActivity.class)));

        // A single device's report: the dispatcher travels as an intent extra along with the
        // deivce_type key as spelled here, and the screen titles itself after the device and hides
        // the group picker.
        DispatcherDevice dispatcher = new DispatcherDevice(report);
        dispatcher.setCurrentStrength(500);
        dispatcher.setVoltage(220);
        dispatcher.setPower(110);
        Intent intent = new Intent(report, EnergyReportActivity.class).putExtra("userid", "1000")
                .putExtra("equipid", "9").putExtra("groupid", "").putExtra("type", "energy")
                .putExtra("deivce_type", 1).putExtra("dispatcher", dispatcher);
        EnergyReportActivity one = Robolectric.buildActivity(EnergyReportActivity.class, intent).setup().get();
        assertEquals("Dispatcher", text(one, R.id.title));
        assertEquals(View.GONE, one.findViewById(R.id.groupName).getVisibility());
        click(one, R.id.real_time_power);
        EnergyActivity power = next(one, EnergyActivity.class);
        // The current of 500 is shown with its mA unit, while voltage and power are only checked
        // as extras handed on to EnergyActivity.
        assertEquals("Current: 500 mA", text(power, R.id.dianliu));
        assertEquals(220, power.getIntent().getIntExtra("dianya", 0));
        assertEquals(110, power.getIntent().getIntExtra("power", 0));
    }

    /** A device of the user's (13800000009), at a MAC of this class. */
    private static DeviceCloudServer.Device device(String mac, String type) {
        // Ownership goes by the user's mobile, not by the id 1000.
        DeviceCloudServer.Device d = DeviceCloudServer.add(mac, "00-00", type, "0A-0B", "Device " + mac);
        d.owner = "13800000009";
        return d;
    }

    @Test
    public void monthlyReportOfLastMonthAndHistoryAreTheUseOfTheUsersDevices() throws Exception {
        DeviceCloudServer.Device heater = device("AC-CF-23-00-0E-01", "00-00-00-01");
        // Characters 18 to 21 and 28 to 29 of the state string are replaced and the rest kept, so
        // the string keeps its length.
        String s = heater.state.get("01"); // on, measuring 100 W, for the last hour
        heater.state.put("01", s.substring(0, 18) + "0064" + s.substring(22, 28) + "01" + s.substring(30));
        // Moving counted back by 3600000 ms is one hour: 100 W for 1 h gives the 0.1 kWh and, at a
        // price of 0.5, the fee 0.05 in the newest history row.
        heater.counted -= 3600000;
        YearMonth last = YearMonth.now().minusMonths(1);
        // Last month's record of 120 h and 30 kWh for a second device is what the monthly report
        // shows; it is also the older history row, with fee 30 × 0.5 = 15.00.
        EnergyRoutes.addMonth(device("AC-CF-23-00-0E-02", "10-00-00-02"), last.toString(), 120, 30);
        click(hub, R.id.energy_report_month);
        EnergyReportMonthWebActivtiy report = next(hub, EnergyReportMonthWebActivtiy.class);
        // The title names last month in full English, not the current month.
        assertTrue(text(report, R.id.title).startsWith(last.getMonth().getDisplayName(TextStyle.FULL, Locale.US)));
        try (Scanner page = new Scanner(new URL(page(report)).openStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // page as one token.
            String html = page.useDelimiter("\\A").next();
            assertTrue(html, html.contains("<h3>" + last + "</h3>") && html.contains("Energy: 30.0 kWh"));
        }

        click(report, R.id.share_to_friend);
        // Sharing opens a list dialog; item 0 is the target whose toast names WEIXIN.
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("My monthly energy report", shadowOf(board).getTitle().toString());
        shadowOf(board).clickOnItem(0);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("WEIXIN"));

        click(report, R.id.submit_action);
        HistoryRecordActivity history = next(report, HistoryRecordActivity.class);
        RecyclerView rows = history.findViewById(R.id.history_record);
        // Two rows: the current month from the heater's live reading and last month from the
        // stored record.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // Without measure and layout the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition returns null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        View newest = rows.findViewHolderForAdapterPosition(0).itemView, before = rows.findViewHolderForAdapterPosition(1).itemView;
        // Rows are ordered newest first.
        assertEquals(YearMonth.now().toString(), ((TextView) newest.findViewById(R.id.month)).getText().toString());
        assertEquals("On 1 h · 0.1 kWh · fee 0.05", ((TextView) newest.findViewById(R.id.power_total)).getText().toString());
        assertEquals("On 120 h · 30 kWh · fee 15.00", ((TextView) before.findViewById(R.id.power_total)).getText().toString());
        assertEquals(View.GONE, history.findViewById(R.id.empty_layer).getVisibility());
    }

    @Test
    public void priceIsSavedAndAnEmptyOneRefused() {
        click(hub, R.id.energy_setting);
        EnergySettingActivity setting = next(hub, EnergySettingActivity.class);
        assertEquals("0.5", text(setting, R.id.price));
        type(setting, R.id.price, "");
        click(setting, R.id.submit_action);
        // An empty price is refused before any request: the count of PUT calls below is 1, so the
        // refused attempt sent none.
        assertEquals("Please enter a value", ShadowToast.getTextOfLatestToast());
        type(setting, R.id.price, "0.8");
        click(setting, R.id.submit_action);
        waitFor(setting::isFinishing);
        // The saved price reaches both the cloud's user JSON and the app's in-memory user.
        assertEquals(0.8, me.get("electriccharge").getAsDouble(), 0);
        assertEquals(0.8, GlobalApplication.getInstance().getUser_2().getElectriccharge(), 0);
        assertEquals(1, cloud.calls.stream().filter(c -> c.startsWith("PUT user ")).count());
    }
}
