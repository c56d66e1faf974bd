/*
 * Drives the message screens end to end against the cloud object inherited from AppTestBase. Each
 * test first logs a user in, then seeds that user's messages on the cloud and reaches the screens
 * the way a user would: through the main menu, the center's notice and request pages, the detail
 * screen, or a pushed notification. The cloud's JsonObject records are live, so tests also wait on
 * fields the app writes back, such as status and confirm. Timing is left to waitFor, which every
 * assertion on asynchronously loaded rows goes through.
 */
package com.weltenia.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.weltenia.smarthome.activity.MessageActivity;
import com.weltenia.smarthome.activity.MessageCenterActivity;
import com.weltenia.smarthome.activity.MessageInfoActivity;
import com.weltenia.smarthome.activity.SlideMenuActivity;
import com.weltenia.smarthome.contract.MessagesContract;
import com.weltenia.smarthome.entity.MessageInfo;
import com.weltenia.smarthome.entity.MessageInfo_toBind;
import com.weltenia.smarthome.entity.User;
import com.weltenia.smarthome.injection.module.MessageModule;
import com.weltenia.smarthome.injection.module.MessageModule_ProvideMessageContractViewFactory;
import com.weltenia.smarthome.presenter.MessagesPresenter;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.stubs.CloudServer;
import com.weltenia.stubs.DeviceCloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTestBase {

    /**
     * Payload for share and family requests, with one device in its equipments list; the detail
     * screen's device list is expected to show exactly this one "Hall heater" entry.
     */
    static final String SHARE = "{\"nickName\":\"Bo\",\"picUrl\":\"\",\"friendName\":\"bo@example.org\","
            + "\"equipments\":[{\"equipmentId\":\"7\",\"equipmentName\":\"Hall heater\"}]}";
    /**
     * Set before every test by logIn; all seeded messages are addressed to it.
     */
    private String uid;

    /** Logs a user in as LoginActivity leaves it: the user held, its id in the prefs. */
    static String logIn(CloudServer cloud) {
        JsonObject user = cloud.addUser("cy@example.org", "x");
        GlobalApplication.getInstance().setUser(JsonUtil.jsonStringToObject(user.toString(), User.class));
        // The id is written both to the held User and to the preferences under "userid", since the
        // screens may read either.
        GlobalApplication.PREF_MANAGER.putString("userid", user.get("userid").getAsString());
        return user.get("userid").getAsString();
    }

    /** Opens a screen from the main screen's menu by its label. */
    public static <T extends Activity> T fromMenu(int label, Class<T> screen) {
        SlideMenuActivity menu = Robolectric.buildActivity(SlideMenuActivity.class).setup().get();
        ListView list = menu.findViewById(R.id.menu_list);
        // There is no break: every entry whose text equals the label is clicked, so duplicate
        // labels would start more than one screen.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals(menu.getString(label))) {
                list.performItemClick(null, i, i);
            }
        }
        return next(menu, screen);
    }

    @Before
    public void user() {
        uid = logIn(cloud);
    }

    /** The list of the center's page of the given type (0 notices, 1 requests). */
    static RecyclerView page(FragmentActivity center, int type) {
        // Called with a condition that is already true, so whatever waitFor runs before its check
        // happens before the fragments are read.
        waitFor(() -> true);
        for (Fragment f : center.getSupportFragmentManager().getFragments()) {
            // Each page fragment carries its page type in the "type" argument; a fragment without
            // arguments would throw here.
            if (f.getArguments().getInt("type") == type) {
                return f.getView().findViewById(R.id.recycler);
            }
        }
        // Reached when no attached fragment has the type, for example before the pager has created
        // that page.
        throw new AssertionError("no page " + type);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void centerPagesNoticesAndCountsUnreadRequests() {
        // Notice i is dated (12 - i) times three days back, so Notice 11 is the newest at three
        // days old and Notice 0 the oldest at 36 days.
        long now = System.currentTimeMillis();
        for (int i = 0; i < 12; i++) {
            cloud.messages.send(uid, 1, "Notice " + i, "{}", now - (12 - i) * 60000L * 60 * 24 * 3);
        }
        cloud.messages.send(uid, 6, "Bo asks to join your family", SHARE, now);
        // The second request gets status 1, the value the detail screen sets once a message has
        // been opened, so only the first counts toward the badge.
        cloud.messages.send(uid, 6, "Di asks to join your family", SHARE, now).addProperty("status", 1);

        MessageCenterActivity center = fromMenu(R.string.message_center, MessageCenterActivity.class);
        RecyclerView notices = page(center, 0);
        // The first page holds 10 of the 12 notices, newest first, which puts Notice 11 in the top
        // row.
        waitFor(() -> notices.getAdapter().getItemCount() == 10);
        assertEquals("Notice 11", text(notices.getChildAt(0), R.id.message_content));
        TextView count = center.findViewById(R.id.messagge_count);
        waitFor(() -> count.getVisibility() == View.VISIBLE);
        assertEquals("1", count.getText().toString());

        // Scrolling far past the end triggers the next page load, which brings in the remaining
        // two notices, for 12 in all.
        notices.scrollBy(0, 100000);
        waitFor(() -> notices.getAdapter().getItemCount() == 12);
        RecyclerView requests = page(center, 1);
        // Both family requests are listed, read or not, even though the badge above counts only
        // one.
        assertEquals(2, requests.getAdapter().getItemCount());
        waitFor(() -> requests.getChildCount() == 2);
        // Both requests were sent at the current time, so the top row's time reads "Just now".
        assertEquals("Just now", text(requests.getChildAt(0), R.id.message_time));
    }

    @Test
    public void shareRequestShowsDevicesAndIsAgreed() {
        JsonObject share = cloud.messages.send(uid, 5, "Bo shares a device", SHARE, System.currentTimeMillis());
        MessageCenterActivity center = fromMenu(R.string.message_center, MessageCenterActivity.class);
        RecyclerView requests = page(center, 1);
        waitFor(() -> requests.getChildCount() == 1);
        requests.getChildAt(0).findViewById(R.id.message_content).performClick();
        MessageInfoActivity info = next(center, MessageInfoActivity.class);
        assertEquals("Bo shares a device", text(info.getWindow().getDecorView(), R.id.message_content));
        // Opening the detail screen marks the message read on the cloud by setting its status to
        // 1.
        waitFor(() -> share.get("status").getAsInt() == 1);
        ListView devices = info.findViewById(R.id.listunbind);
        waitFor(() -> devices.getCount() == 1);
        assertEquals("Hall heater", ((MessageInfo_toBind.EquipmentsBean) devices.getItemAtPosition(0)).getEquipmentName());

        click(info, R.id.agree);
        // Agreeing sets confirm to 1 on the cloud record, then hides the button group and shows
        // the agreed tip in its place.
        waitFor(() -> share.get("confirm").getAsInt() == 1 && info.findViewById(R.id.buttonGroup).getVisibility() == View.GONE);
        assertEquals("You agreed to this request", text(info.getWindow().getDecorView(), R.id.tip));
    }

    @Test
    public void requestsShowTheirState() {
        // Thirty minutes old. The share request made from this time shows no buttons, unlike the
        // fresh one in the test above.
        long old = System.currentTimeMillis() - 30 * 60000L;
        JsonObject family = cloud.messages.send(uid, 6, "Bo asks to join your family", SHARE, old);
        JsonObject expired = cloud.messages.send(uid, 5, "Bo shares a device", SHARE, old);
        JsonObject done = cloud.messages.send(uid, 6, "Di asks to join your family", SHARE, old);
        // A request already refused (confirm 2) should open with the refused tip rather than
        // buttons.
        done.addProperty("confirm", 2);

        MessageInfoActivity info = open(family);
        click(info, R.id.refuse);
        TextView refused = info.findViewById(R.id.tip);
        // Refusing writes confirm 2 and swaps in the refused tip, the same state the pre-refused
        // record shows below.
        waitFor(() -> family.get("confirm").getAsInt() == 2 && "You refused this request".equals(refused.getText().toString()));

        info = open(expired);
        View buttons = info.findViewById(R.id.buttonGroup);
        waitFor(() -> buttons.getVisibility() == View.GONE);
        info = open(done);
        TextView tip = info.findViewById(R.id.tip);
        waitFor(() -> tip.getText().toString().equals("You refused this request"));
    }

    /**
     * Opens the detail screen directly, without the center, by converting the cloud record into
     * the parcelable bean and passing it as "message" together with its id as "messageid".
     */
    private MessageInfoActivity open(JsonObject message) {
        MessageInfo.DataBean.DataListBean bean = JsonUtil.jsonStringToObject(message.toString(), MessageInfo.DataBean.DataListBean.class);
        android.os.Bundle extras = new android.os.Bundle();
        extras.putInt("messageid", bean.getMessageId());
        extras.putParcelable("message", bean);
        return Robolectric.buildActivity(MessageInfoActivity.class,
                new android.content.Intent().putExtras(extras)).setup().get();
    }

    @Test
    public void presenterLoadsAPageThroughRetrofit() {
        cloud.messages.send(uid, 1, "Notice", "{}", System.currentTimeMillis());
        cloud.messages.send(uid, 6, "Bo asks to join your family", SHARE, System.currentTimeMillis());
        List<String> shown = new ArrayList<>();
        // The hand-written view is passed through the module's generated provider, so the
        // presenter receives the view the factory hands out; only showMessages records anything.
        MessagesContract.View view = MessageModule_ProvideMessageContractViewFactory.create(new MessageModule(new MessagesContract.View() {
            @Override
            public void showMessages(List<MessageInfo.DataBean.DataListBean> messages) {
                for (MessageInfo.DataBean.DataListBean m : messages) {
                    shown.add(m.getContent());
                }
            }

            @Override
            public void loadMore(List<MessageInfo.DataBean.DataListBean> messages) {
            }
        })).get();
        // The call is awaited through the shown list. With 1 as the fourth argument, only the
        // family request comes back and the notice does not, the same split as the center's page
        // 1.
        new MessagesPresenter(view).LoadMessages(uid, 0, 10, 1, true);
        waitFor(() -> !shown.isEmpty());
        assertEquals("[Bo asks to join your family]", shown.toString());
    }

    @Test
    public void pushedMessageIsNotifiedAndOpensMessages() throws Exception {
        // Pushes go through the device cloud, so it must be running before pushMessage is called.
        startDeviceCloud();
        JsonObject notice = cloud.messages.send(uid, 1, "Firmware update tonight", "{}", System.currentTimeMillis());
        DeviceCloudServer.pushMessage(1, notice.get("messageId").getAsInt());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Firmware update tonight", shadowOf(notification).getContentText().toString());

        // The notification's content intent is replayed as-is to check that it opens
        // MessageActivity showing the pushed notice.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        RecyclerView list = messages.findViewById(R.id.recycler);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Firmware update tonight", text(list.getChildAt(0), R.id.message_content));
    }
}
