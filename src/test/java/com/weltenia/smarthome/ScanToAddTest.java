/*
 * Tests adding devices by scanning a code. Each test registers a device in DeviceCloudServer,
 * opens an add screen from the main screen's menu and feeds it a generated QR picture as if the
 * user had picked it from the gallery. Binding is confirmed by the device's `owner` becoming the
 * logged-in user, and refusals by a toast or an alert dialog while the screen stays open. NATIVE
 * graphics mode gives Bitmap real pixels, which `scan` needs so that the saved PNG holds a
 * decodable code.
 */
package com.weltenia.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.weltenia.smarthome.activity.AddDeviceActivity;
import com.weltenia.smarthome.activity.AddDeviceTypeActivity;
import com.weltenia.smarthome.activity.AddGateWayActivity;
import com.weltenia.smarthome.activity.ScanToAddFailedDeviceActivity;
import com.weltenia.smarthome.activity.SlideMenuActivity;
import com.weltenia.smarthome.entity.User;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.stubs.AddDeviceRoutes;
import com.weltenia.stubs.DeviceCloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Devices added by scanning a code (the scanner stand-in decodes a picture of it). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanToAddTest extends AppTestBase {
    /**
     * The account address, made unique by the nanosecond clock so tests never share a user in the
     * cloud's records.
     */
    private String user;
    /**
     * The main screen every menu navigation starts from; `loggedIn` builds it before each test.
     */
    private SlideMenuActivity main;

    @Before
    public void loggedIn() {
        // A new address for every test, built from `System.nanoTime()`, so each test starts with
        // its own account.
        user = "kim" + System.nanoTime() + "@example.org";
        JsonObject u = cloud.addUser(user, "x");
        // Installs the cloud's user record as the app's current user and stores its `userid`, so
        // the main screen opens already logged in.
        GlobalApplication.getInstance().setUser(JsonUtil.jsonStringToObject(u.toString(), User.class));
        GlobalApplication.PREF_MANAGER.putString("userid", u.get("userid").getAsString());
        main = Robolectric.buildActivity(SlideMenuActivity.class).setup().get();
    }

    /** The screen the main screen's menu entry of this label opens. */
    private <T extends Activity> T menu(String label, Class<T> screen) {
        ListView menu = (ListView) main.findViewById(R.id.menu_list);
        // Walks every menu row and clicks each one whose item equals the label, then returns the
        // screen that the click started from the main screen.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItem(i).equals(label)) {
                menu.performItemClick(null, i, i);
            }
        }
        return next(main, screen);
    }

    /** Answers the scanner's picture request with a picture of a QR code holding the text. */
    private static void scan(Activity scanner, String text) throws Exception {
        // Encodes the text as a 200×200 QR matrix and copies it pixel by pixel into a bitmap,
        // black for set modules and white otherwise.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // The picture has to exist as a PNG file, because the scanner receives only its file URI.
        File picture = File.createTempFile("code", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(scanner, R.id.pick_picture);
        // The scanner asked for a picture with a for-result start; answering that same intent with
        // RESULT_OK and the file URI plays the gallery's reply.
        Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void gatewaysCodeIsScannedAndTheGatewayBound() throws Exception {
        DeviceCloudServer.Device gateway = DeviceCloudServer.add("02-30-1D-A1-B2-C3", "00-00", "00-00-02-01", "0A-0B", "Gateway");
        AddDeviceTypeActivity types = menu("Add a device", AddDeviceTypeActivity.class);
        click(types, R.id.hezi);
        AddDeviceActivity guide = next(types, AddDeviceActivity.class);
        click(guide, R.id.button);
        // The first tap on the guide's button must request the camera permission before any
        // scanner opens.
        assertEquals(Manifest.permission.CAMERA, shadowOf(guide).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer permission requests by itself, so the grant is recorded and
        // then delivered to the guide by hand with request code 1010.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        guide.onRequestPermissionsResult(1010, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        AddGateWayActivity scanner = next(guide, AddGateWayActivity.class);
        // The scanned text matches the last three bytes of the gateway's MAC `02-30-1D-A1-B2-C3`.
        scan(scanner, "A1B2C3");
        waitFor(scanner::isFinishing);
        assertEquals(user, gateway.owner);
    }

    @Test
    public void failedDevicesSerialGivesTheMacToBind() throws Exception {
        DeviceCloudServer.Device device = DeviceCloudServer.add("AC-CF-23-00-03-01", "00-00", "00-00-00-01", "0A-0B", "Hall");
        // SERIALS maps a scanned serial number to the MAC the screen is expected to bind.
        AddDeviceRoutes.SERIALS.put("SN202600000301", "AC-CF-23-00-03-01");
        ScanToAddFailedDeviceActivity scanner = menu("Add a failed device", ScanToAddFailedDeviceActivity.class);
        // "SN2026" is shorter than the mapped serials and is refused with a toast, leaving the
        // scanner open for another try.
        scan(scanner, "SN2026");
        assertEquals("Not a valid serial number", ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());
        // This serial resolves to MAC `...-03-02`, which has no device in DeviceCloudServer, so
        // binding is refused with a dialog and no "Device added" toast.
        AddDeviceRoutes.SERIALS.put("SN202600000302", "AC-CF-23-00-03-02"); // a device the device cloud doesn't know
        scan(scanner, "SN202600000302");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null); // the refused binding
        assertFalse(ShadowToast.showedToast("Device added"));
        scan(scanner, "SN202600000301");
        waitFor(scanner::isFinishing);
        assertEquals(user, device.owner);
        // The bound device must also reach the main screen's device list under its name.
        waitFor(() -> deviceNames(main).contains("Hall"));
    }
}
