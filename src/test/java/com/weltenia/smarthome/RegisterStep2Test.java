/*
 * Checks the second registration step, where a logged-in user sets an avatar, nickname and area
 * and accepts the agreement before saving. Each test builds the step-two screen for a new cloud
 * user. Helpers drive its dialogs and the agreement screen round trip, and results are checked
 * both on screen and in the user's cloud record. The failure test saves after each field in turn,
 * so the order of the checks is part of what it asserts.
 */
package com.weltenia.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.google.gson.JsonObject;
import com.weltenia.smarthome.activity.RegisterAgreement;
import com.weltenia.smarthome.activity.RegisterStep2Activity;
import com.weltenia.smarthome.activity.SlideMenuActivity;
import com.weltenia.smarthome.entity.User;
import com.weltenia.smarthome.utils.JsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RegisterStep2Test extends AppTestBase {

    /**
     * The live cloud record, kept so that fields written by uploads and saves (picurl, nickname,
     * area1, area3) can be read back.
     */
    private JsonObject user;
    private RegisterStep2Activity step2;

    @Before
    public void loggedInUser() {
        // Sets up the same login state as MessagesTest.logIn, but keeps the record rather than
        // only its id.
        user = cloud.addUser("dee@example.org", "x");
        GlobalApplication.getInstance().setUser(JsonUtil.jsonStringToObject(user.toString(), User.class));
        GlobalApplication.PREF_MANAGER.putString("userid", user.get("userid").getAsString());
        step2 = Robolectric.buildActivity(RegisterStep2Activity.class).setup().get();
    }

    private static void chooseItem(int index) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
        // The condition holds at once, so this only lets waitFor process what the item click
        // posted.
        AppTestBase.waitFor(() -> true);
    }

    private static String lastAlert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void pickCity() {
        click(step2, R.id.city);
        // Three nested choices, province then city then district, each made from the newest
        // dialog; indexes 2, 0, 1 give "ZhejiangHangzhouXihu".
        chooseItem(2);
        chooseItem(0);
        chooseItem(1);
    }

    private void acceptAgreement() {
        click(step2, R.id.agreement_item);
        // The request intent is kept before next takes the started activity, so the result can be
        // delivered against it.
        Intent asked = shadowOf(step2).peekNextStartedActivityForResult().intent;
        RegisterAgreement agreement = next(step2, RegisterAgreement.class);
        click(agreement, R.id.accept);
        assertEquals(Activity.RESULT_OK, shadowOf(agreement).getResultCode());
        // The agreement's RESULT_OK is handed to step two with receiveResult.
        shadowOf(step2).receiveResult(asked, Activity.RESULT_OK, null);
    }

    @Test
    public void completeProfileReachesMainScreen() throws Exception {
        // The avatar flow is run with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picture = File.createTempFile("avatar", ".png");
        // Three bytes are enough: only the upload and the picurl it sets are checked.
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        click(step2, R.id.avatar);
        // Item 1 of the avatar dialog asks for a picture for result; the returned data URI points
        // at the temporary file.
        chooseItem(1);
        Intent pick = shadowOf(step2).getNextStartedActivityForResult().intent;
        shadowOf(step2).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> user.has("picurl"));
        assertEquals(1, cloud.uploads.size());

        type(step2, R.id.nick, "Dee");
        pickCity();
        assertEquals("ZhejiangHangzhouXihu", step2.<android.widget.TextView>findViewById(R.id.city).getText().toString());
        acceptAgreement();
        click(step2, R.id.save);
        waitFor(step2::isFinishing);
        next(step2, SlideMenuActivity.class);
        assertEquals("Dee", user.get("nickname").getAsString());
        // The chosen area is stored as codes, with 330000 in area1 and 330106 in area3, both on
        // the cloud and in the app's held user.
        assertEquals("330000", user.get("area1").getAsString());
        assertEquals("330106", user.get("area3").getAsString());
        assertEquals("330000", GlobalApplication.getInstance().getUser_2().getArea1());
    }

    @Test
    public void profileChecksStopAtTheFirstFault() {
        click(step2, R.id.save);
        assertEquals("Please enter a nickname", lastAlert());
        type(step2, R.id.nick, "De e");
        click(step2, R.id.save);
        assertEquals("The nickname must not contain spaces", lastAlert());
        // Sixteen letters, one over the 15 allowed.
        type(step2, R.id.nick, "Abcdefghijklmnop");
        click(step2, R.id.save);
        assertEquals("The nickname is too long (15 letters at most)", lastAlert());
        type(step2, R.id.nick, "Dee");
        click(step2, R.id.save);
        assertEquals("Please choose your area", lastAlert());
        pickCity();
        click(step2, R.id.save);
        assertEquals("Please read and accept the user agreement", lastAlert());
        // None of the failed saves reached the cloud.
        assertTrue(cloud.calls.isEmpty());
    }
}
