/*
 * Second registration screen, where the user fills in a nickname, avatar and region and accepts
 * the agreement before the profile is sent. onFindViews pre-fills the fields from the
 * application's getUser_2() user. Picking an avatar uploads it at once through setUserAvatar,
 * before the rest of the form is submitted. The region codes mAddr1..mAddr3 come either from that
 * pre-fill or from the CityPicker callback, and submitAccountInfo requires mAddr1. The agreement
 * box is ticked when RegisterAgreement returns RESULT_OK for REQUST_AGREE, so the order of calls
 * is: fill the fields, optionally upload an avatar, accept the agreement, then submit.
 */
package com.weltenia.smarthome.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.config.Constants;
import com.weltenia.smarthome.entity.User;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.CityPicker;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.utils.PermissionUtils;
import com.weltenia.smarthome.utils.SDcardUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterStep2Activity extends BaseActivity implements View.OnClickListener {
    private EditText mNickView;
    private ImageView mAvatarView;
    private TextView mMobileView;
    private TextView mLocView;
    private Button mSubmitBtn;
    private String avatarPath;
    private String province;
    private String city;
    /**
     * The three region codes are sent as area1..area3; they start empty so that isEmpty() in
     * submitAccountInfo is null-free and rejects a form with no region chosen.
     */
    private String mAddr1 = "";
    private String mAddr2 = "";
    private String mAddr3 = "";
    private CheckBox mAgreeCheck;
    private TextView mAgreement;
    /**
     * Request code for RegisterAgreement; onActivityResult matches it through the literal case
     * 400, so both must change together.
     */
    public final static int REQUST_AGREE = 400;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_register_step2);
        setTitle(getString(R.string.improve_myinfo));
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mAvatarView = (ImageView) findViewById(R.id.avatar);
        mNickView = (EditText) findViewById(R.id.nick);
        mMobileView = (TextView) findViewById(R.id.mobile);
        mLocView = (TextView) findViewById(R.id.city);
        mSubmitBtn = (Button) findViewById(R.id.save);
        mSubmitBtn.setOnClickListener(this);
        mAgreeCheck = (CheckBox) findViewById(R.id.agreement);
        mAgreement= (TextView) findViewById(R.id.agreement_item);
        mAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(RegisterStep2Activity.this, RegisterAgreement.class);
                startActivityForResult(intent,REQUST_AGREE,null);
            }
        });
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.findViewById(R.id.back_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back opens LoginActivity without calling finish(), so this screen stays on the
                // back stack beneath it.
                Intent intent=new Intent(RegisterStep2Activity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
        mAvatarView.setOnClickListener(this);
        mLocView.setOnClickListener(this);

            GlobalApplication.getInstance(); province = GlobalApplication.PREF_MANAGER.getString("province", "");
            GlobalApplication.getInstance(); city = GlobalApplication.PREF_MANAGER.getString("city", "");


        // The rest of the pre-fill needs a stored user; without one every field keeps its layout
        // default.
        User user =GlobalApplication.getInstance().getUser_2();
       if(user == null)
           return;
        mMobileView.setText(user.getUsername());
        // An empty or null nickname is passed straight to setText, because URLDecoder.decode would
        // throw a NullPointerException on null; a non-empty one is URL-decoded first.
        if(TextUtils.isEmpty(user.getNickname()))
            mNickView.setText(user.getNickname());
        else
            mNickView.setText(URLDecoder.decode(user.getNickname()));
        if(!TextUtils.isEmpty(user.getPicurl()))
            Picasso.with(this).load(user.getPicurl()).into(mAvatarView);
        // The address text and codes are restored only when area1 is set. The ""+ concatenation
        // turns a null area2 or area3 into the string "null", not an empty value.
        if(!TextUtils.isEmpty(user.getArea1())){
            if(TextUtils.isEmpty(user.getAddress()))
                mLocView.setText(user.getAddress());
            else
                mLocView.setText(URLDecoder.decode(user.getAddress()));
            mAddr1 = ""+user.getArea1();
            mAddr2 = ""+user.getArea2();
            mAddr3 = ""+user.getArea3();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar:
                popupWindow();
                break;
            case R.id.save:
                submitAccountInfo();
                break;
            case R.id.city:
                com.weltenia.api.util.Callback callback=new com.weltenia.api.util.Callback() {
                    @Override
                    public void onSuccess(Object result) {
                        // The picker result is read as six strings: even indexes are stored as the
                        // codes, and odd indexes are joined for display. For example, with a, A,
                        // b, B, c, C the codes become a/b/c and the text becomes "ABC".
                        String[] addr =(String[]) result;
                        mLocView.setTextColor(getResources().getColor(R.color.black));
                        mLocView.setText(addr[1] + addr[3] + addr[5]);
                        mAddr1 = addr[0];
                        mAddr2 = addr[2];
                        mAddr3 = addr[4];
                    }

                    @Override
                    public void onFail(Object result) {

                    }
                };
                CityPicker picker = new CityPicker(this);
                picker.showCity(v,this,callback);
                break;
            default:
                break;
        }
    }
    /**
     * Validates the form in a fixed order, stopping at the first failure with an alert: empty
     * name, a name containing a space, a name longer than 15 bytes, no region, then an unticked
     * agreement. Only then does it PUT the profile to "user".
     */
    protected void submitAccountInfo() {
        final String name = mNickView.getText().toString().trim();
        GlobalApplication.getInstance();
        // userId is read from preferences, not from the pre-filled user, so registration step one
        // must already have stored it.
        String userid = GlobalApplication.PREF_MANAGER.getString("userid", "");
        if (TextUtils.isEmpty(name)) {
            alert(getString(R.string.pls_input_legal_name_empty));
            return;
        }
        if(name.contains(" ")) {
            alert(getString(R.string.pls_input_legal_name));
            return;
        }
        // getBytes() uses the platform default charset, UTF-8 on Android. Five CJK characters at 3
        // bytes each give 15 bytes and pass; a sixth gives 18 and is rejected, while 15 ASCII
        // letters pass.
        if(name.getBytes().length>15) {/** 英文15/中文5 **/
            alert(getString(R.string.content_is_too_long2));
            return;
        }
        if(mAddr1.isEmpty()){
            alert(getString(R.string.pls_input_address));
            return;
        }
        if(!mAgreeCheck.isChecked()){
            alert(getString(R.string.read_agreement));
            return;
        }
        Rest rest = new Rest("user");
        rest.addParam("userId", userid);
        rest.addParam("nickName", name);
        showProgressDialog("",getString(R.string.submiting));
        rest.addParam("area1", mAddr1);
        rest.addParam("area2", mAddr2);
        rest.addParam("area3", mAddr3);
        // The displayed region text is sent as the free-form address next to the codes.
        rest.addParam("address", mLocView.getText().toString());
        rest.put(new com.weltenia.smarthome.network.Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
                toast(getString(R.string.modify_infos_success));
                try {
                    // The server's "data" object replaces the application's user. A JSON error is
                    // only printed, and navigation to SlideMenuActivity still happens.
                    JSONObject userObj=rawJsonObj.getJSONObject("data");
                    User user =JsonUtil.jsonStringToObject(userObj.toString(),User.class);
                    GlobalApplication.getInstance().setUser(user);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                launch(RegisterStep2Activity.this, SlideMenuActivity.class,null);
                finish();
            }
            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {
                Log4j.i(rawJsonObj.toString());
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
     * Three-item chooser for camera, album or cancel. Cancel (index 2) falls through the switch,
     * and the dialog closes on its own because setItems dismisses on a click.
     */
    protected void popupWindow() {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
        final CharSequence[] menu = new CharSequence[3];
        menu[0] = getString(R.string.capture);
        menu[1] = getString(R.string.album);
        menu[2] = getString(R.string.cancel);
        localBuilder.setItems(menu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {
                switch (pos) {
                    case 0: {
                        String[] perms = {Manifest.permission.CAMERA};
                        boolean isAllGranted = PermissionUtils.checkPermissionAllGranted(RegisterStep2Activity.this, perms);
                        if (isAllGranted) {
                            capture();
                        } else {
// 如果没有授权，则请求授权
                            ActivityCompat.requestPermissions(RegisterStep2Activity.this, perms, 1010);
                        }
                        dialog.dismiss();
                    }
                    break;
                    case 1:
                        pickPhotos();
                        dialog.dismiss();
                        break;
                }
            }
        });
        localBuilder.show();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are left to the superclass only.
        if (requestCode == 1010) {
        } else
            return;
        boolean isAllGranted = true;
// 判断是否所有的权限都已经授予了
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
                break;
            }
        }
        // On refusal the dialog offers the app's system details page, because a denied permission
        // may no longer show the system prompt.
        if (isAllGranted) {
// 如果所有的权限都授予了, 则启动拍照
            capture();
        } else {
// 弹出对话框告诉用户需要权限的原因, 并引导用户去应用权限管理中手动打开权限按钮
            new AlertDialog.Builder(this).setMessage("需要开启拍照权限")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
// 跳转到应用设置界面
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        }
                    }).setNegativeButton("取消", null).create().show();
        }
    }
    protected void pickPhotos() {
        // Stale temp and crop files are removed before each pick or capture, so that a file found
        // later belongs to this attempt.
        File tmpFile = new File(Constants.DISH_TMP_FILE);
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
        File cropFile = new File(Constants.DISH_CROP_FILE);
        if (cropFile.exists()) {
            cropFile.delete();
        }
        if (!SDcardUtil.sdcardExists()) {
            Toast.makeText(this, R.string.warning_no_sdcard, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Intent intentPick = new Intent(Intent.ACTION_GET_CONTENT);
            intentPick.setType("image/*");
            intentPick.addCategory(Intent.CATEGORY_OPENABLE);
            // Request 100 is handled in onActivityResult. The catch covers the case where no
            // activity can handle ACTION_GET_CONTENT, which Android reports by throwing
            // ActivityNotFoundException.
            startActivityForResult(intentPick, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    protected void capture() {
        File tmpFile = new File(Constants.DISH_TMP_FILE);
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
        File cropFile = new File(Constants.DISH_CROP_FILE);
        if (cropFile.exists()) {
            cropFile.delete();
        }
        if (!SDcardUtil.sdcardExists()) {
            Toast.makeText(this, R.string.warning_no_sdcard, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        // With EXTRA_OUTPUT the camera writes the full image into DISH_TMP_FILE and returns no
        // data Intent payload, so request 200 is judged by whether that file exists.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
        startActivityForResult(intent, 200);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored for all three requests, including the agreement screen,
        // which then leaves the checkbox as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 100:
                Uri imageUri = null;
                if (data != null) {
                    imageUri = data.getData();
                }
                if (imageUri != null) {
                    // The content Uri must resolve to a readable local path because the upload
                    // sends a File. A null path or a missing file asks the user to pick again.
                    avatarPath = SDcardUtil.getAbsoluteFilePath(this, imageUri);
                    File auxFile = avatarPath == null ? null : new File(avatarPath);
                    if (auxFile == null || !auxFile.exists()) {
                        Toast.makeText(this, R.string.pls_select_pic_again, Toast.LENGTH_SHORT).show();
                    } else {
                        setUserAvatar(avatarPath);
                    }
                }
                break;
            case 200:
                // Despite its name, this checks DISH_TMP_FILE, the camera output written by
                // capture().
                File cropFile = new File(Constants.DISH_TMP_FILE);
                if (cropFile.exists()) {
                    avatarPath = Constants.DISH_TMP_FILE;
                    setUserAvatar(avatarPath);
                } else {
                    Toast.makeText(this, R.string.instance_bitmap_fail, Toast.LENGTH_SHORT).show();
                }
                break;
            case 400:
                mAgreeCheck.setChecked(true);
                break;
        }
    }
    /**
     * Uploads the image at path to "user/upload" with the stored userId. On success it takes
     * data[0].url from the response array, stores it on the application's user, and shows it in
     * the avatar view.
     */
    protected void setUserAvatar(final String path) {
        GlobalApplication.getInstance();
        String userid = GlobalApplication.PREF_MANAGER.getString("userid", "");
        Rest rest = new Rest("user/upload");
        rest.addParam("userId", userid);
        rest.addParam("image", new File(path));
        rest.postFile(new com.weltenia.smarthome.network.Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
                // The success toast appears before parsing, so it shows even if the response lacks
                // a url or there is no stored user.
                toast(getString(R.string.modify_infos_success));
                try {
                    JSONArray pics = rawJsonObj.getJSONArray("data");
                    String url = pics.getJSONObject(0).getString("url");
                    User user = GlobalApplication.getInstance().getUser_2();
                    if(user == null)
                        return;
                    user.setPicUrl(url);
                    if (url != null && !TextUtils.isEmpty(url)){
                        Picasso.with(RegisterStep2Activity.this).load(url).into(mAvatarView);
                        mAvatarView.postInvalidate();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {
                Log4j.i(rawJsonObj.toString());
                toast(getString(R.string.modify_infos_fail));
            }
            @Override
            public void onError() {
                Log4j.i("onError");
                toast(getString(R.string.modify_infos_fail));
            }
        });
    }
}
