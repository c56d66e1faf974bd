/*
 * Exercises the feedback screen, opened from the menu after a login through MessagesTest's
 * helpers. A test picks a question category, types text, attaches camera photos and submits. It
 * then reads the sent record and its answer back through the message list and detail screens.
 * Camera capture is simulated by writing a few bytes to the activity's image path and returning
 * RESULT_OK. Storage is mounted and the camera and storage permissions are granted before the
 * screen opens.
 */
package com.weltenia.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.weltenia.smarthome.activity.Activity_Detail_Recode;
import com.weltenia.smarthome.activity.FeedbackActivity;
import com.weltenia.smarthome.activity.MessageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends AppTestBase {

    private String uid;
    private FeedbackActivity feedback;

    @Before
    public void openFeedback() {
        uid = MessagesTest.logIn(cloud);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        feedback = MessagesTest.fromMenu(R.string.suggest_and_feedback, FeedbackActivity.class);
    }

    /** Taps the grid's add cell and takes a photo with the camera. */
    private void takePhoto() throws Exception {
        GridView grid = feedback.findViewById(R.id.grid_upload_pictures);
        // The add cell is the grid's last item, so its position is the count minus one: 0 with no
        // photos.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        // Item 0 of the chooser dialog is the choice that starts an activity for result, which the
        // next line takes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(feedback).getNextStartedActivityForResult().intent;
        // No camera runs, so a three-byte file goes to the path the activity chose before
        // RESULT_OK comes back with no data.
        Files.write(new File(feedback.mImagePath).toPath(), new byte[]{1, 2, 3});
        shadowOf(feedback).receiveResult(camera, Activity.RESULT_OK, null);
    }

    private static void drag(View view, float dy) {
        // All three events share one timestamp, and only y moves, from 100 by dy.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 100 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
    }

    @Test
    public void sendFeedbackThenReadItsRecordAndAnswers() throws Exception {
        click(feedback, R.id.question_text);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View picker = dialog.findViewById(R.id.qustion_picker);
        // A negative dy drags upward by a third of the picker's height. The category it lands on
        // is read back from the screen rather than assumed.
        drag(picker, -picker.getHeight() / 3f);
        dialog.findViewById(R.id.ok).performClick();
        String category = ((TextView) feedback.findViewById(R.id.question_text)).getText().toString();
        type(feedback, R.id.feed, "The hall heater goes offline at night");
        takePhoto();
        click(feedback, R.id.bt_update);
        waitFor(() -> !cloud.messages.feedbacks.isEmpty());
        JsonObject sent = cloud.messages.feedbacks.get(0);
        // The sent content joins the category and the text with "#".
        assertEquals(category + "#The hall heater goes offline at night", sent.get("content").getAsString());
        assertTrue(category.length() > 0);
        // picurl holds one ";"-separated entry per picture, so one photo gives one part.
        assertEquals(1, sent.get("picurl").getAsString().split(";").length);
        // The answer is added in the cloud before the records open, so the detail screen can list
        // it.
        cloud.messages.answer(sent.get("id").getAsString(), "Please update the firmware");

        click(feedback, R.id.submit_action);
        MessageActivity records = next(feedback, MessageActivity.class);
        RecyclerView list = records.findViewById(R.id.recycler);
        // The RecyclerView's children appear after the asynchronous load, so the wait is for
        // exactly the one record.
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        Activity_Detail_Recode detail = next(records, Activity_Detail_Recode.class);
        TextView question = detail.findViewById(R.id.recode_question);
        waitFor(() -> question.getText().length() > 0);
        assertEquals(sent.get("content").getAsString(), question.getText().toString());
        // The detail grid shows the single photo that was sent.
        assertEquals(1, ((GridView) detail.findViewById(R.id.gridV)).getCount());
        assertEquals("Please update the firmware", ((ListView) detail.findViewById(R.id.recode_answer)).getItemAtPosition(0));
    }

    @Test
    public void emptyTextAndASixthPictureAreRefused() throws Exception {
        // With no text, submit is refused with a toast, and the final assert checks that nothing
        // reached the cloud.
        click(feedback, R.id.bt_update);
        assertEquals("Please describe your question or suggestion", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 5; i++) {
            takePhoto();
        }
        GridView grid = feedback.findViewById(R.id.grid_upload_pictures);
        // After five photos the add cell sits at position 5, and tapping it again is refused.
        grid.performItemClick(null, 5, 0);
        assertEquals("Five pictures at most", ShadowToast.getTextOfLatestToast());
        assertTrue(cloud.messages.feedbacks.isEmpty());
    }
}
