/*
 * Tests the list-style family screens. FamilyListActivity hosts the member list;
 * FamilyDetailActivity shows, renames, shares with and deletes a member; FamilyAddActivity looks
 * up a mobile; and FamilyShareActivity splits devices into a tab to share and a tab already
 * shared. Every test starts from the list opened through the Family members menu entry, with the
 * data from FamilyTestBase, and checks changes in the cloud's friends and shares. Rows are reached
 * through row(), which lays the RecyclerView out first.
 */
package com.weltenia.smarthome.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.weltenia.smarthome.R;
import com.weltenia.smarthome.family.familyAdd.FamilyAddActivity;
import com.weltenia.smarthome.family.familyDetail.FamilyDetailActivity;
import com.weltenia.smarthome.family.familyShare.FamilyShareActivity;
import com.weltenia.smarthome.family.familyShare.ShareFragment;
import com.weltenia.smarthome.family.familyShare.SharedFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The family list (FamilyFragment in its menu host), member details and the share tabs. */
@RunWith(RobolectricTestRunner.class)
public class FamilyListTest extends FamilyTestBase {

    private FamilyListActivity host;
    private RecyclerView list;

    @Before
    public void openList() {
        host = Robolectric.buildActivity(FamilyListActivity.class, fromMenu("Family members")).setup().get();
        list = host.findViewById(R.id.family_recy);
        // Six rows: Dad, then the free slots after him.
        waitFor(() -> list.getAdapter().getItemCount() == 6);
    }

    private FamilyDetailActivity openDad() {
        row(list, 0).performClick();
        FamilyDetailActivity detail = next(host, FamilyDetailActivity.class);
        // The detail loads Dad's data on its own; his phone is Bob's mobile, since Dad is Bob.
        waitFor(() -> text(detail.findViewById(R.id.phone)).equals("13800000002"));
        return detail;
    }

    private void rename(String name) {
        // Detail menu item 0 opens a rename dialog whose view is the name field.
        chooseItem(0);
        ((EditText) shadowOf(dialog()).getView()).setText(name);
        confirm();
    }

    @Test
    public void listShowsUserMembersAndFreeSlots() {
        // The header shows the logged-in user's nickname.
        assertEquals("Ann", text(host.findViewById(R.id.family_user_tv)));
        assertEquals("Dad", text(row(list, 0).findViewById(R.id.item_familyTag)));
        assertEquals("Mum", text(row(list, 1).findViewById(R.id.item_familyTag)));
        assertEquals("Nickname: Bob", text(openDad().findViewById(R.id.familyName_tv)));
        // A free row opens the add screen, and so does the toolbar action.
        row(list, 1).performClick();
        next(host, FamilyAddActivity.class);
        click(host, R.id.submit_action);
        next(host, FamilyAddActivity.class);
    }

    @Test
    public void memberDetailRenamesSharesAndDeletes() {
        FamilyDetailActivity detail = openDad();
        click(detail, R.id.submit_action);
        rename("");
        // Each invalid name is refused with a toast, and the menu must be opened again for the
        // next try.
        assertEquals("The name must not be empty", ShadowToast.getTextOfLatestToast());
        click(detail, R.id.submit_action);
        rename("Big Dad");
        assertEquals("The name must not contain spaces", ShadowToast.getTextOfLatestToast());
        click(detail, R.id.submit_action);
        rename("Grandfather");
        // Grandfather has 11 letters, one more than the limit.
        assertEquals("The name is too long (10 letters at most)", ShadowToast.getTextOfLatestToast());
        click(detail, R.id.submit_action);
        rename("Papa");
        waitFor(() -> "Papa".equals(tagOf("1001")) && "Saved".equals(ShadowToast.getTextOfLatestToast()));
        // The new tag shows on screen as well as in the cloud.
        assertEquals("Papa", text(detail.findViewById(R.id.familyTag_tv)));

        click(detail, R.id.family_bt);
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(FamilyShareActivity.class.getName(), share.getComponent().getClassName());
        // The share screen receives the friend's id and his new tag, not the old one.
        assertEquals("1001", share.getStringExtra("friendid"));
        assertEquals("Papa", share.getStringExtra("friendName"));

        click(detail, R.id.submit_action);
        // On this screen delete needs a confirm, and it finishes the detail.
        chooseItem(1);
        confirm();
        waitFor(() -> family.friends.isEmpty() && detail.isFinishing());
        // The list drops from six rows to five after the only member is deleted.
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void searchedUserIsAddedAsFamily() {
        click(host, R.id.submit_action);
        FamilyAddActivity add = next(host, FamilyAddActivity.class);
        // Bob is already Dad, so his detail offers no add button.
        type(add, R.id.family_phone, "13800000002");
        click(add, R.id.family_add_bt);
        waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        FamilyDetailActivity bob = next(add, FamilyDetailActivity.class);
        assertEquals(View.GONE, bob.findViewById(R.id.family_bt).getVisibility());

        type(add, R.id.family_phone, "13800000003");
        click(add, R.id.family_add_bt);
        waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        FamilyDetailActivity cleo = next(add, FamilyDetailActivity.class);
        assertEquals("Nickname: Cleo", text(cleo.findViewById(R.id.familyName_tv)));
        // For a non-member, the button reveals a tag field filled with the nickname.
        click(cleo, R.id.family_bt);
        assertEquals("Cleo", text(cleo.findViewById(R.id.family_tag)));
        type(cleo, R.id.family_tag, "Son");
        click(cleo, R.id.family_add_bt);
        waitFor(cleo::isFinishing);
        // Cleo is user 1002 and is now a member tagged Son.
        assertEquals("Son", tagOf("1002"));
    }

    /** The list of the one tab of this kind. */
    private static RecyclerView listOf(FamilyShareActivity tabs, Class<?> kind) {
        RecyclerView found = null;
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                // Fails if two fragments of the kind are attached; null is returned if none is.
                assertNull("one " + kind.getSimpleName(), found);
                found = f.getView().findViewById(R.id.recy);
            }
        }
        return found;
    }

    @Test
    public void shareAndCancelInTabs() {
        // With the heater shared with Dad, the plug is the only device left to share.
        family.shares.add(id(heater) + "/1001");
        Intent intent = new Intent().putExtra("friendid", "1001").putExtra("friendName", "Dad");
        FamilyShareActivity tabs = Robolectric.buildActivity(FamilyShareActivity.class,
                intent.setClassName(host, FamilyShareActivity.class.getName())).setup().get();
        // Both tabs load separately, so the wait checks each list's count.
        waitFor(() -> listOf(tabs, ShareFragment.class).getAdapter().getItemCount() == 1
                && listOf(tabs, SharedFragment.class).getAdapter().getItemCount() == 1);
        RecyclerView share = listOf(tabs, ShareFragment.class);
        RecyclerView shared = listOf(tabs, SharedFragment.class);
        // The plug is listed as a sub-device.
        assertEquals("Sub-device", text(row(share, 0).findViewById(R.id.item_type)));
        row(share, 0).performClick();
        confirm();
        // Confirming a share moves the row between tabs: shared rises to 2 and share drops to 0.
        waitFor(() -> shared.getAdapter().getItemCount() == 2 && share.getAdapter().getItemCount() == 0);
        assertTrue(family.shares.contains(id(plug) + "/1001"));

        row(shared, 0).performClick();
        confirm();
        // Cancelling row 0 of the shared tab, the heater, moves it back, leaving one row in each
        // tab.
        waitFor(() -> share.getAdapter().getItemCount() == 1 && shared.getAdapter().getItemCount() == 1);
        assertFalse(family.shares.contains(id(heater) + "/1001"));
    }
}
