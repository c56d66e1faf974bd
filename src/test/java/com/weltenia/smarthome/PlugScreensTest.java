/*
 * Drives the IR plug's screens starting from its row on the main screen, with each change checked
 * both on screen and in the kit's plug info (EhAirplugKit through its handle). Before each test a
 * new serial gets a LAN plug, a device-cloud entry owned by a new user, and a login; the test then
 * waits until the row shows the plug's reading. Because the plug answers with delays, every check
 * on kit state or view text goes through until, which idles the main looper in virtual time and
 * gives background threads real time too. Helpers open the detail screen, build timers through the
 * time and week dialogs, and pair remotes, so the tests read as user steps.
 */
package com.weltenia.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TimePicker;

import com.github.mikephil.charting.charts.LineChart;
import com.ixnezo.clib.CLib;
import com.ixnezo.wukit.clibinterface.ClibAirPlugInfo;
import com.ixnezo.wukit.clibinterface.ClibElecInfo;
import com.ixnezo.wukit.clibinterface.ClibPeriodTimer;
import com.ixnezo.wukit.kits.KitClibService;
import com.ixnezo.wukit.support_devs.eh_wk.EhAirplugKit;
import com.weltenia.api.device.PluginDevice;
import com.weltenia.smarthome.activity.AppointmentActivity;
import com.weltenia.smarthome.activity.CloudMatchActivity;
import com.weltenia.smarthome.activity.PluginDeviceDetailActivity;
import com.weltenia.smarthome.activity.PluginTimerEditActivity;
import com.weltenia.smarthome.activity.PluginTimerListActivity;
import com.weltenia.smarthome.activity.PowerInfoActivity;
import com.weltenia.smarthome.activity.StbControllerActivity;
import com.weltenia.smarthome.activity.StbMatchActivity;
import com.weltenia.smarthome.activity.TvControllerActivity;
import com.weltenia.smarthome.activity.TvMatchActivity;
import com.weltenia.smarthome.family.ShareFamily.ShareActivity;
import com.weltenia.smarthome.utils.Md5Util;
import com.weltenia.smarthome.utils.TimeUtils;
import com.weltenia.stubs.DeviceCloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The IR plug's screens, from its row on the main screen, over the kit and the CLib stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlugScreensTest extends DeviceScreenTestBase {
    /**
     * Static and pre-incremented per test, so each test gets a new plug serial and a new user
     * address and cannot reuse an earlier test's state.
     */
    private static long sn = 200000000000L;
    private EhAirplugKit kit;
    /**
     * The kit handle of the plug, read from the first list item once the row is filled; every kit
     * query uses it.
     */
    private int h;

    @Before
    public void plugOfTheUser() throws Exception {
        kit = (EhAirplugKit) GlobalApplication.getKit();
        // The kit service is created and started before the plug is added.
        Robolectric.buildService(KitClibService.class).create().startCommand(0, 1);
        CLib.addLanPlug(++sn, 7);
        user = "plug" + sn + "@example.org"; // the user of this plug alone
        cloud.addUser(user, Md5Util.MD5Encode("secret1")).addProperty("area1", "Berlin");
        // The regex inserts a dash after each pair of digits except the last pair, so serial
        // 200000000001 becomes "20-00-00-00-00-01".
        DeviceCloudServer.add(String.valueOf(sn).replaceAll("(..)(?!$)", "$1-"), "00-00", "00-04-00-02", "0A-0B", "Bedroom plug").owner = user;
        login();
        // The reading appears only after the plug's state has reached the main screen, so the
        // handle read next belongs to a plug that is already reporting.
        until(() -> "Indoor 28 ℃, humidity 50%".equals(text(row(), R.id.tmp)));
        h = ((PluginDevice) plugs().getAdapter().getItem(0)).handle;
    }

    /** Idles the main looper, its clock running, until the condition holds (the plug takes a second a step). */
    static void until(BooleanSupplier condition) {
        // The 30-second limit is wall-clock time, while each pass advances the looper's clock by
        // 100 ms; the 5 ms sleep lets non-looper threads make progress between checks.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    private ListView plugs() {
        return (ListView) main.findViewById(R.id.plugin_list);
    }

    private View row() {
        // Returns null while the list is empty; text passes null through, so conditions polled in
        // until stay false instead of throwing. getView builds a new row on each call, so it
        // always reflects the adapter's current data.
        return plugs().getAdapter().getCount() == 0 ? null : plugs().getAdapter().getView(0, null, plugs());
    }

    static String text(View v, int id) {
        return v == null ? null : ((android.widget.TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private ClibAirPlugInfo.WorkStat stat() {
        return kit.acGetInfo(h).air_work_stat;
    }

    private PluginDeviceDetailActivity openPlug(boolean matched) {
        if (matched) {
            // Matching is done through the kit with code id 7 and awaited, so the detail screen
            // opens as a matched plug and shows no match prompt.
            kit.acResetIrCodeId(h, 7);
            until(() -> kit.acGetInfo(h).is_match_code);
        }
        plugs().performItemClick(null, 0, 0);
        Intent open = shadowOf(main).peekNextStartedActivity();
        // The started intent must carry the same handle, or the detail screen would control
        // another plug.
        assertEquals(h, open.getIntExtra("handle", 0));
        return next(main, PluginDeviceDetailActivity.class);
    }

    @Test
    public void plugRowAsksForTheCodeMatchFirstThenTogglesPower() {
        row().findViewById(R.id.deviceToggle).performClick();
        // Toggling an unmatched plug asks about code matching rather than switching it.
        assertEquals(main.getString(R.string.cloud_match_now_or_not), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        kit.acResetIrCodeId(h, 7);
        until(() -> kit.acGetInfo(h).is_match_code);
        assertFalse(stat().onoff);
        // A fresh row is needed here, because the one clicked earlier was built before matching.
        row().findViewById(R.id.deviceToggle).performClick();
        until(() -> stat().onoff);
        assertEquals(R.mipmap.device_open, shadowOf(((ImageView) row().findViewById(R.id.deviceToggle)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void plugScreenSendsEachControlThroughTheKitAndShowsTheEventsBack() {
        PluginDeviceDetailActivity screen = openPlug(true);
        assertEquals("Bedroom plug", text(screen, R.id.title));
        // A newly matched plug shows 26 degrees, which is why one turn of the dial below gives 25.
        assertEquals("26", text(screen, R.id.degree));
        click(screen, R.id.device_on);
        click(screen, R.id.cold);
        click(screen, R.id.strong_wind);
        click(screen, R.id.shake);
        until(() -> stat().onoff && stat().mode == 1 && stat().wind == 1 && stat().wind_direct == 1);

        HeatDeviceScreenTest.turnDialDown(screen);
        until(() -> stat().temp == 25);
        // The kit is called directly, outside the screen, and the screen follows only through the
        // plug's event.
        kit.acSetTemp(h, (byte) 16); // from another phone: the plug's event shows it here
        until(() -> "16".equals(text(screen, R.id.degree)));

        click(screen, R.id.device_share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Bedroom plug", share.getStringExtra("equipName"));
    }

    @Test
    public void unmatchedPlugOffersTheCodeMatchWhichShowsItsStepsAndCode() {
        PluginDeviceDetailActivity screen = openPlug(false);
        assertEquals(screen.getString(R.string.cloud_match_now_or_not), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        CloudMatchActivity match = next(screen, CloudMatchActivity.class);
        // The match screen reports progress before the final code, and both texts are waited for
        // in order.
        until(() -> "Done 33%".equals(text(match, R.id.match_info)));
        until(() -> "Matched code 1".equals(text(match, R.id.match_info)));
        assertTrue(kit.acGetInfo(h).is_match_code);
    }

    /** Presses the positive button of the dialog shown last. */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click posted to the main looper before the caller checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickTime(int hour, int minute) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's TimePicker has the id R.id.date; the hour and minute are set on it and
        // confirmed with its own ok button rather than a positive button.
        TimePicker picker = (TimePicker) d.findViewById(R.id.date);
        picker.setHour(hour);
        picker.setMinute(minute);
        d.findViewById(R.id.ok).performClick();
    }

    /** Adds a timer from the timer list: 07:30 to 08:00 on the given days, not yet saved. */
    private PluginTimerEditActivity newTimer(PluginTimerListActivity list, int... days) {
        click(list, R.id.submit_action);
        PluginTimerEditActivity edit = next(list, PluginTimerEditActivity.class);
        click(edit, R.id.stime);
        pickTime(7, 30);
        click(edit, R.id.etime);
        pickTime(8, 0);
        click(edit, R.id.repeat);
        AlertDialog week = ShadowAlertDialog.getLatestAlertDialog();
        for (int day : days) {
            ((CompoundButton) week.findViewById(day)).setChecked(true);
        }
        week.findViewById(R.id.ok).performClick();
        return edit;
    }

    @Test
    public void timersAreAddedSwitchedAndDeletedAndAreTheAppointments() {
        PluginDeviceDetailActivity screen = openPlug(true);
        click(screen, R.id.timer_item);
        PluginTimerListActivity list = next(screen, PluginTimerListActivity.class);
        PluginTimerEditActivity edit = newTimer(list, R.id.day1, R.id.day7);
        // Day labels are joined with a trailing space after each, hence "Mon Sun ".
        assertEquals("Mon Sun ", text(edit, R.id.repeat));
        click(edit, R.id.submit_action);
        ListView timers = (ListView) list.findViewById(R.id.timer_list);
        until(() -> timers.getAdapter().getCount() == 1);
        View row = timers.getAdapter().getView(0, null, timers);
        assertEquals(Arrays.asList("07:30 on", "08:00 off", "Mon Sun "),
                Arrays.asList(text(row, R.id.stime), text(row, R.id.etime), text(row, R.id.days)));
        ClibPeriodTimer timer = (ClibPeriodTimer) kit.timerGetInfo(h).timers.get(0);
        // 07:30 to 08:00 is stored as a 30-minute duration from the start time.
        assertEquals(30, timer.duration);
        // Days are bits, with day1 as 0x01 (see the base-timer test) and day7 as 0x40, so Mon and
        // Sun give 0x41.
        assertEquals(0x41, timer.week);

        row.findViewById(R.id.deviceToggle).performClick();
        // The row's toggle enables the stored timer on the plug.
        until(() -> kit.timerGetInfo(h).timers.get(0).enable);
        // The row view passed here was built before the timer was enabled; the list opens the edit
        // screen for position 0.
        timers.performItemClick(row, 0, 0); // edits that timer: a later end, at midnight
        PluginTimerEditActivity again = next(list, PluginTimerEditActivity.class);
        assertEquals("07:30", text(again, R.id.stime));
        click(again, R.id.etime);
        pickTime(0, 0);
        click(again, R.id.submit_action);
        // An end at midnight after a 07:30 start is 16.5 hours later, stored as 990 minutes.
        until(() -> ((ClibPeriodTimer) kit.timerGetInfo(h).timers.get(0)).duration == 990);
        assertEquals("00:00 off", text(timers.getAdapter().getView(0, null, timers), R.id.etime));
        timers.performItemClick(row, 0, 0);
        assertEquals("00:00", text(next(list, PluginTimerEditActivity.class), R.id.etime));

        click(screen, R.id.ll_apponintment);
        AppointmentActivity appointments = next(screen, AppointmentActivity.class);
        ListView same = (ListView) appointments.findViewById(R.id.timer_list);
        // The appointments screen lists the same single timer as the timer list, not a separate
        // set.
        assertEquals(1, same.getAdapter().getCount());

        // The long-click listener is called directly, and the delete confirmation that follows is
        // accepted.
        timers.getOnItemLongClickListener().onItemLongClick(timers, row, 0, 0);
        confirm();
        until(() -> timers.getAdapter().getCount() == 0);
        assertTrue(kit.timerGetInfo(h).timers.isEmpty());
    }

    @Test
    public void aPlugWithoutPeriodTimersTakesABaseTimerWithItsDays() {
        PluginDeviceDetailActivity screen = openPlug(true);
        // The flag is changed on the info object the kit returns, so the edit screen sees a plug
        // without period timers.
        kit.timerGetInfo(h).is_support_period_timer = false;
        click(screen, R.id.timer_item);
        PluginTimerListActivity list = next(screen, PluginTimerListActivity.class);
        PluginTimerEditActivity edit = newTimer(list, R.id.day1);
        click(edit, R.id.submit_action);
        until(() -> kit.timerGetInfo(h).timers.size() == 1);
        assertFalse(kit.timerGetInfo(h).timers.get(0) instanceof ClibPeriodTimer);
        // Only day1 was checked, giving week 0x01 on a base timer rather than a ClibPeriodTimer.
        assertEquals(0x01, kit.timerGetInfo(h).timers.get(0).week);
    }

    @Test
    public void electricityShowsPowerTotalLastPeriodAndMonthsAndClears() {
        kit.acSetPower(h, true);
        until(() -> stat().onoff);
        ClibElecInfo elec = kit.elecGetInfo(h); // the plug's meter readings
        // Readings are in Wh: 5000 in total, 1500 since power-on, 2500 for the period, and 1200
        // for the first day.
        elec.total_elec.elec = 5000;
        elec.last_on_elec.elec = 1500;
        elec.period_elec.elec = 2500;
        elec.elec_days_info.elec_data[0] = 1200;
        PluginDeviceDetailActivity screen = openPlug(true);
        // Six minutes at 1000 W adds 100 Wh, so the total becomes 5100 Wh (shown as "5.1 kWh") and
        // the since-on reading 1600 Wh ("1.6 kWh").
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6)); // untouched, the plug reports once a minute: 100 Wh at 1000 W
        click(screen, R.id.active_power_item);
        PowerInfoActivity power = next(screen, PowerInfoActivity.class);
        assertEquals(Arrays.asList("1000.0W", "5.1 kWh", "1.6 kWh"), Arrays.asList(text(power, R.id.power_current),
                text(power, R.id.power_total), text(power, R.id.power_stage)));
        LineChart chart = (LineChart) power.findViewById(R.id.chart);
        assertEquals(Arrays.asList(new SimpleDateFormat("yyyy-MM").format(new Date())), chart.getData().getXVals());
        // The first day's 1200 Wh plus the 100 Wh just added is 1300, plotted as 13 (the reading
        // divided by 100, as checked again after clearing).
        assertEquals(13f, chart.getData().getDataSets().get(0).getYVals().get(0).getVal(), 0);

        click(power, R.id.linearlaout_stage);
        confirm();
        // After clearing, the screen should agree with the kit's current readings, whatever the
        // plug reports next, so the expected strings are built from them.
        ClibElecInfo cleared = kit.elecGetInfo(h); // shown as when the screen opens
        assertEquals(0, cleared.total_elec.elec);
        assertEquals(Arrays.asList(cleared.total_elec.elec / 1000.0 + " kWh", cleared.last_on_elec.elec / 1000.0 + " kWh"),
                Arrays.asList(text(power, R.id.power_total), text(power, R.id.power_stage)));
        assertEquals(cleared.elec_days_info.elec_data[0] / 100, chart.getData().getDataSets().get(0).getYVals().get(0).getVal(), 0);
    }

    @Test
    public void switchingOnStartsTheSincePowerOnPeriodAgain() {
        PluginDeviceDetailActivity screen = openPlug(true);
        // The first press switches on, the second switches off after an hour, and the third
        // switches on again, which starts a new since-power-on period.
        click(screen, R.id.device_on);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        click(screen, R.id.device_on);
        until(() -> !stat().onoff);
        // Taken just before the third press, so the "Since" text should format this moment.
        long on = System.currentTimeMillis();
        click(screen, R.id.device_on);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        click(screen, R.id.active_power_item);
        PowerInfoActivity power = next(screen, PowerInfoActivity.class);
        // Each hour at 1000 W adds 1 kWh: 1.0 kWh since the last switch-on and 2.0 kWh in total.
        assertEquals(Arrays.asList("Since " + TimeUtils.getTime(on, TimeUtils.DEFAULT_DATE_FORMAT), "1.0 kWh", "2.0 kWh"),
                Arrays.asList(text(power, R.id.power_stage_startime), text(power, R.id.power_stage), text(power, R.id.power_total)));
    }

    /** Pairs the remote from the plug row, then sends a key and learns the given ones on its remote screen. */
    private void pairThenUseRemote(int item, int status, Class<? extends Activity> pairing, Class<? extends Activity> remote, int... learnt) {
        assertEquals("Not matched", text(row(), status));
        row().findViewById(item).performClick();
        Activity pair = next(main, pairing);
        // Pairing finishes its screen by itself, and the row then reads "Matched".
        until(pair::isFinishing);
        assertTrue(ShadowToast.showedToast("Press ONOFF on your remote"));
        assertEquals("Matched", text(row(), status));

        row().findViewById(item).performClick();
        Activity keys = next(main, remote);
        List<Integer> events = new ArrayList<>();
        // Key events for the plug in the range 400 to 403 are collected, and event 401 is the one
        // waited for after a key press.
        kit.registerEvent(400, 403, h, (e, handle, err) -> events.add(e));
        click(keys, R.id.gw_open);
        until(() -> events.contains(401)); // the plug knows the key's code
        for (int key : learnt) {
            // Both the latest dialog and the latest toast are cleared for each key, so an earlier
            // "Key learnt" toast cannot satisfy the wait for this key.
            ShadowAlertDialog.reset();
            ShadowToast.reset();
            keys.findViewById(key).performLongClick();
            // The first item of the long-press menu starts learning the key.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            until(() -> "Key learnt".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void tvIsPairedThroughItsRecommendedKeysThenItsKeysAreSentAndLearnt() {
        pairThenUseRemote(R.id.tv_item, R.id.tv_status, TvMatchActivity.class, TvControllerActivity.class, R.id.one);
    }

    @Test
    public void setTopBoxIsPairedThenItsKeysAreSentAndLearnt() {
        // Three set-top box keys are learnt in turn, each waiting for its own toast.
        pairThenUseRemote(R.id.stb_item, R.id.stb_status, StbMatchActivity.class, StbControllerActivity.class, R.id.homepage, R.id.exit, R.id.back);
    }
}
