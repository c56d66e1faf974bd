/*
 * Edits the display name and picture of one device, chosen by the mac and slaveMac intent extras.
 * onInitViews looks the device up in DeviceManager, pre-fills the name and loads the current
 * picture. Tapping the avatar offers the camera or a gallery pick, after a permission check; the
 * result comes back through onActivityResult, which sets avatarPath. Save checks the name and
 * posts it to "user/equipment", along with the image file if one was chosen. On success it updates
 * the local entity, stores the returned id, broadcasts the change and switches to
 * SlideMenuActivity.
 */
package com.weltenia.smarthome.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.config.Constants;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.PermissionUtils;
import com.weltenia.smarthome.utils.SDcardUtil;
import com.weltenia.smarthome.utils.SPUtils;
import com.weltenia.smarthome.widget.ActionBar;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.json.JSONObject;

public class ChangeDeviceInfoActivity extends BaseActivity implements View.OnClickListener{

    private ActionBar mActionBar;
    private EditText mNameTv;
    private Button mSaveBtn;

    private ImageView mAvatarIv;
    private int mType;

    /**
     * Null until a picture is successfully picked or captured; while null, no image parameter is
     * sent.
     */
    private String avatarPath;

    protected String mDeviceMac;
    protected String mSlaveMac;
    protected SmartDevice mDevice;
    protected String mEquipmentid;
    protected String mEquipmenturl;



    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_change_deviceinfo);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle(R.string.change_device_info);

        mNameTv = (EditText) findViewById(R.id.name);
        mAvatarIv = (ImageView) findViewById(R.id.avatar);
        mSaveBtn = (Button) findViewById(R.id.save);

        mAvatarIv.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);

    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        mDeviceMac=getIntent().getStringExtra("mac");
        mSlaveMac = getIntent().getStringExtra("slaveMac");
        mEquipmentid = getIntent().getStringExtra("equipmentid");
        mEquipmenturl = getIntent().getStringExtra("equipmenturl");
        int deviceType = getIntent().getIntExtra("deviceType", 0);
        mType = getIntent().getIntExtra("type", 0);
        // The key is both MACs with their hyphens removed and joined. For example, "AA-BB" and
        // "01-02" give "AABB0102". Both extras must be present, or replace throws
        // NullPointerException.
        String deviceKey=mDeviceMac.replace("-","")+mSlaveMac.replace("-", "");
        // The result is used without a null check, so the device must already be registered under
        // this key.
        mDevice= DeviceManager.getSmartDevice(deviceKey);
        String equipmentname = mDevice.getDeviceEntity().getEquipmentname();
        if(equipmentname!=null && !equipmentname.isEmpty()){
            mNameTv.setText(mDevice.getDeviceEntity().getEquipmentname());
        }
        else{
            // The default name is chosen by comparing with Add_Device_TYPE ordinals, and all four
            // square variants share ufo_rect. A type not listed, including the default 0 if it
            // matches no branch, leaves the field empty.
            if (deviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_UFO.ordinal()) {
                mNameTv.setText(getString(R.string.ufo));
            }
            else if (deviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_SQUARE.ordinal()) {
                mNameTv.setText(getString(R.string.ufo_rect));
            } else if (deviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_SQUARE_TWO.ordinal()) {
                mNameTv.setText(getString(R.string.ufo_rect));
            } else if (deviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_SQUARE_NEW.ordinal()) {
                mNameTv.setText(getString(R.string.ufo_rect));
            } else if (deviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_SQUARE_NEWTWO.ordinal()) {
                mNameTv.setText(getString(R.string.ufo_rect));
            } else if (deviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_PLUGIN.ordinal()) {
                mNameTv.setText(getString(R.string.device_plugin));
            }
        }
        loadPic();
    }

    protected void  loadPic(){
        // The URL is trimmed first, so a blank or whitespace-only URL falls back to the bundled
        // default image.
        if(mEquipmenturl!=null && !TextUtils.isEmpty(mEquipmenturl.trim())){
            Picasso.with(this).load(mEquipmenturl).into(mAvatarIv);
        }
        else{
            Picasso.with(this).load(R.mipmap.default_device_ufo_1).into(mAvatarIv);
        }
    }

    protected  void  popupWindow(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new CharSequence[]{
                getString(R.string.capture), getString(R.string.album),
                getString(R.string.cancel)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int pos) {
                // Position 2 (cancel) matches no case. Request codes 1010 (camera) and 1011
                // (storage) are told apart in onRequestPermissionsResult.
                switch (pos) {
                    case 0:// 摄像
                        String[] perms = new String[]{Manifest.permission.CAMERA};
                        boolean isAllGranted = PermissionUtils.checkPermissionAllGranted(ChangeDeviceInfoActivity.this, perms);
                        if (isAllGranted) {
                            capture();
                        } else {
                            ActivityCompat.requestPermissions(ChangeDeviceInfoActivity.this, perms, 1010);
                        }
                        dialog.dismiss();
                        break;
                    case 1:// 相册
                        String[] storagePerms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                        boolean isStorageGranted = PermissionUtils.checkPermissionAllGranted(ChangeDeviceInfoActivity.this, storagePerms);
                        if (isStorageGranted) {
                            pickPhotos();
                        } else {
                            ActivityCompat.requestPermissions(ChangeDeviceInfoActivity.this, storagePerms, 1011);
                        }
                        dialog.dismiss();
                        break;
                }
            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isAllGranted = true;
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
                break;
            }
        }
        if (isAllGranted) {
            if (requestCode == 1010) {
                capture();
            } else {
                pickPhotos();
            }
        } else {
            new AlertDialog.Builder(this).setMessage("需要开启相关权限").setPositiveButton("设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The "package:" scheme makes the settings intent open the details page of
                    // this app's own package.
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            }).setNegativeButton("取消", null).create().show();
        }
    }

    protected void pickPhotos() {
        // The old temp and crop files are deleted first so no stale picture survives. In capture,
        // this also means the tmp file exists afterward only if the camera wrote it, which request
        // code 200 in onActivityResult checks.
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

        Intent intentPick = null;
        try {
            intentPick = new Intent(Intent.ACTION_GET_CONTENT);
            intentPick.setType("image/*");
            intentPick.addCategory(Intent.CATEGORY_OPENABLE);
            // Result arrives as request code 100; any exception while starting the intent is only
            // printed.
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
        // The camera is asked to write the full image to DISH_TMP_FILE rather than return it in
        // the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(tmpFile));
        startActivityForResult(intent, 200);
    }

    protected void submitDeviceInfo(){
        final String name = mNameTv.getText().toString().trim();
        String userid= GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");
        if(TextUtils.isEmpty(name)){
            alert(getString(R.string.pls_input_legal_name_empty));
            return;
        }
        // The name is already trimmed, so this only rejects inner spaces, such as "Living room".
        if(name.contains(" ")){
            alert(getString(R.string.pls_input_legal_name));

            return;
        }
        // The limit counts encoded bytes in the platform default charset, not characters. With
        // UTF-8, 21 ASCII letters pass, as do 7 CJK characters at 3 bytes each (21), but 8 CJK
        // characters (24) are rejected.
        if(name.getBytes().length>21){
            alert(getString(R.string.content_is_too_long));
            return;
        }
        Rest rest = new Rest("user/equipment");
        rest.addParam("equipmentId", mEquipmentid);
        rest.addParam("userId", userid);
        rest.addParam("mac", mDeviceMac);
        rest.addParam("slaveId", mSlaveMac);
        rest.addParam("name", name);

        showProgressDialog("",getString(R.string.submiting));
        // An image file is attached only when a picture was picked or captured; otherwise only the
        // name and ids are sent.
        if(avatarPath!=null && !TextUtils.isEmpty(avatarPath)) {
            rest.addParam("image", new File(avatarPath));
        }
        rest.postFile(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
                toast(getString(R.string.change_device_info_success));
                hideProgressDialog();
                // The local name is updated first. If "data" or "equipmentid" is missing, the
                // exception is caught, so SPUtils and the status broadcast are skipped, but the
                // added-notify broadcast and navigation below still run.
                try {
                    mDevice.getDeviceEntity().setEquipmentname(name);
                    JSONObject aDataObj = rawJsonObj.getJSONObject("data");
                    String id = aDataObj.getString("equipmentid");
                    SPUtils.put(ChangeDeviceInfoActivity.this, getString(R.string.new_label_key), id);
                    notifySmartDeviceDataChanged();
                }catch (Exception e){
                    e.printStackTrace();
                }
                Intent intent=new Intent("smartdevice.added.notify");
                sendBroadcast(intent);
                launch(ChangeDeviceInfoActivity.this, SlideMenuActivity.class, null);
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
                toast(getString(R.string.change_device_info_fail));
                hideProgressDialog();
            }
        });
    }


    /**
     * Sends "smartdevice.status.change" carrying the device's product type and MAC as the "type"
     * and "mac" extras.
     */
    protected void notifySmartDeviceDataChanged(){
        Intent intent = new Intent("smartdevice.status.change");
        intent.putExtra("type", mDevice.getDeviceEntity().getPrdtype());
        intent.putExtra("mac", mDevice.getDeviceEntity().getMac());
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.avatar:
                popupWindow();
                break;
            case R.id.save:
                submitDeviceInfo();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks and captures are ignored, so avatarPath keeps its earlier
        // value.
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
                    String path = SDcardUtil.getAbsoluteFilePath(this, imageUri);
                    // avatarPath is set only after the existence check. An unresolved or missing
                    // file leaves its previous value.
                    File auxFile = path == null ? null : new File(path);
                    if (auxFile == null || !auxFile.exists()) {
                        Toast.makeText(this, R.string.pls_select_pic_again, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    avatarPath = path;
                    // The gallery image is decoded at full size, unlike the camera branch below.
                    mAvatarIv.setImageBitmap(BitmapFactory.decodeFile(path));
                }
                break;
            case 200:
                File view = new File(Constants.DISH_TMP_FILE);
                if (view.exists()) {
                    // avatarPath is set here, so this camera file is uploaded on the next save.
                    avatarPath = Constants.DISH_TMP_FILE;
                    BitmapFactory.Options op = new BitmapFactory.Options();
                    // Decodes at half width and half height, a quarter of the pixels. For example,
                    // a 4000×3000 photo becomes a 2000×1500 bitmap.
                    op.inSampleSize = 2;
                    Bitmap cp = BitmapFactory.decodeFile(avatarPath, op);
                    mAvatarIv.setImageBitmap(cp);
                    mAvatarIv.postInvalidate();
                } else {
                    Toast.makeText(this, R.string.instance_bitmap_fail, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
