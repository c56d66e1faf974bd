/*
 * Shows a picker of device kinds and opens the add-device flow for the one tapped. Each tile
 * builds an intent carrying "deviceType" as an AddDeviceDetailActivity.Add_Device_TYPE ordinal
 * and, for most kinds, "type" set to 1. A click on the container view closes the picker without
 * opening anything. Most branches also finish the picker, so back from the next screen skips it.
 */
package com.weltenia.smarthome.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.widget.ActionBar;

public class AddDeviceTypeActivity extends BaseActivity implements View.OnClickListener{
    private View mContainerView;
    private ImageView mAddUfoCommonView;
    private ImageView mAddUfoView;
    private ImageView mAddChazuoView;
    private ImageView mAddHeziView;


    private ImageView mAddRectUfoView;
    private ImageView mAddRectUfoView2;

    private ImageView mAddRectUfoView_new2;
    private ImageView mAddRectUfoView_new;

    private ImageView mAddPlugView;
    private ImageView mAddAlarmView;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_add_device_type);

    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(getString(R.string.add_device));
        mAddUfoView = (ImageView) findViewById(R.id.ufo);
        mAddChazuoView = (ImageView) findViewById(R.id.chazuo);
        mAddHeziView = (ImageView) findViewById(R.id.hezi);
        mAddRectUfoView = (ImageView) findViewById(R.id.rect);
        mAddRectUfoView2 = (ImageView) findViewById(R.id.rect2);
        mAddRectUfoView_new = (ImageView) findViewById(R.id.new_rect);
        mAddRectUfoView_new2 = (ImageView) findViewById(R.id.new_rect2);
        mAddPlugView = (ImageView) findViewById(R.id.plug);
        mAddUfoCommonView = (ImageView) findViewById(R.id.ufo_common);

        // All tiles and the container share this activity's onClick, which dispatches on the view
        // id.
        mAddUfoCommonView.setOnClickListener(this);
        mAddUfoView.setOnClickListener(this);
        mAddChazuoView.setOnClickListener(this);
        mAddHeziView.setOnClickListener(this);
        mAddRectUfoView.setOnClickListener(this);
        mAddRectUfoView2.setOnClickListener(this);
        mAddRectUfoView_new.setOnClickListener(this);
        mAddRectUfoView_new2.setOnClickListener(this);
        mAddPlugView.setOnClickListener(this);
        // Clicking the container finishes the picker without starting another screen.
        mContainerView = findViewById(R.id.container);
        mContainerView.setOnClickListener(this);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Every branch sends the enum's ordinal as an int, so the receiving screen must map it
        // back with the same declaration order; reordering Add_Device_TYPE changes what each tile
        // sends.
        switch (v.getId()) {
            case R.id.container:
                finish();
                break;
            case R.id.ufo_common:
                intent = new Intent();
                intent.setClass(AddDeviceTypeActivity.this, AddDeviceActivity.class);
                // In AddDeviceBelderixActivity, "type" 1 selects one-key mode and a missing "type"
                // reads as 0.
                intent.putExtra("type",1);
                intent.putExtra("deviceType", AddDeviceDetailActivity.Add_Device_TYPE.ADD_UFO_COMMON.ordinal());
                startActivity(intent);
                finish();
                break;
            case R.id.ufo:
                intent = new Intent();
                intent.setClass(AddDeviceTypeActivity.this, AddDeviceActivity.class);
                intent.putExtra("type",1);
                intent.putExtra("deviceType", AddDeviceDetailActivity.Add_Device_TYPE.ADD_UFO.ordinal());
                startActivity(intent);
                finish();
                break;

            // The socket and gateway kinds send no "type" extra, so the receiver sees whatever
            // default it reads with.
            case R.id.chazuo:
                intent = new Intent();
                intent.setClass(AddDeviceTypeActivity.this, AddDeviceActivity.class);
                intent.putExtra("deviceType", AddDeviceDetailActivity.Add_Device_TYPE.ADD_PLUGIN.ordinal());
                startActivity(intent);
                finish();
                break;
            case R.id.hezi:
                intent = new Intent();
                intent.setClass(AddDeviceTypeActivity.this, AddDeviceActivity.class);
                intent.putExtra("deviceType", AddDeviceDetailActivity.Add_Device_TYPE.ADD_GATEWAY.ordinal());
                startActivity(intent);
                finish();
                break;
            case R.id.rect:
                intent = new Intent();
                intent.setClass(AddDeviceTypeActivity.this, AddDeviceActivity.class);
                intent.putExtra("type",1);
                intent.putExtra("deviceType", AddDeviceDetailActivity.Add_Device_TYPE.ADD_SQUARE.ordinal());
                startActivity(intent);
                finish();
                break;
            case R.id.rect2:
                intent = new Intent();
                intent.setClass(AddDeviceTypeActivity.this, AddDeviceActivity.class);
                intent.putExtra("type",1);
                intent.putExtra("deviceType", AddDeviceDetailActivity.Add_Device_TYPE.ADD_SQUARE_TWO.ordinal());
                startActivity(intent);
                finish();
                break;
            case R.id.new_rect:
                intent = new Intent();
                intent.setClass(AddDeviceTypeActivity.this, AddDeviceActivity.class);
                intent.putExtra("type",1);
                intent.putExtra("deviceType", AddDeviceDetailActivity.Add_Device_TYPE.ADD_SQUARE_NEW.ordinal());
                startActivity(intent);
                finish();
                break;
            case R.id.new_rect2:
                intent = new Intent();
                intent.setClass(AddDeviceTypeActivity.this, AddDeviceActivity.class);
                intent.putExtra("type",1);
                intent.putExtra("deviceType", AddDeviceDetailActivity.Add_Device_TYPE.ADD_SQUARE_NEWTWO.ordinal());
                startActivity(intent);
                finish();
                break;
            // Unlike the other AddDeviceActivity branches this one does not call finish(), so the
            // picker stays on the back stack.
            case R.id.plug:
                intent = new Intent();
                intent.setClass(AddDeviceTypeActivity.this, AddDeviceActivity.class);
                intent.putExtra("type",1);
                intent.putExtra("deviceType", AddDeviceDetailActivity.Add_Device_TYPE.ADD_PLUG.ordinal());
                startActivity(intent);
                break;
            // Opens AddDeviceDetailActivity directly instead of AddDeviceActivity, and also leaves
            // the picker open.
            case R.id.newwind:
                intent = new Intent();
                intent.setClass(AddDeviceTypeActivity.this, AddDeviceDetailActivity.class);
                intent.putExtra("type",1);
                intent.putExtra("deviceType", AddDeviceDetailActivity.Add_Device_TYPE.ADD_NEWWIND.ordinal());
                startActivity(intent);
                break;


        }
    }
}
