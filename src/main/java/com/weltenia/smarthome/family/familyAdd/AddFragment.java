/*
 * One screen with two modes chosen by its arguments. onCreateView sets the title, the tag field's
 * visibility and the button text for the mode, and the single button calls search or add to match.
 * search posts the phone to user/list and opens the first match in FamilyDetailActivity. add posts
 * the current user id, the fixed phone and the tag to user/friends, then closes the activity on
 * success.
 */
package com.weltenia.smarthome.family.familyAdd;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.FriendUser;
import com.weltenia.smarthome.family.familyDetail.FamilyDetailActivity;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.widget.ActionBar;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加家庭成员. 无参数: 输入手机号查找用户, 找到后打开其资料 (FamilyDetailActivity);
 * 带 familyName (手机号) 和 nickName: 填写称呼后添加为家庭成员 (user/friends)
 */
public class AddFragment extends Fragment {

    private EditText mPhone;
    private EditText mTag;
    /**
     * Null in search mode and the phone number in add mode; onCreateView sets it once and the
     * click handler branches on it, so this field alone picks the mode.
     */
    private String mFamilyName;

    public static AddFragment newInstance() {
        return new AddFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add, container, false);
        ActionBar actionBar = (ActionBar) view.findViewById(R.id.actionbar);
        mPhone = (EditText) view.findViewById(R.id.family_phone);
        mTag = (EditText) view.findViewById(R.id.family_tag);
        Button button = (Button) view.findViewById(R.id.family_add_bt);
        Bundle bundle = getArguments();
        // Missing arguments count as search mode; the else branch can use bundle without a check,
        // because familyName is only non-null when bundle exists.
        mFamilyName = bundle == null ? null : bundle.getString("familyName");
        if (mFamilyName == null) {
            actionBar.setTitle(R.string.append);
            mTag.setVisibility(View.GONE);
            button.setText(R.string.search);
        } else {
            actionBar.setTitle(R.string.add_for_family);
            mPhone.setText(mFamilyName);
            // The phone is locked in add mode, since add sends mFamilyName rather than the field's
            // text.
            mPhone.setEnabled(false);
            // Prefills the tag with the passed nickname; null leaves the field empty.
            mTag.setText(bundle.getString("nickName"));
            button.setText(R.string.add_for_family);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFamilyName == null) {
                    search();
                } else {
                    add();
                }
            }
        });
        return view;
    }

    private void toast(int resId) {
        Toast.makeText(getActivity(), getString(resId), Toast.LENGTH_SHORT).show();
    }

    private void search() {
        // Trimmed, so input of only spaces counts as empty and is rejected before any request is
        // sent.
        String phone = mPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            toast(R.string.hint_input_mobile);
            return;
        }
        Rest rest = new Rest("user/list");
        rest.addParam("userName", phone);
        rest.post(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
                // A missing data key makes getString throw JSONException out of onSuccess, so
                // nothing is opened.
                List<FriendUser> users = JsonUtil.jsonArrayStringToList(rawJsonObj.getString("data"), FriendUser.class);
                if (users.isEmpty()) {
                    toast(R.string.no_such_user);
                    return;
                }
                Intent intent = new Intent(getActivity(), FamilyDetailActivity.class);
                // Only the first match is used and any others are ignored; FriendUser has to be
                // Serializable or Parcelable for putExtra to accept it.
                intent.putExtra("family", users.get(0));
                startActivity(intent);
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError() {
            }
        });
    }

    private void add() {
        // An empty or whitespace-only tag stops here with a toast and sends nothing.
        String tag = mTag.getText().toString().trim();
        if (TextUtils.isEmpty(tag)) {
            toast(R.string.nick_cannot_empty);
            return;
        }
        Rest rest = new Rest("user/friends");
        // The current user id comes from the stored preference; when it is absent, an empty string
        // is sent.
        rest.addParam("userId", GlobalApplication.PREF_MANAGER.getString("userid", ""));
        rest.addParam("friendId", "");
        rest.addParam("friendName", mFamilyName);
        rest.addParam("groupId", "0");
        rest.addParam("friendTag", tag);
        rest.post(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
                toast(R.string.add_user_success);
                // Finishes the whole host activity rather than popping just this fragment.
                getActivity().finish();
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError() {
                // A generic failure toast, unlike onFailure, which shows the server's own message.
                toast(R.string.add_user_fail);
            }
        });
    }
}
