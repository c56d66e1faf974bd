/*
 * Tests sharing one device from ShareActivity and managing groups in SelectGroupActivity, both
 * built straight from intents with the FamilyTestBase data. The share screen lists only friends
 * the device is not yet shared with and counts those it is shared with. The group screen adds,
 * renames, deletes and picks groups kept in family.tags. How a tap ends depends on the move extra:
 * without it, the group is stored in preferences and RESULT_OK is returned; with it, the device
 * given by id, mac and slaveid is moved into the group.
 */
package com.weltenia.smarthome.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.activity.SelectGroupActivity;
import com.weltenia.smarthome.family.ShareFamily.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Sharing one device with friends (ShareActivity) and device groups (SelectGroupActivity). */
@RunWith(RobolectricTestRunner.class)
public class ShareAndGroupTest extends FamilyTestBase {

    @Test
    public void shareOneDeviceWithFriends() {
        // A deep copy, so changing its id and tag leaves Dad's entry untouched.
        JsonObject son = family.friends.get(0).deepCopy();
        son.addProperty("friendId", "1002");
        son.addProperty("friendTag", "Son");
        family.friends.add(son);
        // Son already has the heater, so only Dad is listed and the count starts at 1.
        family.shares.add(id(heater) + "/1002");
        // The extras name the heater both by its id and by its MAC and slave.
        Intent intent = new Intent().setClassName("com.weltenia.smarthome", ShareActivity.class.getName())
                .putExtra("equipmentid", id(heater)).putExtra("mac", "AC-CF-23-00-00-01")
                .putExtra("slaveid", "00-00").putExtra("equipName", "Living room");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        RecyclerView friends = share.findViewById(R.id.userlist_recy);
        waitFor(() -> friends.getAdapter().getItemCount() == 1);
        assertEquals("Living room", text(share.findViewById(R.id.title)));
        assertEquals("Shared with 1 members", text(share.findViewById(R.id.bottomText)));
        assertEquals("Dad", text(row(friends, 0).findViewById(R.id.item_device)));
        row(friends, 0).performClick();
        confirm();
        // Sharing with Dad removes him from the list and raises the count to 2.
        waitFor(() -> friends.getAdapter().getItemCount() == 0);
        assertTrue(family.shares.contains(id(heater) + "/1001"));
        assertEquals("Shared with 2 members", text(share.findViewById(R.id.bottomText)));
    }

    private SelectGroupActivity groups(Intent intent) {
        JsonObject bedroom = new JsonObject();
        bedroom.addProperty("tagid", 1);
        bedroom.addProperty("tagname", "Bedroom");
        bedroom.addProperty("userid", "1000");
        // Tag 1, added before the screen is built, gives it two rows, and position 1 is Bedroom.
        family.tags.put(1, bedroom);
        return Robolectric.buildActivity(SelectGroupActivity.class, intent).setup().get();
    }

    private static void nameGroup(String name) {
        AlertDialog named = dialog();
        ((EditText) named.findViewById(R.id.input)).setText(name);
        named.findViewById(R.id.ok).performClick();
        waitFor(() -> true);
    }

    @Test
    public void groupsAreAddedRenamedDeletedAndChosen() {
        SelectGroupActivity select = groups(fromMenu("Groups"));
        ListView list = select.findViewById(R.id.list);
        waitFor(() -> list.getCount() == 2);
        click(select, R.id.submit_action);
        nameGroup("");
        // An empty name is refused with a toast, and the same dialog takes the next name.
        assertEquals("Please enter a group name", ShadowToast.getTextOfLatestToast());
        nameGroup("Abcdefghijklmnopqrstuv");
        // 22 letters is too long; the refusal is the message of a new dialog, so a fresh add is
        // started before Study.
        assertEquals("The name is too long", shadowOf(dialog()).getMessage().toString());
        click(select, R.id.submit_action);
        nameGroup("Study");
        waitFor(() -> list.getCount() == 3);

        // Here the long-press menu has delete at 0 and rename at 1, the reverse of the family
        // grid.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        chooseItem(1);
        nameGroup("Kids");
        waitFor(() -> "Kids".equals(((com.weltenia.smarthome.entity.Tag) list.getItemAtPosition(1)).getTagname()));
        int study = ((com.weltenia.smarthome.entity.Tag) list.getItemAtPosition(2)).getTagid();
        // The heater goes into Study and the plug into Bedroom, to see which devices the delete
        // touches.
        heater.tagid = study;
        plug.tagid = 1;
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        chooseItem(0);
        confirm();
        // Deleting Study leaves only Bedroom in the cloud and two rows in the list.
        waitFor(() -> list.getCount() == 2 && family.tags.size() == 1);
        assertEquals(Arrays.asList(0, 1), Arrays.asList(heater.tagid, plug.tagid)); // the deleted group's device is in none
        click(select, R.id.submit_action);
        nameGroup("Office");
        waitFor(() -> list.getCount() == 3);
        // The new group does not reuse the deleted Study's id.
        assertNotEquals(study, ((com.weltenia.smarthome.entity.Tag) list.getItemAtPosition(2)).getTagid());

        // A tap without move stores the chosen group in preferences and returns RESULT_OK.
        list.performItemClick(null, 1, 1);
        assertEquals(1, GlobalApplication.PREF_MANAGER.getInt("tagid", 0));
        assertEquals("Kids", GlobalApplication.PREF_MANAGER.getString("tagname", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
    }

    @Test
    public void moveDeviceIntoTappedGroup() {
        // With move true and the plug's id, MAC and slave, a tap moves the plug instead of
        // choosing a group.
        Intent intent = new Intent().putExtra("move", true).putExtra("id", id(plug))
                .putExtra("mac", "AC-CF-23-00-00-01").putExtra("slaveid", "00-01");
        SelectGroupActivity select = groups(intent);
        ListView list = select.findViewById(R.id.list);
        waitFor(() -> list.getCount() == 2);
        list.performItemClick(null, 1, 1);
        waitFor(select::isFinishing);
        assertEquals(1, plug.tagid);
        // The move leaves the stored group alone, so it stays at its default of 0.
        assertEquals(0, GlobalApplication.PREF_MANAGER.getInt("tagid", 0));
    }
}
