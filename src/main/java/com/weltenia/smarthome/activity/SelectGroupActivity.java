/*
 * Lists the user's device groups and either records one as the current group or moves a device
 * into it, depending on how the screen was opened. getGroupList fetches the groups, puts an extra
 * entry with id 0 for all devices first, and rebuilds the adapter. Add, rename and delete each
 * send a request, and on success they call getGroupList again to refresh the list. A tap either
 * moves the device passed in the intent (move mode) or stores the group's id and name under the
 * tagid and tagname preferences that getCurrentTag reads. A long press opens a delete/rename menu
 * for every group except the id-0 entry.
 */
package com.weltenia.smarthome.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.adapter.TagListAdapter;
import com.weltenia.smarthome.entity.Tag;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.widget.ActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectGroupActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    protected ListView mListView;
    protected TagListAdapter mAdapter;
    /**
     * The device id, MAC and slave id come from the launch extras and are read only by move2Group.
     */
    private String mEquipmentId;
    /**
     * True when the screen is opened with the move extra; item taps then move the device instead
     * of selecting a group.
     */
    private boolean mIsMoveOption;
    private ActionBar mActionBar;
    private String mMac;
    private String mSlaveId;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_list);
        // move defaults to false when the extra is absent.
        mIsMoveOption = getIntent().getBooleanExtra("move", false);
        mEquipmentId = getIntent().getStringExtra("id");
        mMac = getIntent().getStringExtra("mac");
        mSlaveId = getIntent().getStringExtra("slaveid");
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle(R.string.select_group);
        // The action bar's submit button is relabelled as add and opens the new-group dialog
        // through onClick.
        mActionBar.getSumbitView().setText(R.string.add);
        mActionBar.getSumbitView().setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        getGroupList();
    }

    /**
     * Returns the saved current group, or id 0 with the localized all name when nothing has been
     * stored.
     */
    private Tag getCurrentTag() {
        int tagid = GlobalApplication.PREF_MANAGER.getInt("tagid", 0);
        String tagname = GlobalApplication.PREF_MANAGER.getString("tagname", getString(R.string.all));
        Tag tag = new Tag();
        tag.setTagId(tagid);
        tag.setTagName(tagname);
        return tag;
    }

    /**
     * Records an analytics event on every call, including each refresh after an add, rename or
     * delete, then GETs user/tag/<userid>.
     */
    protected void getGroupList() {
        UmengUtil.Event(this, UmengUtil.UmengEventId.EventSwitchDeviceGroup, new HashMap<String, String>());

        // The current tag is read once, before the request, and handed to the adapter along with
        // the list.
        final Tag tag = getCurrentTag();
        String userid = GlobalApplication.getInstance().getUser_2().getUserid();
        Rest rest = new Rest("user/tag/" + userid);
        rest.get(new com.weltenia.smarthome.network.Callback() {

            @Override
            public void onSuccess(JSONObject rawJsonObj, int state,
                                  String msg) {
                try {
                    JSONArray array = rawJsonObj.getJSONArray("data");
                    List<Tag> tags = new ArrayList<Tag>();
                    List<Tag> tempTag = JsonUtil.jsonArrayStringToList(
                            array.toString(), Tag.class);

                    // The all entry with id 0 always comes first, so a response with three groups
                    // gives four rows.
                    Tag defaultTag = new Tag();
                    defaultTag.setTagId(0);
                    defaultTag.setTagName(getString(R.string.all));
                    tags.add(defaultTag);
                    tags.addAll(tempTag);

                    mAdapter = new TagListAdapter(SelectGroupActivity.this,
                            tags, tag);
                    mListView.setAdapter(mAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state,
                                  String msg) {
                Log4j.i(rawJsonObj.toString());
            }

            @Override
            public void onError() {
                Log4j.i("onError");
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit_action) {
            addGroup();
        }
    }

    /**
     * The dialog's own OK and Cancel buttons are wired by hand, so a failed check returns early
     * and the dialog stays open for correction.
     */
    protected void addGroup() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_group, null);
        final EditText groupNameTv = (EditText) view.findViewById(R.id.input);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.new_group);
        builder.setView(view);
        builder.create();
        final AlertDialog dialog = builder.show();
        view.findViewById(R.id.ok).setOnClickListener(
                new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String groupName = groupNameTv.getText().toString();
                        if (TextUtils.isEmpty(groupName)) {
                            toast(getString(R.string.pls_input_group_name));
                            return;
                        }
                        // A space anywhere in the name, not only at the ends, rejects it.
                        if (groupName.contains(" ")) {
                            alert(getString(R.string.pls_input_legal_name));
                            return;
                        }
                        // The limit counts encoded bytes, not characters: with Android's default
                        // UTF-8, 21 Latin letters pass, but 8 CJK characters (24 bytes) are
                        // rejected.
                        if (groupName.getBytes().length > 21) {
                            alert(getString(R.string.content_is_too_long));
                            return;
                        }

                        // The request is sent before the dialog closes; the list refreshes only
                        // when the server reports success.
                        addGroupRequest(groupName);
                        dialog.dismiss();
                    }
                });
        view.findViewById(R.id.cancel).setOnClickListener(
                new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Uses the same dialog and checks as addGroup, filled in with the group's current name. The
     * group id is sent as a decimal string.
     */
    protected void renameGroup(final Tag tag) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_group, null);
        final EditText groupNameTv = (EditText) view.findViewById(R.id.input);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.un_group);
        builder.setView(view);
        builder.create();
        groupNameTv.setText(tag.getTagname());
        final AlertDialog dialog = builder.show();
        Button okButton = (Button) view.findViewById(R.id.ok);
        okButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String groupName = groupNameTv.getText().toString();
                if (TextUtils.isEmpty(groupName)) {
                    toast(getString(R.string.pls_input_group_name));
                    return;
                }
                if (groupName.contains(" ")) {
                    alert(getString(R.string.pls_input_legal_name));
                    return;
                }
                if (groupName.getBytes().length > 21) {
                    alert(getString(R.string.content_is_too_long));
                    return;
                }

                renameGroupRequest(tag.getTagid() + "", groupName);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(
                new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

    }

    /**
     * PUTs the new name for the given tag id and reloads the list on success.
     */
    protected void renameGroupRequest(String tagid, String groupName) {
        Rest rest = new Rest("user/tag");
        rest.addParam("tagId", tagid);
        rest.addParam("tagName", groupName);
        rest.put(new com.weltenia.smarthome.network.Callback() {

            @Override
            public void onSuccess(JSONObject rawJsonObj, int state,
                                  String msg) {
                getGroupList();
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state,
                                  String msg) {
                Log4j.i(rawJsonObj.toString());
            }

            @Override
            public void onError() {
                Log4j.i("onError");
            }
        });
    }

    /**
     * POSTs the group name with the signed-in user's id and reloads the list on success.
     */
    protected void addGroupRequest(String groupName) {
        String userid = GlobalApplication.getInstance().getUser_2().getUserid();
        Rest rest = new Rest("user/tag");
        rest.addParam("userId", userid);
        rest.addParam("tagName", groupName);
        rest.post(new com.weltenia.smarthome.network.Callback() {

            @Override
            public void onSuccess(JSONObject rawJsonObj, int state,
                                  String msg) {
                getGroupList();
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state,
                                  String msg) {
                Log4j.i(rawJsonObj.toString());
            }

            @Override
            public void onError() {
                Log4j.i("onError");
            }
        });
    }

    /**
     * DELETEs user/tag/<tagId> and reloads the list on success.
     */
    protected void deleteGroupRequest(String tagId) {
        GlobalApplication.getInstance().getUser_2().getUserid();
        Rest rest = new Rest("user/tag/" + tagId);
        rest.delete(new com.weltenia.smarthome.network.Callback() {

            @Override
            public void onSuccess(JSONObject rawJsonObj, int state,
                                  String msg) {
                getGroupList();
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state,
                                  String msg) {
                Log4j.i(rawJsonObj.toString());
            }

            @Override
            public void onError() {
                Log4j.i("onError");
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position,
                            long id) {
        // Rows are Tag objects, including the id-0 all entry, so selecting it stores tagid 0 and
        // moving to it posts tagId 0.
        Tag tag = (Tag) adapterView.getItemAtPosition(position);
        if (mIsMoveOption) {
            move2Group(tag);
        } else {
            // Id and name are saved together so getCurrentTag returns a matching pair; the caller
            // gets RESULT_OK.
            GlobalApplication.PREF_MANAGER.putInt("tagid", tag.getTagid());
            GlobalApplication.PREF_MANAGER.putString("tagname", tag.getTagname());
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View v,
                                   int position, long id) {
        final Tag tag = (Tag) adapterView.getItemAtPosition(position);
        // The all entry cannot be deleted or renamed, and returning true consumes the long press,
        // so no item click follows.
        if (tag.getTagid() == 0) {
            return true;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new CharSequence[]{getString(R.string.delete),
                        getString(R.string.rename_group),
                        getString(R.string.cancel)},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int pos) {
                        // Positions follow the item array order: 0 asks to confirm deletion, 1
                        // renames, and 2 is cancel, which needs no action.
                        switch (pos) {
                            case 0:
                                confirmDelete(tag);
                                dialog.dismiss();
                                break;
                            case 1:
                                renameGroup(tag);
                                dialog.dismiss();
                                break;
                            case 2:
                                break;
                        }
                    }
                });
        builder.show();
        return true;
    }

    /**
     * Posts the device's new group with its id, MAC and slave id from the launch intent. Only
     * success returns RESULT_OK and closes the screen; a failure is logged and the screen stays.
     */
    protected void move2Group(Tag tag) {
        String userid = GlobalApplication.getInstance().getUser_2().getUserid();
        Rest rest = new Rest("user/equipment/update");
        rest.addParam("tagId", tag.getTagid() + "");
        rest.addParam("equipmentId", mEquipmentId);
        rest.addParam("userId", userid);
        rest.addParam("mac", mMac);
        rest.addParam("slaveId", mSlaveId);
        rest.post(new com.weltenia.smarthome.network.Callback() {

            @Override
            public void onSuccess(JSONObject rawJsonObj, int state,
                                  String msg) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state,
                                  String msg) {
                Log4j.i(rawJsonObj.toString());
            }

            @Override
            public void onError() {
                Log4j.i("onError");
            }
        });

    }

    /**
     * Deletion runs only from the positive button, which dismisses the prompt before sending the
     * request.
     */
    protected void confirmDelete(final Tag tag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.delete_group);
        builder.setTitle(R.string.prompt);

        builder.setPositiveButton(R.string.delete,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        deleteGroupRequest(tag.getTagid() + "");
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
