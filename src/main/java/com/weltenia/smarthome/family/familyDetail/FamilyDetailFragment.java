/*
 * Shows one family member's details and the actions on them, in one of two modes picked by the
 * class of the "family" argument: a ShareUser (mode 0) or a FriendUser (mode 1). In mode 0 the
 * avatar and tag come from the ShareUser at once. getDetail then looks the member up on the server
 * to fill name, phone and address, and passes the avatar URL through myHandler to reload the
 * picture. Mode 0 also offers a "more" menu that renames the tag or deletes the member on the
 * server, and its button opens FamilyShareActivity. Mode 1 hides that menu, and its button hands
 * an AddFragment to the host through OnButtonClick.
 */
package com.weltenia.smarthome.family.familyDetail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.weltenia.smarthome.EventType.FriendListEvent;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.FriendUser;
import com.weltenia.smarthome.entity.ShareUser;
import com.weltenia.smarthome.family.familyAdd.AddFragment;
import com.weltenia.smarthome.family.familyShare.FamilyShareActivity;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.utils.SPUtils;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.widget.CircleImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyDetailFragment extends Fragment {

    private ActionBar mActionbar;
    private CircleImageView mAvatar;
    private TextView mFamilyTag; //关系
    private TextView mFamilyName; //名字
    private TextView mAddress; //地址
    private TextView mPhone;
    private Button mShare_bt;

    private ShareUser mShareUser;
    /**
     * 0 when the argument is a ShareUser, 1 when it is a FriendUser; initData reads it to decide
     * what is shown, and the bottom button reads it to decide what a tap does.
     */
    private int mType;
    /**
     * In mode 1 this is the argument itself; in mode 0 it is set later from the first result of
     * getDetail.
     */
    private FriendUser mFriendUser;
    /**
     * Set by the host so that, in mode 1, it can show the AddFragment this fragment builds; it
     * must be set before the button is tapped.
     */
    private OnButtonClick mOnButtonClick;

    public void setOnButtonClick(OnButtonClick onButtonClick){
        mOnButtonClick = onButtonClick;
    }

    /**
     * Receives the tapped view and the fragment the host should display next.
     */
    public interface OnButtonClick{
        void onClick(View view, Fragment fragment);
    }

    public FamilyDetailFragment() {
    }

    public static FamilyDetailFragment newInstance() {
        FamilyDetailFragment fragment = new FamilyDetailFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_familydetail,container,false);
        Bundle bundle = getArguments();

        mAvatar = ((CircleImageView) view.findViewById(R.id.family_avatar_iv));
        mFamilyTag = (TextView) view.findViewById(R.id.familyTag_tv);
        mFamilyName = (TextView) view.findViewById(R.id.familyName_tv);
        mPhone = (TextView) view.findViewById(R.id.phone);
        mAddress = ((TextView) view.findViewById(R.id.address));
        mShare_bt = (Button) view.findViewById(R.id.family_bt);
        mActionbar = ((ActionBar) view.findViewById(R.id.actionbar));
        mActionbar.getSumbitView().setText(getString(R.string.more));
        mActionbar.getSumbitView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                more();
            }
        });

        // The arguments must carry a Parcelable under "family", and its runtime class picks the
        // mode. getDetail only sends a request here, and the name, phone and address are filled in
        // from its reply.
        if(bundle.getParcelable("family") instanceof ShareUser){
            mShareUser = bundle.getParcelable("family");
            getDetail();
            mType = 0;
        }else if(bundle.getParcelable("family") instanceof FriendUser){
            mFriendUser = bundle.getParcelable("family");
            mType = 1;
        }

        // initData reads mType and the chosen user object, so it has to run after the branch
        // above.
        initData();

        mShare_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 opens device sharing for this member; mode 1 offers to add the contact as
                // a family member.
                if(mType == 0){
                    shareDevice();
                }else if(mType == 1){
                    addForFamily();
                }
            }
        });
        return view;

    }

    /**
     * 根据用户手机号 再次查询用户信息
     */
    private void getDetail(){
        // Looks the member up by the friend name held in the ShareUser, sent as "userName" to
        // user/list.
        String friendName = mShareUser.getFriendName();
        Rest rest = new Rest("user/list");
        rest.addParam("userName",friendName);
        rest.post(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
                // The "data" field is parsed as a JSON array of FriendUser. An empty array returns
                // at once and leaves the mode 0 fields as initData set them; when there are
                // several matches, only the first is used.
                List<FriendUser> FriendUsers = JsonUtil.jsonArrayStringToList(rawJsonObj.getString("data"), FriendUser.class);
                if(FriendUsers.size() == 0){return;}

                mFriendUser = FriendUsers.get(0);
                if(mFriendUser!=null){
                    mFamilyName.setText(getString(R.string.nick,mFriendUser.getNickName()));
                    mPhone.setText(mFriendUser.getUserName());
                    mAddress.setText(mFriendUser.getAddress());
                }

                // The avatar URL goes to myHandler instead of being loaded here. handleMessage
                // matches on this same what value, so the two must stay equal.
                Message message = new Message();
                message.what = 291;
                Bundle bundle = new Bundle();
                bundle.putString("picture",mFriendUser.getPicUrl());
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

    /**
     * Bound to the looper of the thread that creates the fragment, so handleMessage runs there and
     * not on whatever thread delivers the network reply.
     */
    final Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 291:
                    String picture = msg.getData().getString("picture");
                    // getActivity() is null if the fragment was detached before the reply arrived,
                    // and nothing is loaded then.
                    if(getActivity()!=null){
                        Glide.with(getActivity()).load(picture).into(mAvatar);
                    }

                    break;
            }
        }
    };

    /**
     * 添加为家庭成员
     */
    private void addForFamily(){

        // The contact's user name and nickname become the AddFragment's "familyName" and
        // "nickName" arguments.
        String userName = mFriendUser.getUserName();
        String nickName = mFriendUser.getNickName();

        Bundle bundle = new Bundle();
        bundle.putString("familyName",userName);
        bundle.putString("nickName",nickName);


        AddFragment fragment = AddFragment.newInstance();
        fragment.setArguments(bundle);

        // Needs mOnButtonClick set through setOnButtonClick; the host decides how the fragment is
        // shown.
        mOnButtonClick.onClick(mShare_bt,fragment);

    }

    /**
     * 更多操作
     */
    private void more(){
        // The item positions match the which values in the switch: 0 renames, 1 deletes, 2
        // cancels. This menu is reachable only in mode 0, because initData hides the submit view
        // in mode 1.
        final String[] items = {getString(R.string.change_nick),getString(R.string.delete_family),getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0://修改备注
                        editFriendTag();
                        break;

                    case 1:
                        showDialog();
                        break;

                    case 2: // 取消
                        dialog.dismiss();
                        break;
                }
            }
        }).create().show();
    }

    /**
     * 删除家庭成员
     */
    private void showDialog() {
        // Deleting asks for confirmation first; only the positive button sends the request.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.delete_family_2)
                .setMessage(R.string.delete_family_msg)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //  删除
                        delete();
                    }
                }).show();
    }

    /**
     * 请求 删除家庭成员
     */
    private void delete(){
        // The pair is identified by the ShareUser's user and friend ids, so this runs only with
        // mode 0 data.
        Rest rest = new Rest("user/friends/delete");
        rest.addParam("userId",mShareUser.getUserId());
        rest.addParam("friendId",mShareUser.getFriendId());

        rest.post(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
                if(getActivity()!=null){
                    Toast.makeText(getActivity(),getString(R.string.del_friend_success),Toast.LENGTH_SHORT).show();
                }
                /** 删除好友后 通过 EventBus 将好友的ID传到通讯录进行 列表删除操作 */
                EventBus.getDefault().post(new FriendListEvent(mShareUser.getFriendId()));
                // Closes the host activity after a successful delete, since the member it shows is
                // gone.
                if(getActivity()!=null){
                    getActivity().finish(); // 结束页面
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
     * 编辑好友备注
     */
    private void editFriendTag(){
        final EditText edit = new EditText(getActivity());
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.change_nick)
                .setView(edit)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The trimmed text is checked in order: not empty, no space, at most 10
                        // characters. For example, "  Mom " becomes "Mom" and passes, while "Aunt
                        // May" fails on its space. A failing tag shows a toast and sends nothing.
                        final String friendTag = edit.getText().toString().trim();
                        /**  昵称不能为空 */
                        if (TextUtils.isEmpty(friendTag)) {
                            Toast.makeText(getActivity(),getString(R.string.nick_cannot_empty),Toast.LENGTH_SHORT).show();
                            return;
                        } else if(friendTag.contains(" ")){
                            Toast.makeText(getActivity(),getString(R.string.nick_cannot_space),Toast.LENGTH_SHORT).show();
                            return;
                        } else if(friendTag.length()>10){
                            Toast.makeText(getActivity(),getString(R.string.nick_cannot_long),Toast.LENGTH_SHORT).show();
                            return;
                        }

                        editFriendTagSev(friendTag);
                    }
                }).show();
    }

    /**
     * 请求 修改请求家庭成员备注
     */
    private void editFriendTagSev(final String friendTag){
        // Sends the new tag with the same user and friend ids that delete uses.
        Rest rest = new Rest("user/friends/update");
        rest.addParam("userId",mShareUser.getUserId());
        rest.addParam("friendId",mShareUser.getFriendId());
        rest.addParam("friendTag",friendTag);

        rest.post(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
                // Updates the local copy and the displayed tag.
                mShareUser.setFriendTag(friendTag);
                mFamilyTag.setText(friendTag);
                if(getActivity()!=null){
                    Toast.makeText(getActivity(),getString(R.string.modify_success),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {

            }

            @Override
            public void onError() {
                // A transport error shows the failure toast only when the fragment is still
                // attached.
                if(getActivity()!=null){
                    Toast.makeText(getActivity(),getString(R.string.modify_fail),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 共享设备
     */
    private void shareDevice(){

        // The tag, not the account name, is passed as "friendName", together with the friend id as
        // "friendid"; FamilyShareActivity reads both keys.
        String friendid = mShareUser.getFriendId();
        String friendName = mShareUser.getFriendTag();

        Bundle bundle = new Bundle();
        bundle.putString("friendid",friendid);
        bundle.putString("friendName",friendName);
        Intent intent = new Intent(getActivity(), FamilyShareActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 初始化数据
     */
    private void initData(){
        if(mType == 0){  //  好友共享的家庭成员
            mActionbar.setTitle(getString(R.string.family_detail));
            Glide.with(getActivity()).load(mShareUser.getFriendPicture()).into(mAvatar);
            // A null tag is shown as the realName string instead.
            mFamilyTag.setText(mShareUser.getFriendTag()==null?getString(R.string.realName):mShareUser.getFriendTag());

        }else if(mType == 1){  //  通讯录的家庭成员

            mActionbar.setTitle(getString(R.string.data_detail));
            // Hides the "more" action, so rename and delete cannot be reached in mode 1.
            mActionbar.getSumbitView().setVisibility(View.GONE);
            if(mFriendUser!=null) {

                Glide.with(getActivity()).load(mFriendUser.getPicUrl()).into(mAvatar);
                mFamilyTag.setVisibility(View.GONE);
                // A null nickname is formatted into the nick template as an empty string.
                mFamilyName.setText(getString(R.string.nick, mFriendUser.getNickName()==null?"":mFriendUser.getNickName()));
                mPhone.setText(mFriendUser.getUserName());
                mAddress.setText(mFriendUser.getAddress());
                mShare_bt.setText(getString(R.string.add_for_family));

                // The add button is hidden when the contact's user name is already in the list
                // stored under "existedUser", so an existing member is not offered again.
                List<String> list = (List<String>) SPUtils.getList(getActivity(),"existedUser");
                if(list.contains(mFriendUser.getUserName())){
                    mShare_bt.setVisibility(View.GONE);
                }

            }
        }
    }
}
