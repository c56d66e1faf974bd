/*
 * Gives every app test a new local CloudServer plus helpers for waiting, moving to the next screen
 * and driving views. Before each test it clears the static device and packet caches that survive
 * between tests in one process. After each test it waits until only push packets remain queued,
 * then stops the server. startDeviceCloud adds the device cloud and brings the SDK to READY for
 * tests that need devices.
 */
package com.weltenia.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weltenia.api.SdkApplication;
import com.weltenia.api.config.Constants;
import com.weltenia.api.data.PacketManager;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.service.ConnectService;
import com.weltenia.stubs.CloudServer;
import com.weltenia.stubs.DeviceCloudServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the cloud stand-in for each test and points the app at it (setting weltenia.api). */
public abstract class AppTestBase {

    protected CloudServer cloud;

    @Before
    public void startCloud() throws Exception {
        // Both caches are static, so without this a test would see devices and pending packets
        // left by an earlier one.
        DeviceManager.getAllSmartDevices().clear(); // devices of earlier tests in this process, and what they queued
        PacketManager.getAllCachedPacket().clear();
        cloud = new CloudServer().start();
        // Set after start, so the base URL includes the port the server actually bound.
        System.setProperty("weltenia.api", cloud.baseUrl());
    }

    @After
    public void stopCloud() {
        try {
            // Only waits while the SDK is READY. The finally block stops the server even when the
            // wait times out and fails.
            if (SdkApplication.getInstance().getAppStatus() == SdkApplication.AppStatus.READY) {
                // no answer arrives once this test's app is gone (the echo of a message push gets none)
                waitFor(() -> PacketManager.getAllCachedPacket().values().stream().allMatch(p -> p.getCmd() == Constants.Command.CmdPush.getCmd()));
            }
        } finally {
            cloud.stop();
        }
    }

    /**
     * Starts the device-cloud stand-in, points the SDK at it (preference ets) and starts the SDK as
     * GlobalApplication does; the service it starts runs here once, until the SDK is READY.
     */
    protected void startDeviceCloud() throws Exception {
        DeviceCloudServer.start();
        GlobalApplication.PREF_MANAGER.putString("ets", "127.0.0.1");
        GlobalApplication.getInstance().startSdk();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The assertion fails the test if startSdk did not start ConnectService first.
        assertEquals(ConnectService.class.getName(), service.getComponent().getClassName());
        // The SDK may already be READY from an earlier test in this JVM; in that case the service
        // is not run a second time.
        if (SdkApplication.getInstance().getAppStatus() != SdkApplication.AppStatus.READY) {
            Robolectric.buildService(ConnectService.class, service).create().startCommand(0, 1);
            // Gives the service's own threads time to start before the main looper's clock is
            // moved forward.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the service's delayed init
            waitFor(() -> SdkApplication.getInstance().getAppStatus() == SdkApplication.AppStatus.READY);
        }
    }

    /** Idles the main looper until the condition holds, as the app's network replies arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        // A 30-second limit in real time. idle() only runs tasks already due and never moves the
        // clock, and the 20 ms sleep lets background threads deliver their replies.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Starts the screen the given activity started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A null intent also fails here, and the message then shows null.
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " but got " + intent);
        }
        // The new screen is built from the started intent and runs create through resume.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The device names the main screen's list shows, sorted. */
    protected static List<String> deviceNames(Activity main) {
        ListView list = (ListView) main.findViewById(R.id.device_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built with a null convertView, and the names are sorted so the list's own
            // order does not matter.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.device_name)).getText().toString());
        }
        Collections.sort(names);
        return names;
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        // Idles afterwards so the work the click posted to the main thread has run before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
