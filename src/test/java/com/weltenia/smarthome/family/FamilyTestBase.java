/*
 * Sets up the cloud data shared by the family tests and gives them helpers for dialogs, text and
 * RecyclerView rows. Ann is the logged-in user 1000, and the tests treat Bob as 1001 and Cleo as
 * 1002. Ann owns four devices, Bob owns one that is shared with Ann, and Dad is Ann's only family
 * member, with Bob's mobile. Shares live in family.shares as an id() followed by a slash and a
 * user id, and members live in family.friends as JSON, so tests change and check these lists
 * directly.
 */
package com.weltenia.smarthome.family;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.weltenia.smarthome.AppTestBase;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.activity.SlideMenuActivity;
import com.weltenia.smarthome.entity.User;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.stubs.DeviceCloudServer;
import com.weltenia.stubs.FamilyRoutes;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** A logged-in user (1000) with devices, a family member (1001, "Dad") and another user (1002). */
public abstract class FamilyTestBase extends AppTestBase {

    /**
     * The cloud's family state (friends, shares and tags), which tests read and change directly.
     */
    protected FamilyRoutes family;
    /**
     * heater and plug are two slaves on the same MAC, so their ids differ only in the slave part.
     */
    protected DeviceCloudServer.Device heater, plug, bobsHeater;

    @Before
    public void family() {
        family = FamilyRoutes.of(cloud);
        JsonObject me = cloud.addUser("13800000001", "x");
        me.addProperty("nickname", "Ann");
        me.addProperty("picurl", cloud.baseUrl() + "files/ann.png");
        cloud.addUser("13800000002", "x").addProperty("nickname", "Bob");
        cloud.addUser("13800000003", "x").addProperty("nickname", "Cleo");
        // The app user is parsed from Ann's JSON and the ids are stored in preferences, so no
        // login screen is passed through.
        GlobalApplication.getInstance().setUser(JsonUtil.jsonStringToObject(me.toString(), User.class));
        GlobalApplication.PREF_MANAGER.putString("userid", "1000");
        GlobalApplication.PREF_MANAGER.putString("username", "13800000001");
        heater = device("13800000001", "Living room", "AC-CF-23-00-00-01", "00-00", "00-00-00-01");
        plug = device("13800000001", "Kitchen plug", "AC-CF-23-00-00-01", "00-01", "10-00-00-02");
        device("13800000001", "Gateway", "AC-CF-23-00-00-02", "00-00", "00-00-02-01");
        device("13800000001", "Meter", "AC-CF-23-00-00-03", "00-00", "00-00-00-03");
        bobsHeater = device("13800000002", "Bob's heater", "AC-CF-23-00-00-04", "00-00", "00-00-00-01");
        // This share of Bob's heater with Ann is what the shared-to-me counters show.
        family.shares.add(id(bobsHeater) + "/1000");
        JsonObject dad = new JsonObject();
        dad.addProperty("userId", "1000");
        dad.addProperty("friendId", "1001");
        // friendName holds the member's mobile, and Dad's is Bob's.
        dad.addProperty("friendName", "13800000002");
        dad.addProperty("friendTag", "Dad");
        family.friends.add(dad);
    }

    /** What the main screen's menu entry with this label starts. */
    protected static Intent fromMenu(String label) {
        // The entry's click is caught as a started intent and returned for the caller to build; an
        // unknown label fails with AssertionError.
        SlideMenuActivity main = Robolectric.buildActivity(SlideMenuActivity.class).setup().get();
        ListView menu = main.findViewById(R.id.menu_list);
        for (int i = 0; i < menu.getCount(); i++) {
            if (label.equals(menu.getItemAtPosition(i))) {
                menu.performItemClick(null, i, i);
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    /** A device of the owner (user name) in the device cloud's registry. */
    private static DeviceCloudServer.Device device(String owner, String name, String mac, String slave, String type) {
        DeviceCloudServer.Device d = DeviceCloudServer.add(mac, slave, type, "0A-0B", name);
        d.owner = owner;
        return d;
    }

    protected static String id(DeviceCloudServer.Device device) {
        // The MAC is followed directly by the slave, with no separator: AC-CF-23-00-00-01 and
        // 00-00 give AC-CF-23-00-00-0100-00, and adding /1000 makes a share entry.
        return device.mac + device.slave;
    }

    protected String tagOf(String friendId) {
        // The first member with the id wins; null means no member has it, which is how the tests
        // check deletions.
        for (JsonObject f : family.friends) {
            if (f.get("friendId").getAsString().equals(friendId)) {
                return f.get("friendTag").getAsString();
            }
        }
        return null;
    }

    protected static AlertDialog dialog() {
        // Returns the latest dialog shown anywhere, so call it only after the dialog in question
        // has opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void chooseItem(int index) {
        shadowOf(dialog()).clickOnItem(index);
        // The always-true condition ends the wait at its first check; the call is there for
        // whatever waitFor does before that check.
        waitFor(() -> true);
    }

    protected static void confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    protected static String text(View v) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) v).getText().toString();
    }

    /** The row at position, laid out so that it exists. */
    protected static View row(RecyclerView list, int position) {
        // An exact height of 4000 pixels lays out every row of these short lists. A row that is
        // not laid out has no view holder, and the lookup would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
