package com.weltenia.smarthome;

import static com.weltenia.smarthome.AccountScreensTest.chooseItem;
import static com.weltenia.smarthome.AccountScreensTest.confirm;
import static com.weltenia.smarthome.AccountScreensTest.menu;
import static com.weltenia.smarthome.AccountScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.TwoStatePreference;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.weltenia.smarthome.activity.AboutActivity;
import com.weltenia.smarthome.activity.AgreemeetActivity;
import com.weltenia.smarthome.activity.DebuggerActivity;
import com.weltenia.smarthome.activity.LoginActivity;
import com.weltenia.smarthome.activity.MessageSetActivity;
import com.weltenia.smarthome.activity.QrCodeActivity;
import com.weltenia.smarthome.activity.ScanCodeActivity;
import com.weltenia.smarthome.activity.SettingActivity;
import com.weltenia.smarthome.activity.SlideMenuActivity;
import com.weltenia.smarthome.activity.SwitchCityActivity;
import com.weltenia.smarthome.activity.WebViewActivity;
import com.weltenia.smarthome.entity.User;
import com.weltenia.smarthome.utils.BitmapUtil;
import com.weltenia.smarthome.utils.JsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreensTest extends AppTestBase {

    private JsonObject user;
    private SlideMenuActivity main;

    @Before
    public void loggedIn() {
        user = cloud.addUser("eve@example.org", "x");
        GlobalApplication.getInstance().setUser(JsonUtil.jsonStringToObject(user.toString(), User.class));
        // The token "t-eve" is what the web page test expects to see sent in the request header.
        GlobalApplication.getInstance().setToken("t-eve");
        GlobalApplication.PREF_MANAGER.putString("userid", user.get("userid").getAsString());
        GlobalApplication.PREF_MANAGER.putString("username", "eve@example.org");
        main = Robolectric.buildActivity(SlideMenuActivity.class).setup().get();
    }

    /**
     * Builds the screen from the intent that `menu` returns for the label, rather than following a
     * started activity.
     */
    private <T extends Activity> T open(String label, Class<T> screen) {
        return Robolectric.buildActivity(screen, menu(main, label)).setup().get();
    }

    /**
     * Each call takes the next queued intent, so repeated calls see successive launches; with
     * nothing queued, the call on `getComponent` fails. Explicit intents become their short class
     * name, such as ".activity.AboutActivity", and implicit ones become action plus data, such as
     * "android.intent.action.DIAL tel:400-123".
     */
    private static String started(Activity a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction() + " " + intent.getData();
    }

    @Test
    public void settingsShareOpensScreensAndLogsOut() {
        SettingActivity settings = open("Settings", SettingActivity.class);
        click(settings, R.id.share_to_friend);
        // Share is a dialog list of three targets; choosing position 1 is expected to toast a
        // message beginning with "WEIXIN_CIRCLE".
        assertEquals("Share", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        chooseItem(1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("WEIXIN_CIRCLE"));
        click(settings, R.id.message_text);
        assertEquals(".activity.MessageSetActivity", started(settings));
        click(settings, R.id.soft_text);
        assertEquals(".activity.AboutActivity", started(settings));
        // Logging out needs the confirmation dialog accepted. It closes the main screen, opens
        // login, and empties the stored userid.
        click(settings, R.id.exit_text);
        confirm();
        assertTrue(main.isFinishing());
        next(settings, LoginActivity.class);
        // The default "?" tells an emptied value apart from a missing key: the userid must be
        // stored as the empty string, not removed.
        assertEquals("", GlobalApplication.PREF_MANAGER.getString("userid", "?"));
    }

    @Test
    public void messageSettingsLoadAndSave() {
        // Gson reads this lenient JSON with single-quoted values. noDisturb '1' turns the
        // quiet-hours switch on, and family '0' turns the family switch off.
        JsonObject config = JsonUtil.jsonStringToObject("{systemMessage:'1',family:'0',equipmentShare:'1',"
                + "noDisturb:'1',beginTime:'23:00',endTime:'06:30'}", JsonObject.class);
        user.add("messageConfig", config);
        SettingActivity settings = open("Settings", SettingActivity.class);
        click(settings, R.id.message_text);
        MessageSetActivity messages = next(settings, MessageSetActivity.class);
        // The end-time summary showing "06:30" marks that the configuration has finished loading;
        // switches checked earlier could still show their defaults.
        waitFor(() -> "06:30".equals(String.valueOf(messages.findPreference("autoRun_end").getSummary())));
        assertFalse(((TwoStatePreference) messages.findPreference("autoRun_family")).isChecked());
        assertTrue(((TwoStatePreference) messages.findPreference("autoRun_stop")).isChecked());
        ((TwoStatePreference) messages.findPreference("autoRun_share")).setChecked(false);
        // Unchecking one switch saves the whole configuration. The other fields, including the
        // quiet-hours start, must come back unchanged.
        waitFor(() -> "0".equals(config.get("equipmentShare").getAsString()));
        assertEquals("23:00", config.get("beginTime").getAsString());
        assertEquals("0", config.get("family").getAsString());
    }

    @Test
    public void messageSettingsSaveWithNoQuietHoursSet() {
        JsonObject config = JsonUtil.jsonStringToObject("{systemMessage:'1',family:'0',equipmentShare:'1',noDisturb:'0'}",
                JsonObject.class);
        user.add("messageConfig", config);
        SettingActivity settings = open("Settings", SettingActivity.class);
        click(settings, R.id.message_text);
        MessageSetActivity messages = next(settings, MessageSetActivity.class);
        // Without times in the configuration, there is no summary to wait on, so the family switch
        // turning off is used as the sign that loading finished.
        waitFor(() -> !((TwoStatePreference) messages.findPreference("autoRun_family")).isChecked());
        ((TwoStatePreference) messages.findPreference("autoRun_share")).setChecked(false);
        waitFor(() -> "0".equals(config.get("equipmentShare").getAsString()));
        // A save with quiet hours off and no times loaded must not add a beginTime key.
        assertFalse(config.has("beginTime"));
    }

    @Test
    public void aboutShowsVersionContactsUpdateAndTurnsOnDeveloperMode() {
        RuntimeEnvironment.getApplication().getSharedPreferences("pf", Context.MODE_PRIVATE).edit()
                .putString("website", "www.weltenia-home.example").putString("telephone", "400-123").commit();
        SettingActivity settings = open("Settings", SettingActivity.class);
        click(settings, R.id.soft_text);
        AboutActivity about = next(settings, AboutActivity.class);
        assertEquals("1.0", text(about, R.id.version));
        click(about, R.id.website);
        assertEquals("android.intent.action.VIEW http://www.weltenia-home.example", started(about));
        click(about, R.id.phone);
        assertEquals("android.intent.action.DIAL tel:400-123", started(about));
        click(about, R.id.useragreen_tv);
        next(about, AgreemeetActivity.class);
        click(about, R.id.about);
        WebViewActivity page = next(about, WebViewActivity.class);
        assertEquals("About", text(page, R.id.title));

        click(about, R.id.version_item);
        assertEquals("This is the latest version", ShadowToast.getTextOfLatestToast());
        // A stored versionCode of 5 is taken as newer than the running app, so the same tap now
        // offers an update instead of the "latest version" toast.
        GlobalApplication.PREF_MANAGER.putInt("versionCode", 5);
        click(about, R.id.version_item);
        assertEquals("A new version is available: 5", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        assertEquals("android.intent.action.VIEW http://www.home-service.example/app.apk", started(about));

        // Developer mode needs five taps on the version text: after four the flag is still false,
        // and the fifth turns it on.
        for (int i = 0; i < 4; i++) {
            click(about, R.id.version);
        }
        assertFalse(GlobalApplication.PREF_MANAGER.getBoolean("developer", false));
        click(about, R.id.version);
        assertEquals("You are a developer now", ShadowToast.getTextOfLatestToast());

        // A new main screen is built because the "Developer server" entry is expected only in a
        // menu made after developer mode is on.
        SlideMenuActivity again = Robolectric.buildActivity(SlideMenuActivity.class).setup().get();
        DebuggerActivity debugger = Robolectric.buildActivity(DebuggerActivity.class, menu(again, "Developer server")).setup().get();
        // The field starts with `Config.TCP_SERVER_IP`; the submitted address is stored under
        // "ets".
        assertEquals(com.weltenia.api.config.Config.TCP_SERVER_IP, text(debugger, R.id.text));
        type(debugger, R.id.text, "127.0.0.1");
        click(debugger, R.id.submit_action);
        assertEquals("127.0.0.1", GlobalApplication.PREF_MANAGER.getString("ets", ""));
    }

    @Test
    public void webPageSendsTheTokenToItsOwnHostOnly() {
        Intent intent = new Intent().putExtra("title", "Help").putExtra("url", "http://help.example/a.html");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.web);
        assertEquals("http://help.example/a.html", shadowOf(web).getLastLoadedUrl());
        // The token goes as a "token" header on the first load and again when a link stays on the
        // same host.
        assertEquals("t-eve", shadowOf(web).getLastAdditionalHttpHeaders().get("token"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://help.example/b.html");
        assertEquals("t-eve", shadowOf(web).getLastAdditionalHttpHeaders().get("token"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/");
        assertEquals("http://other.example/", shadowOf(web).getLastLoadedUrl());
        // A link to another host still loads, but with no token header; the shadow may report this
        // as either null or an empty map.
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders() == null || shadowOf(web).getLastAdditionalHttpHeaders().isEmpty());
    }

    @Test
    public void switchCityAnswersThePickedCity() {
        SwitchCityActivity city = open("Switch city", SwitchCityActivity.class);
        click(city, R.id.maunal_city);
        // Tapping the chosen-city text before picking an area only toasts and does not return.
        assertEquals("Please choose your area", ShadowToast.getTextOfLatestToast());
        click(city, R.id.select_city);
        // Each choice opens the next list dialog, and the chosen names are joined without a
        // separator into "ZhejiangHangzhou".
        chooseItem(2);
        chooseItem(0);
        chooseItem(1);
        assertEquals("ZhejiangHangzhou", text(city, R.id.maunal_city));
        click(city, R.id.maunal_city);
        assertTrue(city.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
        // The picked city goes back both as the "city" extra of an OK result and in the "city"
        // preference.
        assertEquals("Hangzhou", shadowOf(city).getResultIntent().getStringExtra("city"));
        assertEquals("Hangzhou", GlobalApplication.PREF_MANAGER.getString("city", ""));
    }

    /**
     * Like `scan` in `ScanToAddTest`, but it also checks that the pick button asks for content
     * with `ACTION_GET_CONTENT`.
     */
    private static void scanPicture(ScanCodeActivity scan, File picture) {
        click(scan, R.id.pick_picture);
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void myCodeIsSavedAndScanningAnotherCodeAddsThatUser() throws Exception {
        cloud.addUser("zoe@example.org", "y");
        // Saving the QR picture needs mounted external storage; afterwards the "smarthome" folder
        // must hold exactly one file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        QrCodeActivity qr = open("My QR code", QrCodeActivity.class);
        assertNotNull(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.code)).getDrawable()).getBitmap());
        click(qr, R.id.save);
        assertEquals("Picture saved", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "smarthome").listFiles();
        assertEquals(1, saved.length);

        click(qr, R.id.scan);
        ScanCodeActivity scan = next(qr, ScanCodeActivity.class);
        // Scanning the user's own saved code is refused with a toast, and the scanner stays open
        // for the second picture.
        scanPicture(scan, saved[0]);
        assertEquals("You cannot add yourself", ShadowToast.getTextOfLatestToast());

        File other = File.createTempFile("zoe", ".png");
        try (FileOutputStream out = new FileOutputStream(other)) {
            // The code text is the other account's email followed by a comma and one more field,
            // drawn by the app's own `BitmapUtil` at size 300.
            BitmapUtil.createQRCode("zoe@example.org,2026", 300).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        scanPicture(scan, other);
        waitFor(scan::isFinishing);
        assertEquals("Family member added", ShadowToast.getTextOfLatestToast());
        assertTrue(cloud.calls.stream().anyMatch(c -> c.startsWith("POST user/friends ") && c.contains("zoe@example.org")));
    }
}
