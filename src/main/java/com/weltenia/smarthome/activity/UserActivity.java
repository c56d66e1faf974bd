/*
 * Shows the signed-in user's profile and lets the user change the avatar, nickname and address,
 * change the password, switch accounts or log out. Each time the screen resumes, the profile
 * fields are read from the application-wide User object. A successful upload or address update
 * writes to that same object, so the next refresh shows the new value. An avatar change runs as a
 * chain: source dialog, runtime permission check, camera or picker activity, onActivityResult,
 * then a file upload through Rest. The camera and the picker share fixed temp file paths from
 * Constants, and those files are deleted before each new attempt.
 */
package com.weltenia.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.config.Constants;
import com.weltenia.smarthome.entity.User;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.CityPicker;
import com.weltenia.smarthome.utils.PermissionUtils;
import com.weltenia.smarthome.utils.SDcardUtil;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// 用户信息
public class UserActivity extends BaseActivity implements View.OnClickListener {
	private ActionBar mActionBar;
	/**
	 * 请求拍照
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	/**
	 * 请求选择照片
	 */
	private static final int PICK_IMAGE_ACTIVITY_REQUSET_CODE = 200;
	private TextView mAccountTv;
	private TextView mNickTv;
	private TextView mAreaTv;
	private TextView mDetailTv;
	private ImageView mAvatarIv;
	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_user);
	}

	@Override
	protected void onFindViews() {
		super.onFindViews();
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle(R.string.user_infos);
		mAccountTv = (TextView) findViewById(R.id.account);
		mNickTv = (TextView) findViewById(R.id.nick);
		mAreaTv = (TextView) findViewById(R.id.area);
		mDetailTv = (TextView) findViewById(R.id.detail);
		mAvatarIv = (ImageView) findViewById(R.id.avatar);
		findViewById(R.id.modify).setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);
		findViewById(R.id.avatarItem).setOnClickListener(this);
		findViewById(R.id.nickItem).setOnClickListener(this);
		findViewById(R.id.detailItem).setOnClickListener(this);
		findViewById(R.id.modifyItem).setOnClickListener(this);
		findViewById(R.id.switchItem).setOnClickListener(this);
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();
		// With no cached user the method returns early, and the labels keep whatever text they
		// already had.
		User user = GlobalApplication.getInstance().getUser_2();
		if (user == null) {
			return;
		}
		mAccountTv.setText(user.getUsername());
		// Empty values are shown as they are and only non-empty ones are URL-decoded; for example
		// "Home%20A" or "Home+A" is shown as "Home A".
		if (TextUtils.isEmpty(user.getNickname())) {
			mNickTv.setText(user.getNickname());
		} else {
			mNickTv.setText(URLDecoder.decode(user.getNickname()));
		}
		if (TextUtils.isEmpty(user.getAddress())) {
			mDetailTv.setText(user.getAddress());
		} else {
			mDetailTv.setText(URLDecoder.decode(user.getAddress()));
		}
		// Picasso loads the image asynchronously; without a picture URL the image view keeps its
		// current drawable.
		if (!TextUtils.isEmpty(user.getPicurl())) {
			Picasso.with(UserActivity.this).load(user.getPicurl())
					.into(mAvatarIv);
		}
	}

	/**
	 * 修改用户头像
	 */
	protected void setUserAvatar(String path) {
		// The user id is taken from preferences, not from the User object; if none is stored, an
		// empty string is sent.
		String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid","");
		Rest rest = new Rest("user/upload");
		rest.addParam("userId", userid);
		// The path is either the picker's resolved file path or the camera temp file; it is posted
		// as a file part through postFile.
		rest.addParam("image", new File(path));
		rest.postFile(new Callback() {

			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				toast(getString(R.string.modify_infos_success));
				try {
					// The new URL is read from data[0].url. A missing key throws JSONException,
					// which is only printed, and by then the success toast has already been shown.
					String url = rawJsonObj.getJSONArray("data")
							.getJSONObject(0).getString("url");
					User user = GlobalApplication.getInstance().getUser_2();
					if (user == null) {
						return;
					}
					// Updating the shared User means that onInitViews, run from onResume, keeps
					// showing the new avatar.
					user.setPicUrl(url);
					if (url == null || TextUtils.isEmpty(url)) {
						return;
					}
					Picasso.with(UserActivity.this).load(url).into(mAvatarIv);
					mAvatarIv.postInvalidate();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
				Log4j.i(rawJsonObj.toString());
				// Failure and error both end in the same fixed toast; the server's msg is not
				// shown here, unlike in submitAddressInfo.
				toast(getString(R.string.modify_infos_fail));
			}

			@Override
			public void onError() {
				Log4j.i("onError");
				toast(getString(R.string.modify_infos_fail));

			}
		});

	}

	@Override
	public void onClick(View v) {
		// The bundle is filled only for the nickname editor; every other target is launched with
		// null extras.
		Bundle bundle = new Bundle();
		User user = GlobalApplication.getInstance().getUser_2();
		switch (v.getId()) {
		case R.id.modify:
		// Both the modify button and the modify row open the password screen.
		case R.id.modifyItem://修改密码
			launch(UserActivity.this, ModifyUserPwdActivity.class, null);
			break;
		case R.id.logout:
			logoutDialog();
			break;
		case R.id.avatarItem:
			popupWindow();
			break;
		case R.id.switchItem://账号切换
			launch(UserActivity.this, AccountMgrActivity.class, null);
			// This screen is finished after account management is opened, so pressing back does
			// not return to this profile.
			finish();
			break;

		case R.id.nickItem:
			if (user == null) {
				break;
			}
			String nick = user.getNickname();
			// The editor gets the decoded nickname as its default, a hint and the key "nick"; a
			// change shows up here only because onResume reloads the labels from the shared User.
			if (!TextUtils.isEmpty(user.getNickname())) {
				nick = URLDecoder.decode(user.getNickname());
			}
			bundle.putString("default", nick);
			bundle.putString("hint", getString(R.string.hint_input_user_nick));
			bundle.putString("key", "nick");
			launch(UserActivity.this, ModifyStringActivity.class, bundle);
			break;
		case R.id.detailItem:
			com.weltenia.api.util.Callback callback = new com.weltenia.api.util.Callback() {
				@Override
				public void onSuccess(Object result) {
					// The picker result is treated as a six-element String array. The even slots
					// become area1 to area3 and the odd slots are joined into the detail address,
					// so {a,b,c,d,e,f} gives areas a, c, e and detail "bdf".
					String[] addr = (String[]) result;
					submitAddressInfo(addr[0], addr[2], addr[4], addr[1] + addr[3] + addr[5]);
				}

				// A pick that reports failure does nothing.
				@Override
				public void onFail(Object result) {

				}
			};
			CityPicker cityPicker = new CityPicker(this);
			cityPicker.showCity(v, this, callback);
			break;
		default:
			break;
		}
	}

	/**
	 * 提交详细地址
	 */
	protected void submitAddressInfo(String area1, String area2, String area3, final String detail) {
		String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid","");
		Rest rest = new Rest("user");
		rest.addParam("userId", userid);
		// The progress dialog is hidden on all three callback paths, so each path calls
		// hideProgressDialog.
		showProgressDialog("", getString(R.string.submiting));
		rest.addParam("area1", area1);
		rest.addParam("area2", area2);
		rest.addParam("area3", area3);
		rest.addParam("address", detail);//地址
		rest.put(new Callback() {
			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				hideProgressDialog();
				toast(getString(R.string.modify_infos_success));
				User user = GlobalApplication.getInstance().getUser_2();
				if (user == null) {
					return;
				}
				// Only the detail text is stored on the User; the three area values are sent but
				// not kept locally, and the label shows the decoded detail.
				user.setAddress(detail);
				mDetailTv.setText(URLDecoder.decode(user.getAddress()));

			}

			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
				Log4j.i(rawJsonObj.toString());
				// Here the server's own message is shown instead of a fixed string.
				toast(msg);
				hideProgressDialog();
			}

			@Override
			public void onError() {

				toast(getString(R.string.modify_infos_fail));
				hideProgressDialog();
			}
		});
	}

	/**
	 * 退出
	 */
	private void logoutDialog() {
		AlertDialog alert = new AlertDialog.Builder(UserActivity.this)
				.setMessage(R.string.logout_or_not)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
							                    int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
							                    int which) {
								// 退出流程
								//UmengUtil分析
								UmengUtil.Event(UserActivity.this, UmengUtil.UmengEventId.EventLogout, new HashMap<String, String>());
								// Logout clears only the stored username. It then opens login and
								// finishes both the slide menu host and this screen, so neither
								// stays on the back stack.
								GlobalApplication.getInstance().PREF_MANAGER.putString("username","");
								launch(UserActivity.this, LoginActivity.class, null);
								SlideMenuActivity.instance.finish();
								finish();
							}
						}).create();
		alert.show();
	}

	/**
	 * 选择头像来源
	 */
	protected void popupWindow() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Item indexes follow the array order: 0 is the camera, 1 is the album, and 2, cancel,
		// falls to default.
		builder.setItems(new CharSequence[]{
				getString(R.string.capture), getString(R.string.album),
				getString(R.string.cancel)
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0://拍照
					String[] permissions = new String[] {
							"android.permission.CAMERA",
					};
					// The camera path needs CAMERA. If it is missing, it is requested with code
					// 1010 and capture continues in onRequestPermissionsResult.
					boolean isAllGranted = PermissionUtils.checkPermissionAllGranted(UserActivity.this, permissions);
					if (isAllGranted) {
						capture();
					}else{
						ActivityCompat.requestPermissions(UserActivity.this,permissions,1010);
					}
					dialog.dismiss();
					break;
				case 1://相册选取
					String[] permissions1 = new String[] {
							"android.permission.READ_EXTERNAL_STORAGE",
					};
					// The album path needs READ_EXTERNAL_STORAGE, which is requested with code
					// 1011.
					boolean isAllGranted2 = PermissionUtils.checkPermissionAllGranted(UserActivity.this, permissions1);
					if (isAllGranted2) {
						pickPhotos();
					}else{
						ActivityCompat.requestPermissions(UserActivity.this,permissions1,1011);
					}

					dialog.dismiss();
					break;

				default:
					break;
				}
			}
		});
		builder.show();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If grantResults is empty, the loop never runs and the flag stays true, so the action
        // still goes ahead.
        boolean isAllGranted = true;

        // 判断是否所有的权限都已经授予了
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
                break;
            }
        }

        if (isAllGranted) {
            // 如果所有的权限都授予了, 则拍照或选取照片
			if(requestCode==1010){
				capture();
			}else{
				pickPhotos();
			}
        } else {
            // 弹出对话框告诉用户需要权限的原因, 并引导用户去应用权限管理中手动打开权限按钮
            new AlertDialog.Builder(this)
                    .setMessage("需要开启相关权限")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The settings button opens this app's system details page, where the
                            // permissions can be switched on by hand.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                    .setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create()
                    .show();
        }
    }

    /**
	 * 选取照片
	 */
	protected void pickPhotos() {
		// Old temp and crop files are removed first, so a stale image from an earlier attempt
		// can't be taken as the new result.
		File tmpFile = new File(Constants.DISH_TMP_FILE);
		if (tmpFile.exists())
			tmpFile.delete();
		File cropFile = new File(Constants.DISH_CROP_FILE);
		if (cropFile.exists())
			cropFile.delete();
		if (!SDcardUtil.sdcardExists()) {
			Toast.makeText(UserActivity.this, R.string.warning_no_sdcard,
					Toast.LENGTH_SHORT).show();
			return;
		}

		try {
			Intent intentPick = new Intent(Intent.ACTION_GET_CONTENT);
			intentPick.setType("image/*");
			intentPick.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(intentPick,
					PICK_IMAGE_ACTIVITY_REQUSET_CODE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 拍照
	 */
	protected void capture() {
		File tmpFile = new File(Constants.DISH_TMP_FILE);
		if (tmpFile.exists())
			tmpFile.delete();
		File cropFile = new File(Constants.DISH_CROP_FILE);
		if (cropFile.exists())
			cropFile.delete();
		if (!SDcardUtil.sdcardExists()) {
			Toast.makeText(UserActivity.this, R.string.warning_no_sdcard,
					Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to DISH_TMP_FILE through EXTRA_OUTPUT, so
		// onActivityResult checks that file instead of reading the returned intent.
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				Constants.DISH_TMP_FILE)));
		startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reading the profile on every resume picks up changes made on screens opened from
		// here, such as the nickname editor.
		onInitViews();
	}

	/**
	 * 选取/拍照回调函数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK are ignored for both request codes.
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
		case PICK_IMAGE_ACTIVITY_REQUSET_CODE:
			Uri imageUri = null;
			if (data != null)
				imageUri = data.getData();
			if (imageUri != null) {
				// The content URI is turned into a file path because the upload needs a File; if
				// no existing file backs it, the user is asked to pick again.
				String path = SDcardUtil.getAbsoluteFilePath(this, imageUri);
				File auxFile = path == null ? null : new File(path);
				if (auxFile == null || !auxFile.exists()) {
					Toast.makeText(UserActivity.this,
							R.string.pls_select_pic_again, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				setUserAvatar(path);
			}
			break;
		case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
			// This checks the camera temp file; if it exists, the camera saved a photo, and that
			// file is uploaded.
			File cropFile = new File(Constants.DISH_TMP_FILE);
			if (cropFile.exists())
				setUserAvatar(Constants.DISH_TMP_FILE);
			else
				Toast.makeText(UserActivity.this,
						R.string.instance_bitmap_fail, Toast.LENGTH_SHORT)
						.show();
			break;

		default:
			break;
		}
	}
}
