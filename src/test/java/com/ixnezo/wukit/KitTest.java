/*
 * Drives the plug kit end to end. Each test starts the kit's service and registers a listener that
 * records every callback as (event, handle, err). Tests then issue kit calls, wait for the
 * matching callback with await, and check the kit's cached state. Devices are created on the
 * library side with a new serial, logged in through addDev, then controlled. Events are consumed
 * in order, so each await only sees what followed the previous one.
 */
package com.ixnezo.wukit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixnezo.clib.CLib;
import com.ixnezo.wukit.clibinterface.ClibEhAirplugInfo;
import com.ixnezo.wukit.clibinterface.ClibPeriodTimer;
import com.ixnezo.wukit.kits.BaseKit;
import com.ixnezo.wukit.kits.KitClibService;
import com.ixnezo.wukit.kits.KitRs;
import com.ixnezo.wukit.kits.WukitEventHandler;
import com.ixnezo.wukit.support_devs.eh_wk.EhAirplugKit;
import com.ixnezo.wukit.user.KitLanDev;
import com.ixnezo.wukit.utils.KitShareData;
import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.DeviceEntity;
import com.weltenia.api.device.PluginDevice;
import com.weltenia.api.device.SmartDeviceFactory;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.utils.DevTypeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The plug kit over the CLib stand-in, started with the app; the test plays the system's start of the service. */
@RunWith(RobolectricTestRunner.class)
public class KitTest {
    /**
     * Static and pre-incremented on every use, so every device created in the process gets a
     * serial no earlier test used.
     */
    private static long sn = 100000000000L;
    /**
     * Filled by the listener and drained by await; holds the raw triples in arrival order.
     */
    private final List<int[]> events = new ArrayList<int[]>();
    private final WukitEventHandler listener = new WukitEventHandler() {
        @Override
        public void callback(int event, int handle, int err) {
            events.add(new int[]{event, handle, err});
        }
    };
    private EhAirplugKit kit;

    @Before
    public void start() {
        kit = (EhAirplugKit) GlobalApplication.getKit();
        Robolectric.buildService(KitClibService.class).create().startCommand(0, 1);
        kit.registerEvent(0, 2000000, 0, listener);
    }

    @After
    public void stop() {
        // Unregistering stops this test's listener from collecting events after the test ends.
        kit.unRegisterEvent(listener);
    }

    /** Waits for SDK event e of handle h (0: any); drops it and the events before it. Returns its err. */
    private int await(int e, int h) throws InterruptedException {
        // Up to 400 rounds. Each round advances the main looper clock by 100 ms so posted kit work
        // runs, then sleeps 5 ms of real time for work on other threads.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int j = 0; j < events.size(); j++) {
                if (events.get(j)[0] == e && (h == 0 || events.get(j)[1] == h)) {
                    int err = events.get(j)[2];
                    // Clearing through the match means a later await for the same event needs a
                    // new one. Example: [401, 3, 401] with await(3, h) leaves [401].
                    events.subList(0, j + 1).clear();
                    return err;
                }
            }
            Thread.sleep(5);
        }
        fail("no event " + e);
        return 0;
    }

    private int login(int extType) throws InterruptedException {
        // The library-side plug must exist before addDev looks up its serial.
        CLib.addLanPlug(++sn, extType);
        int h = kit.addDev(String.valueOf(sn), "<DEVICE_PASSWORD>");
        // Returns once event 3 arrives for this handle, the point at which these tests treat the
        // device as logged in.
        await(3, h);
        return h;
    }

    @Test
    public void kitStartsWithTheApp() throws InterruptedException {
        // The app's kit and the shared kit are the same object.
        assertEquals(KitShareData.kit, GlobalApplication.getKit());
        List<String> started = new ArrayList<String>();
        // Only services started through the app appear here; the buildService call in setup does
        // not. A match therefore shows the app itself started the service.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.contains(KitClibService.class.getName()));
        assertNotNull(kit.getLimitation());
        CLib.addLanPlug(++sn, 7);
        // Event 101 from any handle shows that the new LAN plug was reported.
        await(101, 0);
    }

    @Test
    public void lanScanListsPlugs() throws InterruptedException {
        int lanHandle = CLib.addLanPlug(++sn, 1).handle;
        await(101, 0);
        KitLanDev found = null;
        for (KitLanDev d : kit.getLanDevInfo()) {
            // Keeps the entry whose serial matches, since plugs from other tests are in the list
            // too. If none matches, found stays null and the next line throws.
            found = d.dev_sn == sn ? d : found;
        }
        assertEquals(lanHandle, found.handle);
        assertEquals(1, found.ext_type);
    }

    @Test
    public void addDevLogsInAndKeepsHandle() throws InterruptedException {
        int h = login(7);
        assertTrue(h > 0);
        assertEquals(sn, kit.getSn(h));
        assertEquals(BaseKit.DevType.DEV_EHWK, kit.getDevType(h));
        // fk stays null until a TV pairing completes, as the longer test below shows.
        assertNull(kit.ehacGetInfo(h).priv_rc.tv_info.fk);
        // A second addDev for the same serial returns EXIST instead of a handle.
        assertEquals(KitRs.EXIST, kit.addDev(String.valueOf(sn), "<DEVICE_PASSWORD>"));

        CLib.addLanPlug(++sn, 1);
        // A wrong password still yields a handle. The failure arrives as event 9, is then readable
        // via getLastErr, and no AC info exists for that handle.
        int bad = kit.addDev(String.valueOf(sn), "wrong");
        await(9, bad);
        assertEquals(KitRs.BAD_PASSWD, kit.getLastErr(bad));
        assertNull(kit.acGetInfo(bad));
    }

    @Test
    public void pluginDeviceLogsInThroughKit() throws InterruptedException {
        CLib.addLanPlug(++sn, 7);
        PluginDevice plug = (PluginDevice) SmartDeviceFactory.getSmartDeviceInstance(
                AbstractSmartDevice.DeviceType.PluginTypeStrong.getType(), RuntimeEnvironment.getApplication());
        DeviceEntity entity = new DeviceEntity();
        // Inserts a dash after every digit pair except the last, e.g. 100000000007 becomes
        // 10-00-00-00-00-07.
        entity.setMac(String.valueOf(sn).replaceAll("(..)(?!$)", "$1-"));
        plug.setDeviceEntity(entity);
        plug.start();
        // The plugin device exposes its kit handle, so its login event can be awaited like any
        // other.
        await(3, plug.handle);
        assertEquals(AbstractSmartDevice.DeviceStatus.CONNECTTED, plug.getStatus());
        assertEquals(DevTypeUtil.DevType.DEV_WUKONG_EH, DevTypeUtil.getInstance().getDevType(plug.handle));
    }

    @Test
    public void powerComesBackAsControlEvents() throws InterruptedException {
        int h = login(1);
        // A return of 0 only means the request was accepted; event 401 confirms the state change.
        assertEquals(0, kit.acSetPower(h, true));
        await(401, h);
        assertTrue(kit.acGetInfo(h).air_work_stat.onoff);
        assertEquals(0, kit.acSetTemp(h, (byte) 35));
        // 35 is accepted as a call but answered with 402, and the cached temperature stays at 26.
        await(402, h);
        assertEquals(26, kit.acGetInfo(h).air_work_stat.temp);
        // An unknown handle fails at once with NOT_FOUND rather than through an event.
        assertEquals(KitRs.NOT_FOUND, kit.acSetPower(9999, true));
    }

    @Test
    public void kitCallsReachLibraryAndComeBackAsEvents() throws InterruptedException {
        int h = login(7);
        kit.acSetMode(h, (byte) 1);
        kit.acSetWindGear(h, (byte) 2);
        kit.acSetChildLock(h, (byte) 1);
        kit.ledSetPower(h, 2);
        kit.smartSetPowerOnEnable(h, true);
        // Each of the five calls above is answered by its own 401, consumed in order.
        for (int i = 0; i < 5; i++) {
            await(401, h);
        }
        assertEquals(1, kit.acGetInfo(h).air_work_stat.mode);
        assertTrue(kit.smartGetInfo(h).on_enable);

        kit.elecSetPeakPrice(h, 80);
        await(401, h);
        kit.elecSetPeakTime(h, (short) 2000, (short) 60);
        await(402, h);
        // The cached counter is set by hand so the clear, answered by event 306, visibly resets it
        // to 0.
        kit.elecGetInfo(h).total_elec.elec = 5000;
        kit.elecClear(h);
        await(306, h);
        assertEquals(0, kit.elecGetInfo(h).total_elec.elec);

        ClibPeriodTimer timer = new ClibPeriodTimer();
        timer.hour = 7;
        timer.duration = 30;
        kit.timerSet(h, timer);
        await(401, h);
        // The first timer added gets id 1, which the delete then uses; deletion is answered by
        // event 4.
        assertEquals(1, kit.timerGetInfo(h).timers.get(0).id);
        kit.timerDelete(h, (byte) 1);
        await(4, h);
        assertTrue(kit.timerGetInfo(h).timers.isEmpty());

        // a stopped code match lets the next one start
        kit.acStartCodeMatch(h, 60);
        await(301, h);
        // Stopping a running match returns 0 and is answered by 312. Only after that does a second
        // start also return 0.
        assertEquals(0, kit.acStopCodeMatch(h));
        await(312, h);
        assertEquals(0, kit.acStartCodeMatch(h, 60));
        // The second match reports 302 with err 33, then 303, after which the AC counts as
        // matched.
        assertEquals(33, await(302, h));
        await(303, h);
        assertTrue(kit.acGetInfo(h).is_match_code);

        // Pairing is keyed by the TV's d_id and follows the same stop-then-restart pattern as code
        // matching.
        short tv = kit.ehacGetInfo(h).priv_rc.tv_info.d_id;
        kit.ehacStartPair(h, tv, 120);
        assertEquals(0, kit.ehacStopPair(h, tv));
        await(312, h);
        assertEquals(0, kit.ehacStartPair(h, tv, 120));
        await(307, h);
        int key = kit.ehacGetPairStat(h).recommon_key_id;
        // The recommended key is ONOFF. It is passed to pairNext and, once fk is filled, sent with
        // ehacCtrlKey.
        assertEquals(ClibEhAirplugInfo.TV_KEY_ID.ONOFF.ordinal(), key);
        kit.ehacPairNext(h, tv, (short) key, 120);
        await(303, h);
        assertNotNull(kit.ehacGetInfo(h).priv_rc.tv_info.fk);
        kit.ehacCtrlKey(h, tv, (short) key);
        await(401, h);

        short stb = kit.ehacGetInfo(h).priv_rc.stb_info.d_id;
        // Key 3 on the set-top box is answered with 402 before learning, and with 401 after the
        // learning events 308 and 311.
        kit.ehacCtrlKey(h, stb, (short) 3);
        await(402, h);
        kit.ehacStartKeyLearning(h, stb, (short) 3);
        await(308, h);
        await(311, h);
        kit.ehacCtrlKey(h, stb, (short) 3);
        await(401, h);

        kit.rename(h, "Bedroom");
        await(7, h);
        kit.modPasswd(h, "654321");
        await(5, h);
        assertTrue(kit.isSamePasswd(h, "654321"));
        // Deleting returns 0 and drops the cached AC info for the handle.
        assertEquals(0, kit.delDev(h));
        assertFalse(kit.acGetInfo(h) != null);
    }
}
