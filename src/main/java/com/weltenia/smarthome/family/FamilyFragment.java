/*
 * Shows the signed-in user's avatar and name above a list of family entries: friends fetched from
 * the server, followed by placeholder rows for each family tag that no friend already uses.
 * onCreateView starts the request and wires the views, and initData then resets the tags and
 * allocates mUserList. The network callback rebuilds mUserList, saves known names and posts the
 * list to a Handler, which feeds FamilyAdapter and then installs a QuickAdapter. EventBus removal
 * events arrive between onCreate and onDestroy; they prune mUserList and refresh the list.
 */
package com.weltenia.smarthome.family;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weltenia.smarthome.EventType.FriendListEvent;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.adapter.FamilyAdapter;
import com.weltenia.smarthome.adapter.QuickAdapter;
import com.weltenia.smarthome.entity.ShareUser;
import com.weltenia.smarthome.entity.User;
import com.weltenia.smarthome.family.familyAdd.FamilyAddActivity;
import com.weltenia.smarthome.family.familyDetail.FamilyDetailActivity;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.DividerItemDecoration;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.utils.SPUtils;
import com.weltenia.smarthome.widget.ActionBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyFragment extends Fragment {

    private ActionBar mActionbar;
    private ImageView mAvatar_iv;
    private TextView mUsername;
    private RecyclerView mRecyList;
    private QuickAdapter<ShareUser> mAdapter;
    /**
     * Shared by the network callback, the Handler message and the event subscriber; it stays null
     * until initData runs.
     */
    protected List<ShareUser> mUserList;
    /**
     * Starts as the full string array and loses every tag a fetched friend already carries;
     * whatever remains becomes placeholder rows.
     */
    private List<String> mFamilyTag = new ArrayList<>();
    private FamilyAdapter mFamilyAdapter;


    public static FamilyFragment newInstance() {
        return new FamilyFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_family, container, false);
        // The request is sent before initData, so its callback relies on the response arriving
        // after mUserList has been allocated.
        getFamilyList();

        mActionbar = rootView.findViewById(R.id.actionbar);
        mAvatar_iv = rootView.findViewById(R.id.family_avatar_iv);
        mUsername = rootView.findViewById(R.id.family_user_tv);
        mRecyList = rootView.findViewById(R.id.family_recy);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyList.setLayoutManager(layoutManager);
        mRecyList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        mFamilyAdapter = new FamilyAdapter();
        // This empty FamilyAdapter is shown first; when data arrives the Handler fills it and then
        // replaces it with a QuickAdapter.
        mRecyList.setAdapter(mFamilyAdapter);
        initView();
        initData();

        return rootView;
    }

    /**
     * Builds a fresh QuickAdapter over the given list each time data arrives. Rows whose isPerson
     * is true open the detail screen with the ShareUser passed as a Parcelable, and placeholder
     * rows open the add screen.
     */
    private void initAdapter(List<ShareUser> userList) {
        mAdapter = new QuickAdapter<ShareUser>(userList) {
            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_family;
            }

            @Override
            public void convert(VH holder, final ShareUser data, int position) {
                // Writing an empty string stops a recycled row from showing an earlier entry's
                // tag; the share count is set the same way in both branches.
                if (TextUtils.isEmpty(data.getFriendTag())) {
                    holder.setText(R.id.item_familyTag, "");
                    holder.setText(R.id.item_deviceNum, getString(R.string.share_device_cnt, data.getShareCount()));
                } else {
                    holder.setText(R.id.item_familyTag, data.getFriendTag());
                    holder.setText(R.id.item_deviceNum, getString(R.string.share_device_cnt, data.getShareCount()));
                }

                holder.setImageView(getActivity(), R.id.item_avatar, data.getFriendPicture());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (data.isPerson()) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("family", data);
                            Intent intent = new Intent(getActivity(), FamilyDetailActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), FamilyAddActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }
        };
        mRecyList.setAdapter(mAdapter);
    }

    /**
     * Runs on every view creation, so tags removed by an earlier fetch are restored before the
     * next response trims them again.
     */
    private void initData() {
        String[] familyNames = this.getResources().getStringArray(R.array.family_member);
        List<String> list = Arrays.asList(familyNames);
        mFamilyTag.clear();
        mFamilyTag.addAll(list);
        mUserList = new ArrayList<>();
    }

    private void getFamilyList() {
        // The user's own name comes only from preferences; userid is used both in the path and as
        // the userId parameter.
        final String username = GlobalApplication.getInstance().PREF_MANAGER.getString("username", "");
        String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");
        Rest rest = new Rest("user/" + userid + "/friends");
        rest.addParam("userId", userid);
        rest.get(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
                List<ShareUser> userList;
                mUserList.clear();
                userList = JsonUtil.jsonArrayStringToList(rawJsonObj.getJSONArray("data").toString(),
                        ShareUser.class);
                List<String> mList = new ArrayList<>();
                mList.add(username);
                // Example: with tags A, B, C and friends tagged B and X, the free tags become A
                // and C, giving the two friends followed by placeholders A and C.
                for (ShareUser user : userList) {
                    user.setPerson(true);
                    mList.add(user.getFriendName());
                    mUserList.add(user);
                    if (mFamilyTag.contains(user.getFriendTag())) {
                        // remove(Object) drops only the first match, so a second friend with the
                        // same tag finds it already gone.
                        mFamilyTag.remove(user.getFriendTag());
                    }
                }
                // Saved under existedUser: the user's own name first, then every friend name in
                // response order.
                SPUtils.saveList(getActivity(), "existedUser", mList);
                // Placeholders carry only a tag, a zero share count and isPerson false, which
                // sends their clicks to the add screen.
                for (String n : mFamilyTag) {
                    ShareUser user = new ShareUser();
                    user.setFriendTag(n);
                    user.setShareCount(0);
                    user.setPerson(false);
                    mUserList.add(user);
                }

                // The cast holds because initData creates mUserList as an ArrayList; 291 is the
                // code the handler matches.
                Message message = new Message();
                message.what = 291;
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("userlist", (ArrayList<? extends Parcelable>) mUserList);
                message.setData(bundle);
                myHandler.sendMessage(message);
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {

            }

            @Override
            public void onError() {

            }
        });
    }

    final Handler myHandler = new Handler() {
        // Reads the list back out of the Bundle, gives it to FamilyAdapter along with a context,
        // and then installs a QuickAdapter over the same list.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 291:
                    Bundle b = msg.getData();
                    List<ShareUser> userlist = b.getParcelableArrayList("userlist");
                    mFamilyAdapter.setDatas(userlist, getContext());
                    initAdapter(userlist);
                    break;
            }
        }
    };

    private void initView() {
        User user = GlobalApplication.getInstance().getUser_2();
        // Avatar and nickname are set only when a user exists and has a picture URL; otherwise the
        // layout defaults remain.
        if (user != null && !TextUtils.isEmpty(user.getPicurl())) {
            Glide.with(getActivity()).load(user.getPicurl()).into(mAvatar_iv);
            mUsername.setText(user.getNickname());
        }
        mActionbar.setTitle(R.string.family_title);
        // The submit view is relabelled as an append button that opens the same add screen as a
        // placeholder row.
        mActionbar.getSumbitView().setText(getString(R.string.append));
        mActionbar.getSumbitView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FamilyAddActivity.class);
                startActivity(intent);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriendListEvent(FriendListEvent event) {
        // The event's device value is compared with each entry's friend id, and equals is called
        // on it, so it must be non-null.
        String friendid = event.getDevice();
        for (int i = 0; i < mUserList.size(); i++) {
            if (friendid.equals(mUserList.get(i).getFriendId())) {
                mUserList.remove(i);
            }
        }
        // mAdapter is only created by initAdapter
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
