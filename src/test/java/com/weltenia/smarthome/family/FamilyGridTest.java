/*
 * Tests the family grid against the family routes set up in FamilyTestBase. Members fill the first
 * cells, free cells have no user id, and the last cell adds a member. Long-pressing a cell opens a
 * menu whose item 0 renames and item 1 deletes, and each change is checked in family.friends.
 * Clicking a cell or a counter opens the add, share or device-list screens, and Contacts answers
 * the contact queries when a member is picked from the phone. Pausing and resuming the controller
 * makes the grid load again after cloud data has changed.
 */
package com.weltenia.smarthome.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.activity.AddFamilyActivity;
import com.weltenia.smarthome.activity.FamilyActivity;
import com.weltenia.smarthome.activity.MyDeviceListActivity;
import com.weltenia.smarthome.activity.ShareUserDevicesActivity;
import com.weltenia.smarthome.activity.SharedToMeDeviceActivity;
import com.weltenia.smarthome.entity.ShareUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The family grid (FamilyActivity) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class FamilyGridTest extends FamilyTestBase {

    /**
     * Kept so tests can pause and resume the grid, which loads again afterwards.
     */
    private ActivityController<FamilyActivity> controller;
    private FamilyActivity grid;
    private GridView cells;

    @Before
    public void openGrid() {
        controller = Robolectric.buildActivity(FamilyActivity.class, fromMenu("Family")).setup();
        grid = controller.get();
        cells = grid.findViewById(R.id.gridview);
        // Seven cells for one member, plus the shared counter ending in 1 for Bob's heater, mean
        // both loads have come back.
        waitFor(() -> cells.getCount() == 7 && text(grid.findViewById(R.id.cnt_share)).endsWith("1"));
    }

    private ShareUser cell(int position) {
        return (ShareUser) cells.getItemAtPosition(position);
    }

    private void longPress(int position) {
        // The long-click listener is called directly with a null view; only the position picks the
        // member.
        cells.getOnItemLongClickListener().onItemLongClick(cells, null, position, position);
    }

    private static String listed(ListView list) {
        // Each item's toString is followed by ';', so items A and B give A;B;.
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            names.append(list.getItemAtPosition(i)).append(';');
        }
        return names.toString();
    }

    @Test
    public void gridShowsMembersCountsAndTheirDevices() {
        // Cell 0 is Dad, cell 1 is a free slot with no user id, and cell 6 is the add cell, which
        // is not a person.
        assertEquals("Dad", cell(0).getFriendTag());
        assertNull(cell(1).getUserId());
        assertFalse(cell(6).isPerson());
        // The four devices Ann owns, including both slaves on one MAC; Bob's heater is counted as
        // shared instead.
        assertEquals("My devices: 4", text(grid.findViewById(R.id.cnt_bind)));

        longPress(0);
        // Menu item 0 renames, and the dialog's view is the name field.
        chooseItem(0);
        ((EditText) shadowOf(dialog()).getView()).setText("Papa");
        confirm();
        waitFor(() -> "Papa".equals(tagOf("1001")));

        longPress(0);
        // On the grid, item 1 deletes at once with no confirm step, unlike the member detail
        // screen.
        chooseItem(1);
        waitFor(() -> family.friends.isEmpty());
        // Once Dad is gone, cell 0 becomes a free slot.
        assertNull(cell(0).getUserId());

        click(grid, R.id.cnt_bind);
        MyDeviceListActivity mine = next(grid, MyDeviceListActivity.class);
        ListView list = mine.findViewById(R.id.list);
        waitFor(() -> list.getCount() == 4);
        // The names match the order in which FamilyTestBase added the devices.
        assertEquals("Living room;Kitchen plug;Gateway;Meter;", listed(list));
        click(grid, R.id.cnt_share);
        SharedToMeDeviceActivity shared = next(grid, SharedToMeDeviceActivity.class);
        ListView list2 = shared.findViewById(R.id.list);
        waitFor(() -> list2.getCount() == 1);
        assertEquals("Bob's heater;", listed(list2));
    }

    @Test
    public void memberPastTheSixthCellCanBeDeleted() {
        // Six more members with ids 1002 to 1007 bring the count to seven; each mobile is
        // 1380000001 followed by n.
        for (int n = 2; n <= 7; n++) {
            JsonObject member = new JsonObject();
            member.addProperty("userId", "1000");
            member.addProperty("friendId", "100" + n);
            member.addProperty("friendName", "1380000001" + n);
            member.addProperty("friendTag", "Member " + n);
            family.friends.add(member);
        }
        // After the reload, seven members give eight cells including the add cell, so position 6
        // is member 1007.
        controller.pause().resume();
        waitFor(() -> cells.getCount() == 8);
        longPress(6);
        chooseItem(1);
        waitFor(() -> family.friends.size() == 6);
        // Only the long-pressed member is removed, leaving six.
        assertNull(tagOf("1007"));
    }

    @Test
    public void addMemberRefusesEmptyFieldsAndUnknownMobiles() {
        // With a single member, cell 6 is the add cell.
        cells.performItemClick(null, 6, 6);
        AddFamilyActivity add = next(grid, AddFamilyActivity.class);
        type(add, R.id.name, "Son");
        click(add, R.id.add);
        // A name without a mobile is refused with a toast before any request.
        assertEquals("Please enter the name and the mobile", ShadowToast.getTextOfLatestToast());
        type(add, R.id.mobile, "13800000009");
        click(add, R.id.add);
        // 13800000009 is not a user in the cloud, so this refusal comes back from the server,
        // hence the wait for the toast.
        waitFor(() -> "The user is not registered".equals(ShadowToast.getTextOfLatestToast()));
        type(add, R.id.mobile, "13800000003");
        click(add, R.id.add);
        waitFor(add::isFinishing);
        // 13800000003 is Cleo, user 1002, stored with the name typed as her tag.
        assertEquals("Son", tagOf("1002"));
    }

    /** The phone's contacts: one person with one number. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = uri.getPath().contains("phones")
                    ? new MatrixCursor(new String[]{Phone.DATA, Phone.DISPLAY_NAME})
                    : new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            c.addRow(uri.getPath().contains("phones") ? new Object[]{"13800000003", "Cleo"} : new Object[]{7, 1});
            return c;
        }

        /**
         * The other provider methods do nothing; the tests only query.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void addMemberPickedFromContacts() {
        // Registered under the contacts authority, so the app's contact queries reach Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        AddFamilyActivity add = Robolectric.buildActivity(AddFamilyActivity.class).setup().get();
        click(add, R.id.submit_action);
        // The picker is never run; a result pointing at contact 7 is delivered in its place.
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // The name field is filled from the contact. The add that follows succeeds because the
        // contact's number is Cleo's mobile, user 1002.
        assertEquals("Cleo", text(add.findViewById(R.id.name)));
        click(add, R.id.add);
        waitFor(add::isFinishing);
        assertEquals("Cleo", tagOf("1002"));
    }

    @Test
    public void shareDevicesWithMember() {
        // The heater is already shared with Dad, so the count starts at 1.
        family.shares.add(id(heater) + "/1001");
        cells.performItemClick(null, 0, 0);
        ShareUserDevicesActivity share = next(grid, ShareUserDevicesActivity.class);
        ListView devices = share.findViewById(R.id.listview);
        waitFor(() -> text(share.findViewById(R.id.count)).startsWith("1"));
        assertEquals("13800000002", text(share.findViewById(R.id.mobile)));
        // Two devices are offered; checking position 1 adds the plug, and the heater's share is
        // kept.
        assertEquals(2, devices.getCount());
        // getView with a null convert view builds a fresh row from the adapter, and its checkbox
        // is clicked there.
        devices.getAdapter().getView(1, null, devices).findViewById(R.id.check).performClick();
        click(share, R.id.submit_action);
        waitFor(share::isFinishing);
        assertTrue(family.shares.contains(id(plug) + "/1001") && family.shares.contains(id(heater) + "/1001"));
        controller.pause().resume();
        // After the reload, Dad's cell counts both shares.
        waitFor(() -> cell(0).getShareCount() == 2);
    }
}
