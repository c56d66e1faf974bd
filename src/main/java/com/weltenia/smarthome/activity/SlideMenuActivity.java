/*
 * Builds the main screen after login: a drawer menu that opens other screens and two device lists
 * filled from the global device manager. onFindViews adds menu entries as title and target pairs,
 * binds both device lists, registers for device broadcasts and then asks for the device list to be
 * loaded; later broadcasts rebuild the lists from DeviceManager. Plug-in devices go to a separate
 * list whose clicks also pass their handle, while other devices open a detail screen picked by
 * their class. A static field exposes the live screen.
 */
package com.weltenia.smarthome.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.weltenia.api.config.Config;
import com.weltenia.api.device.AirDevice;
import com.weltenia.api.device.AirKingDevice;
import com.weltenia.api.device.AirMediaDevice;
import com.weltenia.api.device.AirOsdDevice;
import com.weltenia.api.device.BoilerDevice;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.HeatDevice;
import com.weltenia.api.device.NewWindDevice;
import com.weltenia.api.device.PlugDevice;
import com.weltenia.api.device.PluginDevice;
import com.weltenia.api.device.PowerDistributer;
import com.weltenia.api.device.RocDevice;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.GlobalDeviceListHandler;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.adapter.PluginDeviceListAdapter;
import com.weltenia.smarthome.adapter.UniformSmartDeviceListAdapter;
import com.weltenia.smarthome.family.FamilyListActivity;
import com.weltenia.smarthome.utils.ICommonReceiver;
import com.weltenia.smarthome.widget.ActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录后的主界面: 侧滑菜单进入其他界面
 */
public class SlideMenuActivity extends BaseActivity implements ICommonReceiver {

    /**
     * Points at the most recently initialized screen; onDestroy clears it only if it still points
     * at the object being destroyed, so an older screen's destruction never clears a newer one.
     */
    public static SlideMenuActivity instance;

    private DrawerLayout mDrawerLayout;
    private final List<String> mMenuTitles = new ArrayList<>();
    /**
     * Parallel to mMenuTitles: index i in both lists describes the same menu row, which the click
     * handler relies on.
     */
    private final List<Class<?>> mMenuScreens = new ArrayList<>();
    /**
     * Holds every device that is not a PluginDevice; rebuilt in full on each data, status or
     * list-loaded broadcast.
     */
    private final List<SmartDevice> mDevices = new ArrayList<>();
    private UniformSmartDeviceListAdapter mDeviceAdapter;
    /** 红外插座 (由插座套件驱动) 另列 */
    private final List<SmartDevice> mPlugs = new ArrayList<>();
    private PluginDeviceListAdapter mPlugAdapter;

    @Override
    protected void onInit() {
        super.onInit();
        instance = this;
        setContentView(R.layout.activity_slide_menu);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.app_name);
        // The back view is reused as the menu button, opening the drawer from the start edge.
        actionBar.getBackView().setImageResource(R.drawable.ic_menu);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        actionBar.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        });

        addMenu(R.string.message_center, MessageCenterActivity.class);
        addMenu(R.string.suggest_and_feedback, FeedbackActivity.class);
        addMenu(R.string.user_infos, UserActivity.class);
        addMenu(R.string.my_code, QrCodeActivity.class);
        addMenu(R.string.select_city, SwitchCityActivity.class);
        addMenu(R.string.settings, SettingActivity.class);
        // The debugger entry appears only when the developer preference is true, so every later
        // entry's position shifts by one; titles and screens are always added together so indexes
        // stay aligned.
        if (GlobalApplication.PREF_MANAGER.getBoolean("developer", false)) {
            addMenu(R.string.cfg_ets, DebuggerActivity.class);
        }

        addMenu(R.string.family_title, FamilyActivity.class);
        addMenu(R.string.family_list, FamilyListActivity.class);
        addMenu(R.string.select_group, SelectGroupActivity.class);
        addMenu(R.string.family_energy, FamilyEnergyActivity.class);
        addMenu(R.string.add_device, AddDeviceTypeActivity.class);
        addMenu(R.string.add_failed_device, ScanToAddFailedDeviceActivity.class);
        ListView menu = (ListView) findViewById(R.id.menu_list);
        menu.setAdapter(new ArrayAdapter<>(this, R.layout.item_menu, mMenuTitles));
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
                // The clicked position indexes straight into mMenuScreens, and null args means the
                // target gets no extras.
                launch(SlideMenuActivity.this, mMenuScreens.get(position), null);
            }
        });

        // 设备列表: 云端加载后随设备状态与数据的广播刷新
        mDeviceAdapter = new UniformSmartDeviceListAdapter(this, mDevices);
        ListView deviceList = (ListView) findViewById(R.id.device_list);
        deviceList.setAdapter(mDeviceAdapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDevice(mDevices.get(position));
            }
        });
        mPlugAdapter = new PluginDeviceListAdapter(this, mPlugs);
        ListView plugList = (ListView) findViewById(R.id.plugin_list);
        plugList.setAdapter(mPlugAdapter);
        plugList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because onReceive puts only PluginDevice instances into mPlugs.
                PluginDevice plug = (PluginDevice) mPlugs.get(position);
                Bundle args = new Bundle();
                args.putString("mac", plug.getDeviceEntity().getMac());
                args.putString("slaveMac", plug.getDeviceEntity().getSlaveid());
                // Unlike openDevice, plug-ins also pass their handle for the detail screen.
                args.putInt("handle", plug.handle);
                launch(SlideMenuActivity.this, PluginDeviceDetailActivity.class, args);
            }
        });
        // All actions and the receiver are registered before loadDeviceList is called, so a
        // broadcast sent when loading completes is not missed.
        registerCommonReceiverAction(Config.BROADCAST_SMARTDEVICE_DATA_CHANGE);
        registerCommonReceiverAction(Config.BROADCAST_SMARTDEVIE_STATUS_CHANGE);
        registerCommonReceiverAction(GlobalDeviceListHandler.ACTION_DEVICE_ADDED_NOTIFY);
        registerCommonReceiverAction(GlobalDeviceListHandler.ACTION_DEVICE_LIST_LOADED);
        registerCommonReceiver(this);
        GlobalDeviceListHandler.loadDeviceList(getApplicationContext());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 设备已添加或账号已切换: 重新从云端加载当前用户的列表
        if (GlobalDeviceListHandler.ACTION_DEVICE_ADDED_NOTIFY.equals(intent.getAction())) {
            // Returns after only requesting a reload; the lists change when the later list-loaded
            // broadcast arrives.
            GlobalDeviceListHandler.loadDeviceList(getApplicationContext());
            return;
        }
        // Every other action rebuilds both lists from scratch from the manager's map, so removed
        // devices drop out and none appears twice; order follows the map's iteration order.
        mDevices.clear();
        mPlugs.clear();
        for (SmartDevice device : DeviceManager.getAllSmartDevices().values()) {
            (device instanceof PluginDevice ? mPlugs : mDevices).add(device);
        }
        mDeviceAdapter.notifyDataSetChanged();
        mPlugAdapter.notifyDataSetChanged();
    }

    /** 点击设备进入其详情界面, 按设备的类 */
    private void openDevice(SmartDevice device) {
        // Checks run top to bottom and the first match wins, so a device matching several branches
        // gets the earlier screen; a device matching none does nothing on click.
        Class<?> screen = null;
        // Heat devices and plug devices share one detail screen.
        if (device instanceof HeatDevice || device instanceof PlugDevice) {
            screen = HeatSmartDeviceDetailActivity.class;
        } else if (device instanceof AirDevice) {
            screen = AirSmartDeviceDetailActivity.class;
        } else if (device instanceof AirKingDevice) {
            screen = AirKingSmartDeviceDetailActivity.class;
        } else if (device instanceof AirMediaDevice) {
            screen = AirMediaSmartDeviceDetailActivity.class;
        } else if (device instanceof AirOsdDevice) {
            screen = AirOSDSmartDeviceDetailActivity.class;
        } else if (device instanceof RocDevice) {
            screen = RocDetailActivity.class;
        } else if (device instanceof BoilerDevice) {
            screen = BoilerDetailActivity.class;
        } else if (device instanceof NewWindDevice) {
            screen = NewWindDetailActivity.class;
        } else if (device instanceof PowerDistributer) {
            screen = PowerDistDetailActivity.class;
        }
        if (screen != null) {
            Bundle args = new Bundle();
            // Every detail screen receives the device's mac and slave id from its entity.
            args.putString("mac", device.getDeviceEntity().getMac());
            args.putString("slaveMac", device.getDeviceEntity().getSlaveid());
            launch(this, screen, args);
        }
    }

    /**
     * Keeps titles and screens in step; it must run before the menu adapter is created, since the
     * title list is never re-notified.
     */
    private void addMenu(int titleRes, Class<?> screen) {
        mMenuTitles.add(getString(titleRes));
        mMenuScreens.add(screen);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
