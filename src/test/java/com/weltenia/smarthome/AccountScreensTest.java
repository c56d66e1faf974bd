/*
 * Robolectric tests of the account screens against the cloud server from AppTestBase: editing the
 * profile, changing the password and managing saved accounts. Before each test a user is added to
 * the server, made the current user in GlobalApplication and written to preferences the way login
 * leaves them, and the main SlideMenuActivity is built. Helpers act as a user would: tapping a
 * menu row by its label, choosing an item in the newest alert dialog or confirming it. Assertions
 * check both what the screens show and what the server recorded in its user JSON, its call log,
 * its upload list and its stored passwords.
 */
package com.weltenia.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.weltenia.smarthome.activity.AccountMgrActivity;
import com.weltenia.smarthome.activity.LoginActivity;
import com.weltenia.smarthome.activity.ModifyStringActivity;
import com.weltenia.smarthome.activity.ModifyUserPwdActivity;
import com.weltenia.smarthome.activity.SlideMenuActivity;
import com.weltenia.smarthome.activity.UserActivity;
import com.weltenia.smarthome.entity.Account;
import com.weltenia.smarthome.entity.User;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.utils.Md5Util;
import com.weltenia.stubs.DeviceCloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends AppTestBase {

    /**
     * The server's own JSON record of this user; tests read it to see what the app sent, such as
     * nickname, area3 and picurl.
     */
    private JsonObject user;
    private SlideMenuActivity main;

    /** Logged in as eve (password Secret7) on the main screen, as LoginActivity leaves it. */
    @Before
    public void loggedIn() {
        user = cloud.addUser("eve@example.org", Md5Util.MD5Encode("Secret7"));
        user.addProperty("nickname", "Eve");
        // The current user is parsed from the same JSON, so app and server start identical.
        GlobalApplication.getInstance().setUser(JsonUtil.jsonStringToObject(user.toString(), User.class));
        GlobalApplication.PREF_MANAGER.putString("userid", user.get("userid").getAsString());
        GlobalApplication.PREF_MANAGER.putString("username", "eve@example.org");
        // A saved account is stored under "account" plus the user name, holding the MD5 of the
        // password; the saved-accounts test depends on this form.
        GlobalApplication.PREF_MANAGER.putString("accounteve@example.org", Md5Util.MD5Encode("Secret7"));
        main = Robolectric.buildActivity(SlideMenuActivity.class).setup().get();
    }

    /** Taps the main screen's menu entry with this label; answers the intent it started. */
    static Intent menu(Activity main, String label) {
        // Rows are compared with the label by equals, so the menu's items are its label strings.
        ListView list = main.findViewById(R.id.menu_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (label.equals(list.getItemAtPosition(i))) {
                shadowOf(list).performItemClick(i);
                // Returns the intent the tap started, or null when it started none.
                return shadowOf(main).getNextStartedActivity();
            }
        }
        // A missing label fails at once instead of leaving later steps to fail on a null intent.
        throw new AssertionError("no menu entry " + label);
    }

    static void chooseItem(int index) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        waitFor(() -> true);
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void profileChangesNickAreaAvatarThenLogsOut() throws Exception {
        // The profile is built from the intent the menu tap started, so it receives the same
        // extras.
        ActivityController<UserActivity> controller = Robolectric.buildActivity(UserActivity.class, menu(main, "My profile")).setup();
        UserActivity profile = controller.get();
        assertEquals("eve@example.org", text(profile, R.id.account));
        assertEquals("Eve", text(profile, R.id.nick));

        click(profile, R.id.nickItem);
        ModifyStringActivity modify = next(profile, ModifyStringActivity.class);
        assertEquals("Eve", text(modify, R.id.text));
        type(modify, R.id.text, "Evelyn");
        click(modify, R.id.submit_action);
        waitFor(modify::isFinishing);
        assertEquals("Evelyn", user.get("nickname").getAsString());
        // Pausing and resuming makes the profile reload; the new nickname is only expected after
        // resume.
        controller.pause().resume();
        assertEquals("Evelyn", text(profile, R.id.nick));

        click(profile, R.id.detailItem);
        // The area picker opens three lists in turn; choosing items 2, 0 and 1 leads to the text
        // and the area3 value checked below.
        chooseItem(2);
        chooseItem(0);
        chooseItem(1);
        waitFor(() -> "ZhejiangHangzhouXihu".equals(text(profile, R.id.detail)));
        assertEquals("330106", user.get("area3").getAsString());

        // Mounted storage and the read permission let the screen open the picked file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        File picture = File.createTempFile("avatar", ".png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        click(profile, R.id.avatarItem);
        // Item 1 is the album, the second entry that showPictureDailog offers.
        chooseItem(1);
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        // Delivers RESULT_OK to the request that started pick, with the file's URI as the result
        // data.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> user.has("picurl"));
        assertEquals(1, cloud.uploads.size());

        click(profile, R.id.logout);
        // Confirming logout finishes both the profile and the main screen and starts
        // LoginActivity.
        confirm();
        assertTrue(profile.isFinishing());
        assertTrue(main.isFinishing());
        next(profile, LoginActivity.class);
    }

    @Test
    public void passwordChangeChecksBothNewPasswordsAndTheOldOne() {
        UserActivity profile = Robolectric.buildActivity(UserActivity.class, menu(main, "My profile")).setup().get();
        click(profile, R.id.modifyItem);
        ModifyUserPwdActivity pwd = next(profile, ModifyUserPwdActivity.class);
        type(pwd, R.id.pwd, "Secret7");
        type(pwd, R.id.password, "newpass1");
        type(pwd, R.id.password2, "newpass2");
        click(pwd, R.id.sumbit);
        // The mismatch is caught on the device: no user/modifypwd request reaches the server.
        assertEquals("The new passwords do not match", ShadowToast.getTextOfLatestToast());
        assertTrue(cloud.calls.stream().noneMatch(c -> c.contains("user/modifypwd")));

        type(pwd, R.id.pwd, "wrong");
        type(pwd, R.id.password2, "newpass1");
        click(pwd, R.id.sumbit);
        // With matching new passwords but a wrong old one, the screen shows this toast and stays
        // open.
        waitFor(() -> "The old password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pwd.isFinishing());

        type(pwd, R.id.pwd, "Secret7");
        click(pwd, R.id.sumbit);
        waitFor(pwd::isFinishing);
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        // The server ends up holding the MD5 of the new password.
        assertEquals(Md5Util.MD5Encode("newpass1"), cloud.passwords.get("eve@example.org"));
    }

    /**
     * Answers -1 when no row has that user name.
     */
    private static int row(ListView list, String username) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((Account) list.getItemAtPosition(i)).getUsername().equals(username)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void savedAccountsAddDeleteAndSwitch() {
        cloud.addUser("max@example.org", Md5Util.MD5Encode("MaxPass9"));
        // Heaters 0 and 1 belong to the first user and 2 and 3 to the second, so the main list
        // shows two devices before and after the switch, but different ones.
        String[] owners = {"eve@example.org", "eve@example.org", "max@example.org", "max@example.org"};
        for (int i = 0; i < 4; i++) {
            DeviceCloudServer.add("AC-CF-23-00-05-0" + i, "00-00", "00-00-00-01", "0A-0B", "Heater " + i).owner = owners[i];
        }
        // This broadcast makes the main screen reload its device list from the server.
        main.sendBroadcast(new Intent("smartdevice.added.notify"));
        waitFor(() -> deviceNames(main).size() == 2);
        // A plain password is saved here; opening the account list must replace it with its MD5,
        // as asserted below.
        GlobalApplication.PREF_MANAGER.putString("accountmax@example.org", "MaxPass9"); // as an earlier version saved it
        UserActivity profile = Robolectric.buildActivity(UserActivity.class, menu(main, "My profile")).setup().get();
        click(profile, R.id.switchItem);
        AccountMgrActivity accounts = next(profile, AccountMgrActivity.class);
        ListView list = accounts.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        assertEquals(Md5Util.MD5Encode("MaxPass9"), GlobalApplication.PREF_MANAGER.getString("accountmax@example.org", ""));

        click(accounts, R.id.submit_action);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.name)).setText("zed@example.org");
        dialog.findViewById(R.id.ok).performClick();
        // A name without a password is refused with a toast and adds no row.
        assertEquals("Please enter the user name and the password", ShadowToast.getTextOfLatestToast());
        ((TextView) dialog.findViewById(R.id.pwd)).setText("zz");
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(3, list.getCount());
        // The new row is saved under its name with the MD5 of the password.
        assertEquals(Md5Util.MD5Encode("zz"), GlobalApplication.PREF_MANAGER.getString("accountzed@example.org", "")); // not the password itself

        // Called directly with the row's position; item 0 of the menu it opens deletes the
        // account, and a read of "" shows its preference entry is gone.
        accounts.onItemLongClick(list, null, row(list, "zed@example.org"), 0);
        chooseItem(0);
        assertEquals(2, list.getCount());
        assertEquals("", GlobalApplication.PREF_MANAGER.getString("accountzed@example.org", ""));

        // Tapping a saved account logs in as that user: the username preference and the current
        // user change, tagid resets to 0 and the main list shows only that user's heaters.
        shadowOf(list).performItemClick(row(list, "max@example.org"));
        waitFor(accounts::isFinishing);
        assertEquals("max@example.org", GlobalApplication.PREF_MANAGER.getString("username", ""));
        assertEquals("max@example.org", GlobalApplication.getInstance().getUser_2().getUsername());
        assertEquals(0, GlobalApplication.PREF_MANAGER.getInt("tagid", -1));
        waitFor(() -> deviceNames(main).equals(Arrays.asList("Heater 2", "Heater 3")));
    }
}
