/*
 * Lists the current user's friends who do not yet have access to one device, and lets the user
 * share the device with a friend by tapping that friend's row. onCreate reads the device from the
 * fragment arguments and starts two chained requests: getList fetches all friends, and its
 * callback passes them to getSharedfriends, which asks which friends already have the device. That
 * callback splits the friends so that those without the device fill mDatas and the adapter, while
 * the names of those with it go into friendNames, whose size is shown in the bottom text. A
 * confirmed share moves one friend from the list to friendNames, and tapping the bottom text shows
 * those names in a dialog.
 */
package com.weltenia.smarthome.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.adapter.QuickAdapter;
import com.weltenia.smarthome.entity.ShareUser;
import com.weltenia.smarthome.entity.UserFriendEquip;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.widget.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */

public class UserListFragment extends Fragment {
    private ActionBar mActionbar;
    private EmptyRecyclerView mRecy;
    private QuickAdapter mAdapter;
    /**
     * Rows shown by the adapter. It is handed to the adapter once and after that only cleared,
     * added to or removed from in place.
     */
    private List<ShareUser> mDatas;
    /**
     * Device identity read from the arguments in initData, then sent with the share and lookup
     * requests.
     */
    private String mEquipmentid, mMac, mSlaveid, mDeviceName;
    private TextView mBottomText;
    /**
     * Tags of friends who already have the device, counted in the bottom text and listed by
     * showShare. Entries are only ever appended.
     */
    List<String> friendNames = new ArrayList<>();

    public UserListFragment() {

    }

    public static UserListFragment newInstance() {
        UserListFragment fragment = new UserListFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onCreateView, so the friend requests are already started before any view or
        // adapter exists.
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_userlist, container, false);
        mActionbar = (ActionBar) view.findViewById(R.id.actionbar);
        // mDeviceName is set in onCreate, so the title is known here.
        mActionbar.setTitle(mDeviceName);
        mActionbar.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mRecy = (EmptyRecyclerView) view.findViewById(R.id.userlist_recy);
        mBottomText = (TextView) view.findViewById(R.id.bottomText);

        View emptyView = view.findViewById(R.id.empty_layer);
        TextView empytMessage = (TextView) emptyView.findViewById(R.id.empty_message);
        empytMessage.setText(getString(R.string.empty_friend));
        mRecy.setEmptyView(emptyView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecy.setLayoutManager(layoutManager);
        // Shows the count at once if friendNames was filled before the view was built. Otherwise
        // the request callbacks set it later.
        if (friendNames.size() > 0) {
            mBottomText.setText(getString(R.string.shared_family_2, friendNames.size()));
        }
        mBottomText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare();
            }
        });
        initAdapter();
        return view;
    }

    private void initAdapter() {

        // Each row shows a friend's tag and picture. Tapping the row asks to confirm before
        // anything is sent.
        mAdapter = new QuickAdapter<ShareUser>(mDatas) {
            public int getLayoutId(int viewType) {
                return R.layout.item_share_notype;
            }

            public void convert(VH holder, final ShareUser data, int position) {

                holder.setText(R.id.item_device, data.getFriendTag());
                holder.setImageView(getActivity(), R.id.item_avatar, data.getFriendPicture());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(data);
                    }
                });


            }
        };
        mRecy.setAdapter(mAdapter);
    }


    /**
     * The fragment needs an arguments Bundle holding the keys id, mac, slaveid and deviceName,
     * because getArguments() is dereferenced directly.
     */
    private void initData() {
        mDatas = new ArrayList<>();
        Bundle bundle = getArguments();
        mEquipmentid = bundle.getString("id");
        mMac = bundle.getString("mac");
        mSlaveid = bundle.getString("slaveid");
        mDeviceName = bundle.getString("deviceName");

        getList();

    }


    /**
     * First of the two chained requests: it fetches the full friend list for the user id kept in
     * preferences.
     */
    private void getList() {
        String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");
        Rest rest = new Rest("user/" + userid + "/friends");
        rest.addParam("userId", userid);
        rest.get(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
                // Reads the "data" array of the response into ShareUser objects.
                List<ShareUser> data = JsonUtil.jsonArrayStringToList(rawJsonObj.getJSONArray("data").toString(), ShareUser.class);

                // With no friends the second request is never made, so mDatas stays empty and the
                // empty view is shown.
                if (data != null && data.size() != 0) {
                    getSharedfriends(data);
                }
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {

            }

            @Override
            public void onError() {

            }
        });

    }


    /**
     * Confirmation dialog naming the device and the friend. Only the positive button sends the
     * share request.
     */
    private void showDialog(final ShareUser data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.tip))
                .setMessage(getString(R.string.share_device_tofriend, mDeviceName, data.getFriendTag()))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareDevice(data);
                    }
                }).create().show();
    }


    /**
     * Shares the device with one friend. The friends parameter is a JSON array holding a single
     * object whose only key is friendId.
     */
    private void shareDevice(final ShareUser data) {
        String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");
        JSONArray array = new JSONArray();
        JSONObject obj = new JSONObject();
        try {
            obj.put("friendId", data.getFriendId());
            array.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Rest rest = new Rest("user/equipment/share");
        rest.addParam("userId", userid);
        rest.addParam("equipmentId", mEquipmentid);
        rest.addParam("mac", mMac);
        rest.addParam("slaveId", mSlaveid);
        rest.addParam("friends", array);
        rest.post(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
                Toast.makeText(getActivity(), "添加成功", Toast.LENGTH_SHORT).show();
                // On success the friend leaves the selectable list and joins the shared names, so
                // the list and the count stay consistent. On failure or error both stay as they
                // were.
                mDatas.remove(data);
                mAdapter.notifyDataSetChanged();
                friendNames.add(data.getFriendTag());
                mBottomText.setText(getString(R.string.shared_family_2, friendNames.size()));
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {

            }

            @Override
            public void onError() {

            }
        });

    }

    /**
     * Builds a dialog with one centred TextView per entry in friendNames, stacked in the layout's
     * LinearLayout. The dialog's own button closes it.
     */
    private void showShare() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View root = View.inflate(getActivity(), R.layout.dialog_showlist, null);
        LinearLayout linear = (LinearLayout) root.findViewById(R.id.Dialog_linear);
        for (String s : friendNames) {
            TextView t = new TextView(getActivity());
            t.setGravity(Gravity.CENTER);
            t.setTextColor(getResources().getColor(R.color.dark));
            t.setText(s);
            linear.addView(t);
        }
        AlertDialog dialog = builder.setView(root).create();
        Button bt = (Button) root.findViewById(R.id.dalog_bt);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * Second request. It receives the full friend list from getList, asks which friends already
     * have this equipment, and splits the friends into the two groups.
     */
    private void getSharedfriends(final List<ShareUser> data) {
        String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");
        Rest rest = new Rest("user/friend/equipment");
        rest.addParam("userId", userid);
        rest.addParam("equipmentId", mEquipmentid);
        rest.post(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
                List<UserFriendEquip> list = JsonUtil.jsonArrayStringToList(rawJsonObj.getJSONArray("data").toString(), UserFriendEquip.class);
                // Cleared before refilling, so a repeated response replaces the rows instead of
                // appending to them.
                mDatas.clear();
                if (list != null && list.size() != 0) {
                    // Friends not yet sharing this equipment become selectable; the rest are listed as shared
                    List<String> temp = new ArrayList<String>();
                    // temp starts as the ids of all friends.
                    for (ShareUser s : data) {
                        temp.add(s.getFriendId());
                    }
                    // temp2 holds the ids of friends that the response lists for this equipment.
                    List<String> temp2 = new ArrayList<String>();
                    for (UserFriendEquip u : list) {
                        temp2.add(u.getFriendId());
                    }
                    // temp3 ends up as the ids in both lists. Taking them out of temp leaves only
                    // the friends without the device. For example, with friends A, B and C and a
                    // response listing B, temp3 is [B] and temp becomes [A, C].
                    List<String> temp3 = new ArrayList<String>(temp2);
                    temp3.retainAll(temp);
                    temp.removeAll(temp3);
                    List<ShareUser> users = new ArrayList<ShareUser>();
                    // Maps the remaining ids back to their ShareUser objects. In the example,
                    // users becomes [A, C].
                    for (int i = 0; i < data.size(); i++) {
                        for (int j = 0; j < temp.size(); j++) {
                            if (data.get(i).getFriendId().equals(temp.get(j))) {
                                users.add(data.get(i));
                            }
                        }
                    }
                    // This changes the list passed in from getList, leaving only friends who
                    // already have the device ([B] in the example). Their tags are then added to
                    // friendNames.
                    data.removeAll(users);
                    for (int i = 0; i < data.size(); i++) {
                        friendNames.add(data.get(i).getFriendTag());
                    }
                    mDatas.addAll(users);
                } else {
                    // No friend has the device, so every friend can be chosen.
                    mDatas.addAll(data);
                }
                if (mDatas.size() != 0) {
                    mAdapter.notifyDataSetChanged();
                }
                // The count is set even when nothing was added, so the bottom text always shows
                // the current size of friendNames.
                mBottomText.setText(getString(R.string.shared_family_2, friendNames.size()));
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {

            }

            @Override
            public void onError() {

            }
        });
    }

}
