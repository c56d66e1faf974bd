/*
 * Lists, in a drag-sort list, the heat devices that share a multi-device group with one power
 * distributer. onInit finds the distributer from the "mac" and "slaveMac" intent extras.
 * onFindViews then fills mDataList from the distributer's group and binds it to the adapter and
 * the drag list, so it relies on mDevice already being set. Dragging is wired up with a
 * controller, a drop listener and a scroll profile, but it is switched off at the end of setup.
 */
package com.weltenia.smarthome.activity;

import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.HeatDevice;
import com.weltenia.api.device.MultiSmartDevice;
import com.weltenia.api.device.PowerDistributer;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.adapter.PowerAssoDeviceListAdapter;
import com.weltenia.smarthome.draglv.DragSortController;
import com.weltenia.smarthome.draglv.DragSortListView;
import com.weltenia.smarthome.widget.ActionBar;

import java.util.ArrayList;
import java.util.List;

public class PowerDeviceListActivity extends BaseActivity{

	protected ActionBar mActionBar;
	protected String mDeviceMac;
	protected String mSlaveMac;
	protected DragSortListView mDeviceListView;
	protected List<SmartDevice> mDataList = new ArrayList<SmartDevice>();
	protected PowerAssoDeviceListAdapter mAdapter;
	protected PowerDistributer mDevice;
	
	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_power_devicelist);
		
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle(R.string.relatived_devices);
		mDeviceMac = getIntent().getStringExtra("mac");
		mSlaveMac = getIntent().getStringExtra("slaveMac");
		// The lookup key is both MACs with their dashes removed and joined, e.g. "AA-BB" and
		// "01-02" give "AABB0102".
		String deviceKey = mDeviceMac.replace("-", "") + mSlaveMac.replace("-", "");
		mDevice = (PowerDistributer)DeviceManager.getSmartDevice(deviceKey);
	}
	
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
        }
    };
	
	private DragSortListView.DragScrollProfile ssProfile =
            new DragSortListView.DragScrollProfile() {
				@Override
				public float getSpeed(float w, long t) {
					// Above 0.8 the speed is item count / 0.001, i.e. 1000 times the count, so 20
					// items give 20000. Otherwise speed grows linearly with w, so w = 0.5 gives
					// 5.0.
					if (w > 0.8f) {
                        // Traverse all views in a millisecond
                        return ((float) mAdapter.getCount()) / 0.001f;
                    } else {
                        return 10.0f * w;
                    }
				}
    };
	
	
	
	@Override
	protected void onFindViews() {
		super.onFindViews();
		// Fills mDataList before the adapter below is built over it.
		setTextViews();
		
		mDeviceListView = (DragSortListView) findViewById(R.id.list);
		mAdapter = new PowerAssoDeviceListAdapter(this,mDataList);
		mDeviceListView.setAdapter(mAdapter);
		// The later setDragEnabled(false) is the call that takes effect. The controller is still
		// attached afterwards as the touch listener and float view manager.
		mDeviceListView.setDragEnabled(true);
		mDeviceListView.setDropListener(onDrop);
		mDeviceListView.setDragScrollProfile(ssProfile);		
		DragSortController controller = new DragSortController(mDeviceListView);
        controller.setDragHandleId(R.id.item);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setDragInitMode(1);
        controller.setRemoveMode(1);
        
        mDeviceListView.setDragEnabled(false);//关闭拖动功能
		mDeviceListView.setOnTouchListener(controller);
		mDeviceListView.setFloatViewManager(controller);
	}


	/*
	 * 需要过滤的设备类型
	 * */
	public void setTextViews(){
		// Cleared first so that a repeated call does not list a device twice.
		mDataList.clear();
		MultiSmartDevice multiDevice= mDevice.getMultiSmartDevice();
		List<SmartDevice> list = multiDevice.getSmartDevices();
		for(SmartDevice device : list){
			// Skips the group member whose slave id equals this distributer's, so the distributer
			// itself is never listed. getSlaveid() must be non-null for every member, since equals
			// is called on it.
			if (!device.getDeviceEntity().getSlaveid().equals(mDevice.getDeviceEntity().getSlaveid())) {
				if(device instanceof HeatDevice){//排除不是关联设备
					mDataList.add(device);
				}
			}
		}
		
	}
	
	@Override
	protected void onInitViews() {
		super.onInitViews();
	}

}
