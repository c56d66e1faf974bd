/*
 * Shows the signed-in user's profile, device counts and a grid of family members, and lets the
 * user open, rename or remove a member or add one. onFindViews builds the grid on the shared
 * mUserList, onInitViews fills the header and starts the device count request, and onResume
 * reloads the members from the server on every return to the screen. The grid always ends with one
 * "add member" tile and is padded with named placeholders up to six entries. Rename and delete
 * change mUserList at once and then send the change to the server.
 */
package com.weltenia.smarthome.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.adapter.FamilyGridAdapter;
import com.weltenia.smarthome.entity.ShareDevice;
import com.weltenia.smarthome.entity.ShareUser;
import com.weltenia.smarthome.entity.User;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	protected ActionBar mActionBar;
	protected ImageView mAvatarView;
	protected TextView mUserTv;
	protected TextView mCntBindTv;
	protected TextView mCntShareTv;
	protected GridView mUserGridView;
	/**
	 * Adapter over mUserList, so every change to the list must be followed by
	 * notifyDataSetChanged.
	 */
	protected FamilyGridAdapter mGridAdapter;

	protected List<ShareUser> mUserList;
	/**
	 * Placeholder names from R.array.family_member, loaded on the first successful member fetch;
	 * deleteItem reads it.
	 */
	private String[] familyNames;

	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_family);
	}

	@Override
	protected void onFindViews() {
		super.onFindViews();
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle(R.string.family_title);

		mUserTv = (TextView) findViewById(R.id.user);
		mCntBindTv = (TextView) findViewById(R.id.cnt_bind);
		mCntShareTv = (TextView) findViewById(R.id.cnt_share);
		mCntBindTv.setOnClickListener(this);
		mCntShareTv.setOnClickListener(this);

		mAvatarView = (ImageView) findViewById(R.id.avatar);

		mUserGridView = (GridView) findViewById(R.id.gridview);
		mUserGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemClick(parent, position);
			}
		});

		mUserGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ShareUser su = (ShareUser) parent.getItemAtPosition(position);

				final String uName = su.getFriendName();
				final String userid = su.getUserId();
				final String friendid = su.getFriendId();
				// Only entries with a friend name get the rename/delete menu; other entries ignore
				// the long press.
				if (uName != null) {
					itemLongClick(parent, position, userid, friendid);
				}
				return true;
			}
		});

		mUserList = new ArrayList<ShareUser>();
		mGridAdapter = new FamilyGridAdapter(this, mUserList);
		mUserGridView.setAdapter(mGridAdapter);
		mUserGridView.setOnItemClickListener(this);
	}

	/**
	 * 实现长按修改昵称或者删除成员
	 */
	private void itemLongClick(final AdapterView<?> parent, final int position,
			final String userid, final String friendid) {
		// Item order must match the switch cases below: 0 rename, 1 delete, 2 cancel.
		String[] items = new String[] { getString(R.string.change_nick), getString(R.string.delete),
				getString(R.string.cancel) };
		AlertDialog.Builder alert = new AlertDialog.Builder(FamilyActivity.this);
		alert.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					editFriendTag(parent, position, userid, friendid);
					break;
				case 1:
					deleteItem(position, userid, friendid);
					break;
				case 2:
					dialog.dismiss();
					break;
				}
			}

		});
		final AlertDialog alerts = alert.create();
		alerts.show();
	}

	/**
	 * 删除家庭成员
	 */
	private void deleteItem(int position, final String userid, final String friendid) {
		ShareUser su = new ShareUser();
		// Math.max keeps the index at 0 or above when position is greater than 5.
		su.setFriendTag(familyNames[Math.max(0, 5 - position)]);
		mUserList.remove(position);
		mUserList.remove(mUserList.size() - 1);
		mUserList.add(su);
		ShareUser addData = new ShareUser();
		addData.setPerson(false);
		mUserList.add(addData);
		mGridAdapter.notifyDataSetChanged();
		// The server call comes after the local change, so the grid updates without waiting for
		// the network.
		mUserGridView.postInvalidate();
		// 同步服务器
		deleteFromServen(userid, friendid);

	}

	/**
	 * 通知服务器删除成员
	 */
	private void deleteFromServen(final String userid, final String friendid) {
		// 从服务器删除
		Rest rest = new Rest("user/friends/delete");
		rest.addParam("userId", userid);
		rest.addParam("friendId", friendid);
		rest.post(new Callback() {
			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
				toast(msg);
				getFamilyUsers();
			}

			@Override
			public void onError() {
				toast(getString(R.string.modify_fail));
				getFamilyUsers();
			}

			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
				Log4j.e(getString(R.string.del_friend_success));
			}
		});
	}

	/**
	 * 修改昵称
	 */
	private void editFriendTag(final AdapterView<?> parent, final int position,
			final String userid, final String friendid) {
		final EditText edit = new EditText(FamilyActivity.this);
		AlertDialog.Builder dialog = new AlertDialog.Builder(FamilyActivity.this);
		dialog.setTitle(R.string.change_nick).setView(edit)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Input is trimmed, so a name of only spaces counts as empty and is
						// rejected with a toast.
						String str = edit.getText().toString().trim();
						final ShareUser su = (ShareUser) parent.getItemAtPosition(position);

						if (TextUtils.isEmpty(str)) {
							toast(getString(R.string.nick_cannot_empty));
							return;
						} else {
							su.setFriendTag(str);
							editFriendTagSev(str, userid, friendid, su);
							// The new tag is set on the grid item before the server replies, so
							// the grid shows it at once.
							mGridAdapter.notifyDataSetChanged();
						}
					}
				}).show();
	}

	/**
	 * 通知服务器修改昵称
	 */
	private void editFriendTagSev(final String str, final String userid, final String friendid,
			final ShareUser su) {
		Rest rest = new Rest("user/friends/update");
		rest.addParam("userId", userid);
		rest.addParam("friendId", friendid);
		rest.addParam("friendTag", str);
		rest.post(new Callback() {
			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
				toast(msg);
			}

			@Override
			public void onError() {
				toast(getString(R.string.modify_fail));
			}

			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
				// Sets the tag again once the server confirms, on the same ShareUser object the
				// grid shows.
				su.setFriendTag(str);
				toast(getString(R.string.modify_success));
			}
		});
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();
		User user = GlobalApplication.getInstance().getUser_2();
		// The avatar is loaded only when a picture URL is present; otherwise the layout's default
		// image stays.
		if (user.getPicurl() != null && !TextUtils.isEmpty(user.getPicurl())) {
			Picasso.with(this).load(user.getPicurl()).into(mAvatarView);
		}
		mUserTv.setText(user.getNickname());
		getCntBindAndShared();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from AddFamilyActivity or ShareUserDevicesActivity
		// shows the latest members.
		getFamilyUsers(); // 家庭成员
	}

	protected void getFamilyUsers() {
		GlobalApplication.getInstance().PREF_MANAGER.getString("username", "");
		String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");
		Rest rest = new Rest("user/" + userid + "/friends");
		rest.addParam("userId", userid);
		rest.get(new Callback() {
			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
				Log4j.i(rawJsonObj.toString());
			}

			@Override
			public void onError() {
				Log4j.i("onError");
			}

			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				// The list is cleared only once a successful reply arrives, so failures leave the
				// old grid in place.
				mUserList.clear();
				try {
					String value = rawJsonObj.getJSONArray("data").toString();
					List<ShareUser> mUsers = JsonUtil.jsonArrayStringToList(value, ShareUser.class);

					for (ShareUser su : mUsers) {
						mUserList.add(su);
					}

					familyNames = getResources().getStringArray(R.array.family_member);

					// Pads to six entries with placeholder names. For example, 2 members from the
					// server give diff = 4, adding familyNames[0..3]. Seven or more members get no
					// padding.
					if (mUserList.size() < 6) {
						int diff = 6 - mUserList.size();
						for (int n = 0; n < diff; n++) {
							ShareUser ss = new ShareUser();
							ss.setFriendTag(familyNames[n]);
							mUserList.add(ss);
						}
					}

					// Always added last; itemClick and deleteItem both expect the add tile at the
					// end of the list.
					ShareUser su = new ShareUser();
					// 标示“添加成员”的位置
					su.setPerson(false);
					mUserList.add(su);
					mGridAdapter.notifyDataSetChanged();
					mUserGridView.postInvalidate();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 统计绑定和共享的设备数量
	 */
	protected void getCntBindAndShared() {
		GlobalApplication.getInstance().PREF_MANAGER.getString("username", "");
		final String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");

		Rest rest = new Rest("user/" + userid + "/equipment");
		// Failures are ignored here, so the count labels keep their layout text.
		rest.get(new Callback() {
			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
			}

			@Override
			public void onError() {
			}

			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				System.out.println(rawJsonObj.toString());
				try {
					int bind = 0;
					int shared = 0;
					String value = rawJsonObj.getJSONArray("data").toString();
					List<ShareDevice> mUsers = JsonUtil.jsonArrayStringToList(value,
							ShareDevice.class);
					for (ShareDevice su : mUsers) {
						// Permission "1" counts as bound and any other value as shared. For
						// example, permissions "1", "2", "1" give bind 2 and shared 1.
						if (su.getPermissions().equals("1")) {
							bind++;
						} else {
							shared++;
						}
					}

					mCntBindTv.setText(getString(R.string.device_cnt_bind) + bind);
					mCntShareTv.setText(getString(R.string.device_cnt_share) + shared);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
		itemClick(adapterView, position);
	}

	/**
	 * Three cases: the add tile and any entry with no user id open AddFamilyActivity. A member
	 * with a user id opens ShareUserDevicesActivity with its friend id, picture, tag and name.
	 */
	public void itemClick(final AdapterView<?> adapterView, int position) {
		ShareUser user = (ShareUser) adapterView.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		if (!user.isPerson()) {
			launch(this, AddFamilyActivity.class, null);
		} else if (user.getUserId() != null) {
			bundle.putString("uid", user.getFriendId());
			bundle.putString("avatar", user.getFriendPicture());
			bundle.putString("name", user.getFriendTag());
			bundle.putString("mobile", user.getFriendName());
			launch(this, ShareUserDevicesActivity.class, bundle);
		} else {
			launch(this, AddFamilyActivity.class, null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cnt_bind:
			launch(this, MyDeviceListActivity.class, null);
			break;
		case R.id.cnt_share:
			launch(this, SharedToMeDeviceActivity.class, null);
			break;
		}
	}

}
