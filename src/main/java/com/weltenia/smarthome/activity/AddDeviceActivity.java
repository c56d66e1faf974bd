/*
 * Shows a step-by-step guide for adding one kind of device, then hands off to the screen that
 * performs the addition. The device kind arrives in the launching intent as an ordinal of
 * AddDeviceDetailActivity.Add_Device_TYPE and is read in onInit. onFindViews uses it to pick the
 * action bar title and matching lists of step titles and image resource ids, gives them to
 * PagerChangeFragment, and places that fragment in fragment_content. Pressing the button runs
 * enterAddDevice, which starts the next activity for the same kind and finishes this one. The
 * gateway path needs the camera permission first, and request code 1010 ties enterAddDevice to
 * onRequestPermissionsResult.
 */
package com.weltenia.smarthome.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.fragment.PagerChangeFragment;
import com.weltenia.smarthome.utils.PermissionUtils;
import com.weltenia.smarthome.widget.ActionBar;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceActivity extends BaseActivity{
    private ActionBar mActionBar;
    private PagerChangeFragment mChangeFragment;
    private FrameLayout mFragmentContent;
    private Button mButton;
    /**
     * Ordinal of Add_Device_TYPE taken from the deviceType extra. Every branch in this class
     * compares it against ordinal(), so the enum's declaration order decides which guide and which
     * next screen the user gets.
     */
    private int mDeviceType;
    /**
     * Taken from the type extra and passed on unchanged as type by most branches of
     * enterAddDevice; nothing else in this class reads it.
     */
    private int mAddDeviceType;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_adddevice);
        // A missing extra reads as 0, so an intent without deviceType is treated as whichever
        // Add_Device_TYPE constant has ordinal 0.
        mDeviceType = getIntent().getIntExtra("deviceType",0);
        mAddDeviceType = getIntent().getIntExtra("type",0);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mFragmentContent = (FrameLayout) findViewById(R.id.fragment_content);
        mButton = (Button) findViewById(R.id.button);
        // The click only starts the hand-off. Where the user goes next is decided in
        // enterAddDevice from mDeviceType.
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterAddDevice();
            }
        });
        // Created before the branches so each one can fill it. setTitles takes the titles and
        // image ids as parallel lists, one entry per step, and every branch here builds both lists
        // with the same length.
        mChangeFragment = PagerChangeFragment.newInstance();

        // Branches are tested in order against each constant's ordinal. For example, a deviceType
        // extra equal to ADD_GATEWAY.ordinal() skips the UFO and square branches and reaches the
        // two-step gateway guide.
        if(mDeviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_UFO.ordinal()){
            mActionBar.setTitle(getString(R.string.ufo));
            List<String> titles = new ArrayList<>();
            titles.add(getString(R.string.add_step1_ufo_dot));
            titles.add(getString(R.string.add_step2_ufo_dot));
            titles.add(getString(R.string.add_step3_ufo_dot));
            titles.add(getString(R.string.add_step4_ufo_dot));
            List<Integer> image = new ArrayList<>();
            // getIdentifier finds the image by name at runtime and returns 0 when no resource of
            // that name and type exists. A renamed or removed image therefore breaks the guide
            // without any compile error.
            image.add(getResources().getIdentifier("ufo", "mipmap", getApplicationInfo().packageName));
            image.add(getResources().getIdentifier("ufo2", "mipmap", getApplicationInfo().packageName));
            image.add(getResources().getIdentifier("ufo3", "mipmap", getApplicationInfo().packageName));
            image.add(getResources().getIdentifier("ufo4", "mipmap", getApplicationInfo().packageName));
            mChangeFragment.setTitles(titles,image);
        }else if(mDeviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_UFO_COMMON.ordinal()){
            mActionBar.setTitle(getString(R.string.ufo));
            List<String> titles = new ArrayList<>();
            titles.add(getString(R.string.add_step1_ufo_common));
            titles.add(getString(R.string.add_step2_ufo_common));
            titles.add(getString(R.string.add_step3_ufo_common));
            titles.add(getString(R.string.add_step4_ufo_common));
            List<Integer> image = new ArrayList<>();
            image.add(getResources().getIdentifier("ufo_nocolor_1", "mipmap", getApplicationInfo().packageName));
            image.add(getResources().getIdentifier("ufo_nocolor_01", "mipmap", getApplicationInfo().packageName));
            image.add(getResources().getIdentifier("ufo_nocolor_11", "mipmap", getApplicationInfo().packageName));
            // This last step image is looked up as a drawable while the earlier ones are mipmaps.
            // The type argument must match the folder where the resource actually lives, or the
            // lookup yields 0.
            image.add(getResources().getIdentifier("ufo_nocolor", "drawable", getApplicationInfo().packageName));
            mChangeFragment.setTitles(titles,image);
        }else if(mDeviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_SQUARE_TWO.ordinal()){
            mActionBar.setTitle(getString(R.string.square));
            List<String> titles = new ArrayList<>();
            titles.add(getString(R.string.add_step1_square_dot));
            titles.add(getString(R.string.add_step2_square_dot));
            titles.add(getString(R.string.add_step3_square_dot));
            List<Integer> image = new ArrayList<>();
            image.add(getResources().getIdentifier("square", "mipmap", getApplicationInfo().packageName));
            image.add(getResources().getIdentifier("square2", "mipmap", getApplicationInfo().packageName));
            image.add(getResources().getIdentifier("square3", "drawable", getApplicationInfo().packageName));
            mChangeFragment.setTitles(titles,image);
        }else if(mDeviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_SQUARE.ordinal()){
            mActionBar.setTitle(getString(R.string.square));
            List<String> titles = new ArrayList<>();
            // The app_channel string resource selects step 2. The title and the image are both
            // chosen by the same check, so the two lists stay aligned. For "squirrel", step 2
            // shows add_step2_square_squirrel with guide_060; otherwise it shows
            // add_step2_square_dot with square2.
            String config = getString(R.string.app_channel);
            titles.add(getString(R.string.add_step1_square_dot));
            if(config.equals("squirrel")){
                titles.add(getString(R.string.add_step2_square_squirrel));
            }else{
                titles.add(getString(R.string.add_step2_square_dot));
            }
            titles.add(getString(R.string.add_step3_square_dot));
            List<Integer> image = new ArrayList<>();
            image.add(getResources().getIdentifier("square", "mipmap", getApplicationInfo().packageName));
            if(config.equals("squirrel")){
                image.add(getResources().getIdentifier("guide_060", "mipmap", getApplicationInfo().packageName));
            }else{
                image.add(getResources().getIdentifier("square2", "mipmap", getApplicationInfo().packageName));
            }

            image.add(getResources().getIdentifier("square3", "drawable", getApplicationInfo().packageName));
            mChangeFragment.setTitles(titles,image);
        }else if(mDeviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_GATEWAY.ordinal()){
            List<String> titles = new ArrayList<>();
            titles.add(getString(R.string.add_step1_gateway_dot));
            titles.add(getString(R.string.add_step2_gateway_dot));
            List<Integer> image = new ArrayList<>();
            image.add(getResources().getIdentifier("gateway","mipmap",getApplicationInfo().packageName));
            image.add(getResources().getIdentifier("gateway2","drawable",getApplicationInfo().packageName));
            mChangeFragment.setTitles(titles,image);
            mActionBar.setTitle(R.string.gateway);
            // The gateway and plugin guides hide the action bar's submit view. The other kinds
            // leave it as the layout sets it.
            mActionBar.getSumbitView().setVisibility(View.GONE);
        }else if(mDeviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_PLUGIN.ordinal()){
            List<String> titles = new ArrayList<>();
            titles.add(getString(R.string.add_step1_plugin_dot));
            List<Integer> image = new ArrayList<>();
            image.add(getResources().getIdentifier("plugin", "drawable", getApplicationInfo().packageName));
            mChangeFragment.setTitles(titles,image);
            mActionBar.setTitle(R.string.device_plugin);
            mActionBar.getSumbitView().setVisibility(View.GONE);
        }else if(mDeviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_SQUARE_NEW.ordinal()) {
            mActionBar.setTitle(getString(R.string.square));
            List<String> titles = new ArrayList<>();
            titles.add(getString(R.string.add_step1_square1_dot));
            titles.add(getString(R.string.add_step1_square_new1_dot));
            titles.add(getString(R.string.add_step2_square_new2_dot));
            List<Integer> image = new ArrayList<>();
            image.add(getResources().getIdentifier("square_new2_3", "drawable", getApplicationInfo().packageName));
            image.add(getResources().getIdentifier("square_new2_2", "drawable", getApplicationInfo().packageName));
            image.add(getResources().getIdentifier("square_new2_1", "drawable", getApplicationInfo().packageName));
            mChangeFragment.setTitles(titles,image);
        }else if(mDeviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_SQUARE_NEWTWO.ordinal()) {
            mActionBar.setTitle(getString(R.string.square));
            List<String> titles = new ArrayList<>();
            titles.add(getString(R.string.add_step1_square1_dot));
            titles.add(getString(R.string.add_step1_square_new1_dot));
            titles.add(getString(R.string.add_step2_square_new2_dot));
            List<Integer> image = new ArrayList<>();
            image.add(getResources().getIdentifier("square_new2_3", "drawable", getApplicationInfo().packageName));
            image.add(getResources().getIdentifier("square_new2_2", "drawable", getApplicationInfo().packageName));
            image.add(getResources().getIdentifier("square_new2_1", "drawable", getApplicationInfo().packageName));
            mChangeFragment.setTitles(titles,image);
        }else if(mDeviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_PLUG.ordinal()) {
            mActionBar.setTitle(getString(R.string.plug_device));
            List<String> titles = new ArrayList<>();
            titles.add(getString(R.string.plug_addstep_text1));
            titles.add(getString(R.string.plug_addstep_text2));
            titles.add(getString(R.string.plug_addstep_text3));
            List<Integer> image = new ArrayList<>();
            image.add(getResources().getIdentifier("plug_image_1", "drawable", getApplicationInfo().packageName));
            image.add(getResources().getIdentifier("plug_image_2", "drawable", getApplicationInfo().packageName));
            image.add(getResources().getIdentifier("plug_image_1", "drawable", getApplicationInfo().packageName));
            mChangeFragment.setTitles(titles,image);
        }
        // If mDeviceType matches no branch, the fragment is still attached, but setTitles is never
        // called and the action bar title stays as the layout leaves it. setTitles runs before
        // this commit, which takes effect asynchronously, so the lists are already in the fragment
        // when it is attached.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content,mChangeFragment).commit();
    }

    /**
     * Starts AddDeviceDetailActivity only for the UFO and square kinds. It passes type as a fixed
     * 0 instead of mAddDeviceType and, unlike enterAddDevice, leaves this activity open. Other
     * kinds do nothing here.
     */
    private void enterAddDeviceWithAP(){
        if(mDeviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_UFO.ordinal()){
            Intent intent = new Intent();
            intent.setClass(AddDeviceActivity.this,AddDeviceDetailActivity.class);
            intent.putExtra("type",0);
            intent.putExtra("deviceType",mDeviceType);
            startActivity(intent);
        }else if(mDeviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_SQUARE.ordinal()){
            Intent intent = new Intent();
            intent.setClass(AddDeviceActivity.this,AddDeviceDetailActivity.class);
            intent.putExtra("type",0);
            intent.putExtra("deviceType",mDeviceType);
            startActivity(intent);
        }
    }

    /**
     * Routes the button press to the next screen by device kind. Every branch that starts an
     * activity also finishes this one, so pressing back on the next screen skips this guide. A
     * device type with no matching branch makes the button do nothing.
     */
    private void enterAddDevice(){
        if(mDeviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_UFO.ordinal()){
            Intent intent = new Intent();
            // Only ADD_UFO goes to AddDeviceBelderixActivity. The other UFO and square variants and
            // the plug go to AddDeviceDetailActivity with the same two extras.
            intent.setClass(AddDeviceActivity.this,AddDeviceBelderixActivity.class);
            intent.putExtra("type",mAddDeviceType);
            intent.putExtra("deviceType",mDeviceType);
            startActivity(intent);
            finish();
        }else if(mDeviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_UFO_COMMON.ordinal()){
            Intent intent = new Intent();
            intent.setClass(AddDeviceActivity.this,AddDeviceDetailActivity.class);
            intent.putExtra("type",mAddDeviceType);
            intent.putExtra("deviceType",mDeviceType);
            startActivity(intent);
            finish();
        }else if(mDeviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_SQUARE.ordinal()){
            Intent intent = new Intent();
            intent.setClass(AddDeviceActivity.this,AddDeviceDetailActivity.class);
            intent.putExtra("type",mAddDeviceType);
            intent.putExtra("deviceType",mDeviceType);
            startActivity(intent);
            finish();
        }else if(mDeviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_SQUARE_TWO.ordinal()){
            Intent intent = new Intent();
            intent.setClass(AddDeviceActivity.this,AddDeviceDetailActivity.class);
            intent.putExtra("type",mAddDeviceType);
            intent.putExtra("deviceType",mDeviceType);
            startActivity(intent);
            finish();
        }else if(mDeviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_GATEWAY.ordinal()){
            // The gateway screen needs the camera, so it starts at once only when the permission
            // is already granted. Otherwise the request goes out, and this activity stays open
            // until onRequestPermissionsResult decides.
            String[] permissions = new String[]{ Manifest.permission.CAMERA };
            boolean isAllGranted = PermissionUtils.checkPermissionAllGranted(this,permissions);
            if (isAllGranted) {
                Intent intent = new Intent();
                intent.setClass(AddDeviceActivity.this,AddGateWayActivity.class);
                startActivity(intent);
                finish();
            }else {
                // 1010 must equal the code checked in onRequestPermissionsResult. If the user
                // denies, nothing else happens here, and pressing the button again repeats the
                // check.
                ActivityCompat.requestPermissions(this, permissions, 1010);
            }
        }else if(mDeviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_PLUGIN.ordinal()){
            // The plugin screen is started without extras, unlike the branches that go to the
            // detail screen.
            Intent intent = new Intent();
            intent.setClass(AddDeviceActivity.this,AddPluginActivity.class);
            startActivity(intent);
            finish();
        }else if(mDeviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_SQUARE_NEW.ordinal()){
            Intent intent = new Intent();
            intent.setClass(AddDeviceActivity.this,AddDeviceDetailActivity.class);
            intent.putExtra("type",mAddDeviceType);
            intent.putExtra("deviceType",mDeviceType);
            startActivity(intent);
            finish();
        }else if(mDeviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_SQUARE_NEWTWO.ordinal()){
            Intent intent = new Intent();
            intent.setClass(AddDeviceActivity.this,AddDeviceDetailActivity.class);
            intent.putExtra("type",mAddDeviceType);
            intent.putExtra("deviceType",mDeviceType);
            startActivity(intent);
            finish();
        }else if(mDeviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_PLUG.ordinal()){
            Intent intent = new Intent();
            intent.setClass(AddDeviceActivity.this,AddDeviceDetailActivity.class);
            intent.putExtra("type",mAddDeviceType);
            intent.putExtra("deviceType",mDeviceType);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1010) {
            boolean isAllGranted = true;
            // Any entry that is not PERMISSION_GRANTED stops the loop and keeps the gateway screen
            // from opening. With only CAMERA requested, there is a single entry to check.
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
            if (isAllGranted) {
                Intent intent = new Intent();
                intent.setClass(AddDeviceActivity.this,AddGateWayActivity.class);
                startActivity(intent);
                // Finishing here matches the granted branch in enterAddDevice, so both routes into
                // AddGateWayActivity leave the back stack in the same state.
                finish();
            }
        }
    }
}
