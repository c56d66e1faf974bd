/*
 * Builds one list row per SmartDevice for an Android list view, picking a row layout by device
 * class and filling it from the device's live or cached state. getView inflates the layout and
 * sets up a "new" label. It then branches on the app's init status and the device status: a
 * connected device goes through displayRuntimeViews, a failed or offline one gets a status text,
 * and any other status goes through displayCachedDataViews. displayCommonViews always runs last,
 * so its icon, lock, name and text-colour settings overwrite earlier ones. The toggle icon calls
 * clickPowerOnOff, which changes the device state, commits it for some types, and refreshes the
 * list with notifyDataSetChanged.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weltenia.api.SdkApplication;
import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.AirDevice;
import com.weltenia.api.device.BoilerDevice;
import com.weltenia.api.device.DispatcherDevice;
import com.weltenia.api.device.HeaderDevice;
import com.weltenia.api.device.HeatDevice;
import com.weltenia.api.device.IBoilerDevice;
import com.weltenia.api.device.MultiSmartDevice;
import com.weltenia.api.device.NewWindDevice;
import com.weltenia.api.device.PlugDevice;
import com.weltenia.api.device.PowerDistributer;
import com.weltenia.api.device.RocDevice;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.util.DataSendDelegate;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.utils.SPUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class UniformSmartDeviceListAdapter extends BaseAdapter {
    /**
     * Used for inflating, reading resources and preferences, Picasso loads and toasts.
     */
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Holds the caller's list itself, not a copy, so changes the caller makes appear after
     * notifyDataSetChanged.
     */
    protected List<SmartDevice> mDevices;

    /**
     * Returns the same list reference the adapter renders, so edits through it change what the
     * rows show.
     */
    public List<SmartDevice> getSmartDeviceLists(){
        return mDevices;
    }
    public UniformSmartDeviceListAdapter(Context context, List<SmartDevice> devices) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDevices = devices;
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return mDevices.get(position);
    }

    /**
     * The row position doubles as the id, so ids are not stable when the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row instead of reusing convertView, so every view below
        // starts from its layout defaults.
        SmartDevice item = mDevices.get(position);
        /** 选择布局根据设备类型 */
        View templateView;
        // Boilers and power distributors get their own layouts; every other device class, gateways
        // included, uses the heat layout.
        if (item instanceof BoilerDevice) {
            templateView = mInflater.inflate(R.layout.item_boiler_device_linearlayout_style, parent, false);
        } else if (item instanceof PowerDistributer) {
            templateView = mInflater.inflate(R.layout.item_power_device_linearlayout_style, parent, false);
        } else {
            templateView = mInflater.inflate(R.layout.item_heat_device_linearlayout_style, parent, false);
        }
        ImageView label = (ImageView) templateView.findViewById(R.id.new_label);
        View v = (View) templateView.findViewById(R.id.signal);
        // Reads the stored equipment id to mark, defaulting to an empty string when none is
        // stored.
        String url = (String)SPUtils.get(mContext,mContext.getString(R.string.new_label_key),"");
        // A row shows the label only when its equipment id equals the stored value; a null id
        // never matches.
        if(item.getDeviceEntity().getEquipmentid() != null && item.getDeviceEntity().getEquipmentid().equals(url)){
            label.setVisibility(View.VISIBLE);
            // Ethernet and GPRS gateways hide the label again even when their id matches.
            if(item instanceof MultiSmartDevice) {
                MultiSmartDevice gatewayDevice = (MultiSmartDevice) item;
                if (gatewayDevice.getDeviceType() == AbstractSmartDevice.DeviceType.HostEthernetType.getType()) {
                    label.setVisibility(View.GONE);
                } else if (gatewayDevice.getDeviceType() == AbstractSmartDevice.DeviceType.HostGprsType.getType()) {
                    label.setVisibility(View.GONE);
                }
            }
        }
        ProgressBar progress = (ProgressBar) templateView.findViewById(R.id.progress);
        View controlView = templateView.findViewById(R.id.control_view);
        TextView statusTv = (TextView) templateView.findViewById(R.id.status_tv);
        ImageView modeIv = (ImageView) templateView.findViewById(R.id.deviceMode);
        ImageView switchIv = (ImageView) templateView.findViewById(R.id.deviceToggle);
        /** 设备通用属性显示 */
        AbstractSmartDevice.DeviceStatus status = item.getStatus();
        // Init failure is checked before the device status, so it masks every device state with
        // the init-failed text.
        if (SdkApplication.getInstance().getAppStatus() == SdkApplication.AppStatus.FAIL) {
            controlView.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            statusTv.setVisibility(View.VISIBLE);
            statusTv.setText(R.string.init_fail);
        } else if (status == AbstractSmartDevice.DeviceStatus.CONNECTTED) {
            // Only a connected device gets live values; the other states below either hide the
            // controls or fall back to cached data.
            controlView.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            statusTv.setVisibility(View.GONE);
            /* 显示设备运行状态属性 */
            displayRuntimeViews(item, templateView);
        } else if (status == AbstractSmartDevice.DeviceStatus.FAIL) {
            // Failed and offline devices hide both the controls and the spinner and show only a
            // status message.
            controlView.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            statusTv.setVisibility(View.VISIBLE);
            statusTv.setText(R.string.connect_fail);
        } else if (status == AbstractSmartDevice.DeviceStatus.OFFLINE) {
            controlView.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            statusTv.setVisibility(View.VISIBLE);
            statusTv.setText(R.string.device_offline);
        } else {
            // Any remaining status, such as a device still connecting, shows controls filled from
            // cached values; the cached handler may hide them again and show the spinner for
            // unknown types.
            controlView.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            statusTv.setVisibility(View.VISIBLE);
            /** 先获取本地缓存数据信息更新界面 */
            displayCachedDataViews(item, templateView);
        }

        // Runs after the status branch so that its text colours and images replace those set
        // above.
        displayCommonViews(item, templateView);

        return templateView;
    }

    /**
     * @param item         选择的设备列表项
     * @param templateView 当前设备选择的布局view
     */
    protected void displayCachedDataViews(SmartDevice item, View templateView) {
        // Fills the row from the device's stored values and picks the first matching instanceof
        // branch in this order. The toggle icon is hidden here in every branch, since no branch
        // makes it visible, so the images assigned to it below stay unseen unless another step
        // shows it.
        ImageView modeIv = (ImageView) templateView.findViewById(R.id.deviceMode);
        ImageView switchIv = (ImageView) templateView.findViewById(R.id.deviceToggle);
        TextView tempTv = (TextView) templateView.findViewById(R.id.tmp);
        ImageView signalIv = (ImageView) templateView.findViewById(R.id.signal);
        float innerTpt, tSetting, tRoom;
        boolean isOn;
        int mode;

        switchIv.setVisibility(View.GONE);//默认不显示 额外设备开启标志
        // Heater-like devices share one mode-icon and temperature scheme; only HeatDevice and
        // PlugDevice supply a mode string, the rest keep "".
        if (item instanceof HeaderDevice || item instanceof HeatDevice
                || item instanceof PlugDevice || item instanceof NewWindDevice || item instanceof DispatcherDevice) {
            innerTpt = item.getInnerTpt();
            isOn = item.getPowerOn();
            String mode_data = "";
            if (item instanceof HeatDevice) {
                mode_data = ((HeatDevice) item).getMode();
            } else if (item instanceof PlugDevice) {
                mode_data = ((PlugDevice) item).getMode();
            }
            // Mode codes "00", "01", "03" and "04" each have their own icon pair, with the on/off
            // variant picked by isOn.
            if (mode_data.equals("00")) {
                modeIv.setImageResource(isOn ? R.mipmap.warm_1_mode0 : R.mipmap.warm_0_mode0);
            } else if (mode_data.equals("01")) {
                modeIv.setImageResource(isOn ? R.mipmap.warm_1_mode1 : R.mipmap.warm_0_mode1);
            } else if (mode_data.equals("03")) {
                modeIv.setImageResource(isOn ? R.mipmap.warm_1_mode3 : R.mipmap.warm_0_mode3);
            } else if (mode_data.equals("04")) {
                modeIv.setImageResource(isOn ? R.mipmap.warm_1_mode4 : R.mipmap.warm_0_mode4);
            } else if(!mode_data.equals("0")&&!mode_data.isEmpty()){
                modeIv.setImageResource(isOn ? R.mipmap.warm_1_mode6 : R.mipmap.warm_0_mode6);
            }

            // INVISIBLE keeps the icon's space in the layout, unlike the GONE set above.
            if(item instanceof DispatcherDevice){
                switchIv.setVisibility(View.INVISIBLE);
            }

            tRoom = item.getInnerTpt();
            tSetting = item.getTptSetting();
            // Heating counts as running when on and the target is above the room value: target 22,
            // room 20 gives running; target 20, room 20 gives running_not.
            if (isOn && tSetting > tRoom) {
                switchIv.setImageResource(R.mipmap.running);
            } else {
                switchIv.setImageResource(R.mipmap.running_not);
            }
            // In this cached path the temperature always shows, even 0; the runtime path hides a
            // zero reading.
            tempTv.setText(mContext.getString(R.string.inner_temp, String.valueOf(innerTpt)));
            tempTv.setVisibility(View.VISIBLE);
        } else if (item instanceof AirDevice) {
            tRoom = item.getInnerTpt();
            tSetting = item.getTptSetting();
            isOn = item.getPowerOn();
            // Air units use the reverse test for running: on, target 24 and room 26 gives running,
            // because the target is below the room value.
            if (isOn && tSetting < tRoom) {
                switchIv.setImageResource(R.mipmap.running);
            } else {
                switchIv.setImageResource(R.mipmap.running_not);
            }
            String mode_data = ((AirDevice) item).getMode();
            int[] modeImage = {R.mipmap.air_1_mode0, R.mipmap.air_1_mode1,
                    R.mipmap.air_1_mode2, R.mipmap.air_1_mode3};
            // "FF" leaves the mode icon unchanged; any other code is parsed as a decimal index
            // into modeImage.
            if (!mode_data.equals("FF")) {
                int index = Integer.parseInt(mode_data);
                if (index < modeImage.length) {
                    modeIv.setImageResource(modeImage[index]);
                } else {
                    modeIv.setImageResource(modeImage[0]);
                }
            }
            // An exact 0 reading hides the temperature line.
            if (item.getInnerTpt() == 0) {
                tempTv.setVisibility(View.GONE);
            } else {
                tempTv.setText(mContext.getString(R.string.inner_temp, String.valueOf(item.getInnerTpt())));
                tempTv.setVisibility(View.VISIBLE);
            }
        } else if (item instanceof MultiSmartDevice) {
            // Gateways show a connection icon instead of a temperature.
            tempTv.setVisibility(View.GONE);
            AbstractSmartDevice.DeviceStatus status = item.getStatus();
            boolean online = (status == AbstractSmartDevice.DeviceStatus.CONNECTTED);
            MultiSmartDevice gatewayDevice = (MultiSmartDevice) item;
            if (gatewayDevice.getDeviceType() == AbstractSmartDevice.DeviceType.HostEthernetType.getType()) {
                int[] imgs = {R.mipmap.ethernet_level_off, R.mipmap.ethernet_level_on, R.mipmap.ethernet_level_on,
                        R.mipmap.ethernet_level_on, R.mipmap.ethernet_level_on};
                signalIv.setVisibility(View.VISIBLE);
                signalIv.setImageResource(online ? R.mipmap.ethernet_level_on : R.mipmap.ethernet_level_off);
            } else if (gatewayDevice.getDeviceType() == AbstractSmartDevice.DeviceType.HostGprsType.getType()) {
                signalIv.setVisibility(View.VISIBLE);
                // The signal strength indexes imgs directly, so it must be 0 to 4: 0 gives none, 1
                // level 1, 2 and 3 level 2, and 4 level 3.
                int signalStrenth = gatewayDevice.getSignalStrenth();
                int[] imgs = {R.mipmap.gprs_level_none, R.mipmap.gprs_level_1, R.mipmap.gprs_level_2,
                        R.mipmap.gprs_level_2, R.mipmap.gprs_level_3};
                signalIv.setImageResource(imgs[signalStrenth]);
            } else {
                signalIv.setVisibility(View.GONE);
            }
        } else if (item instanceof PowerDistributer) {
            PowerDistributer divice = (PowerDistributer) item;
            isOn = item.getPowerOn();
            if (isOn) {
                switchIv.setImageResource(R.mipmap.device_open);
            } else {
                switchIv.setImageResource(R.mipmap.device_closed);
            }
            // Modes 1, 0 and 2 each show their own icon with the enabled text; any other value
            // hides the mode icon and shows the disabled text.
            mode = divice.getMode();
            if (mode == 1) {
                modeIv.setVisibility(View.VISIBLE);
                modeIv.setImageResource(R.mipmap.power_p_first);
                tempTv.setVisibility(View.VISIBLE);
                tempTv.setText(R.string.power_auto_config_enable);
            } else if (mode == 0) {
                modeIv.setVisibility(View.VISIBLE);
                modeIv.setImageResource(R.mipmap.power_t_first);
                tempTv.setVisibility(View.VISIBLE);
                tempTv.setText(R.string.power_auto_config_enable);
            } else if (mode == 2) {
                modeIv.setVisibility(View.VISIBLE);
                modeIv.setImageResource(R.mipmap.power_s_first);
                tempTv.setVisibility(View.VISIBLE);
                tempTv.setText(R.string.power_auto_config_enable);
            } else {
                modeIv.setVisibility(View.GONE);
                tempTv.setVisibility(View.VISIBLE);
                tempTv.setText(R.string.power_auto_config_disable);
            }
        } else if (item instanceof BoilerDevice) {
            // Boiler text colour follows isStatusOnOff here, but displayCommonViews later resets
            // it from getPowerOn.
            IBoilerDevice boilerDevice = (IBoilerDevice) item;
            if (boilerDevice.isStatusOnOff()) {
                tempTv.setTextColor(mContext.getResources().getColor(R.color.common_yellow));
                switchIv.setImageResource(R.mipmap.device_open);
            } else {
                tempTv.setTextColor(mContext.getResources().getColor(R.color.gray_de));
                switchIv.setImageResource(R.mipmap.device_closed);
            }
            tempTv.setVisibility(View.VISIBLE);
            tempTv.setText(mContext.getString(R.string.active_heat_temp, String.valueOf(boilerDevice.getTempActive())));
        } else {
            // Device types with no branch above hide the controls and show the loading spinner.
            ProgressBar progress = (ProgressBar) templateView.findViewById(R.id.progress);
            View controlView = templateView.findViewById(R.id.control_view);
            controlView.setVisibility(View.GONE);
            // The null check lets this pass for layouts that have no progress view.
            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Routes a connected device to the matching runtime helper by the first instanceof test that
     * matches; a device matching none leaves the layout defaults.
     */
    protected void displayRuntimeViews(SmartDevice device, View templateView) {
        ImageView modeIv = (ImageView) templateView.findViewById(R.id.deviceMode);
        ImageView switchIv = (ImageView) templateView.findViewById(R.id.deviceToggle);
        TextView tempTv = (TextView) templateView.findViewById(R.id.tmp);
        ImageView signalIv = (ImageView) templateView.findViewById(R.id.signal);

        // This group must be tested before the others because the first true test decides the
        // helper; RocDevice joins BoilerDevice below.
        if (device instanceof HeaderDevice || device instanceof HeatDevice
                || device instanceof PlugDevice || device instanceof NewWindDevice || device instanceof DispatcherDevice) {
            this.displayRuntimeHeat(device, modeIv, switchIv, tempTv);
        } else if (device instanceof AirDevice) {
            this.displayRuntimeAir(device, modeIv, switchIv, tempTv);
        } else if (device instanceof MultiSmartDevice) {
            this.displayRuntimeGateway(device, tempTv, signalIv);
        } else if (device instanceof BoilerDevice || device instanceof RocDevice) {
            this.displayRuntimeBoiler(device, modeIv, switchIv, tempTv);
        } else if (device instanceof PowerDistributer) {
            this.displayRuntimePowerDist(device, modeIv, switchIv, tempTv);
        }
    }

    /**
     * Shows only the connection icon, chosen the same way as the gateway branch of the cached
     * path.
     */
    protected void displayRuntimeGateway(SmartDevice device, TextView tempTv, ImageView signalIv) {
        tempTv.setVisibility(View.GONE);
        AbstractSmartDevice.DeviceStatus status = device.getStatus();
        boolean online = (status == AbstractSmartDevice.DeviceStatus.CONNECTTED);
        MultiSmartDevice gatewayDevice = (MultiSmartDevice) device;
        if (gatewayDevice.getDeviceType() == AbstractSmartDevice.DeviceType.HostEthernetType.getType()) {
            int[] imgs = {R.mipmap.ethernet_level_off, R.mipmap.ethernet_level_on, R.mipmap.ethernet_level_on,
                    R.mipmap.ethernet_level_on, R.mipmap.ethernet_level_on};
            signalIv.setVisibility(View.VISIBLE);
            signalIv.setImageResource(online ? R.mipmap.ethernet_level_on : R.mipmap.ethernet_level_off);
        } else if (gatewayDevice.getDeviceType() == AbstractSmartDevice.DeviceType.HostGprsType.getType()) {
            signalIv.setVisibility(View.VISIBLE);
            // Used unchecked as an index into imgs, so values outside 0 to 4 are not handled here.
            int signalStrenth = gatewayDevice.getSignalStrenth();
            int[] imgs = {R.mipmap.gprs_level_none, R.mipmap.gprs_level_1, R.mipmap.gprs_level_2,
                    R.mipmap.gprs_level_2, R.mipmap.gprs_level_3};
            signalIv.setImageResource(imgs[signalStrenth]);
        } else {
            signalIv.setVisibility(View.GONE);
        }
    }

    /**
     * Same mode mapping as the cached path, with an open or closed toggle from getPowerOn.
     */
    protected void displayRuntimePowerDist(SmartDevice divice, ImageView modeIv, ImageView switchIv, TextView tempTv) {
        PowerDistributer item = (PowerDistributer) divice;
        boolean isOn = item.getPowerOn();
        if (isOn) {
            switchIv.setImageResource(R.mipmap.device_open);
        } else {
            switchIv.setImageResource(R.mipmap.device_closed);
        }
        int mode = item.getMode();
        // Mode 1 maps to power_p_first, 0 to power_t_first and 2 to power_s_first; other values
        // take the disabled branch.
        if (mode == 1) {
            modeIv.setVisibility(View.VISIBLE);
            modeIv.setImageResource(R.mipmap.power_p_first);
            tempTv.setVisibility(View.VISIBLE);
            tempTv.setText(R.string.power_auto_config_enable);
        } else if (mode == 0) {
            modeIv.setVisibility(View.VISIBLE);
            modeIv.setImageResource(R.mipmap.power_t_first);
            tempTv.setVisibility(View.VISIBLE);
            tempTv.setText(R.string.power_auto_config_enable);
        } else if (mode == 2) {
            modeIv.setVisibility(View.VISIBLE);
            modeIv.setImageResource(R.mipmap.power_s_first);
            tempTv.setVisibility(View.VISIBLE);
            tempTv.setText(R.string.power_auto_config_enable);
        } else {
            modeIv.setVisibility(View.GONE);
            tempTv.setVisibility(View.VISIBLE);
            tempTv.setText(R.string.power_auto_config_disable);
        }
    }

    /**
     * Casts to IBoilerDevice, so every device routed here, RocDevice included, must implement that
     * interface.
     */
    protected void displayRuntimeBoiler(SmartDevice item, ImageView modeIv, ImageView switchIv, TextView tempTv) {
        IBoilerDevice boilerDevice = (IBoilerDevice) item;
        if (boilerDevice.isStatusOnOff()) {
            tempTv.setTextColor(mContext.getResources().getColor(R.color.common_yellow));
            switchIv.setImageResource(R.mipmap.device_open);
        } else {
            tempTv.setTextColor(mContext.getResources().getColor(R.color.gray_de));
            switchIv.setImageResource(R.mipmap.device_closed);
        }
        // Unlike the cached path, an active temperature of exactly 0 hides the line.
        if (boilerDevice.getTempActive() == 0) {
            tempTv.setVisibility(View.GONE);
        } else {
            tempTv.setVisibility(View.VISIBLE);
            tempTv.setText(mContext.getString(R.string.active_heat_temp, String.valueOf(boilerDevice.getTempActive())));
        }
    }

    /**
     * Handles heater-like devices; fresh-air devices show power and air readings, the rest show
     * mode, running state and room temperature.
     */
    protected void displayRuntimeHeat(SmartDevice item, ImageView modeIv, ImageView switchIv, TextView tempTv) {
        float innerTpt, tSetting, tRoom;
        boolean isOn;

        // Fresh-air units take power from getPower_status instead of getPowerOn.
        if (item instanceof NewWindDevice) {
            NewWindDevice device = (NewWindDevice) item;
            Boolean status = device.getPower_status();
            // A null power status has not been read yet and shows as closed.
            if (status != null) {
                if (status) {
                    switchIv.setImageResource(R.mipmap.device_open);
                } else {
                    switchIv.setImageResource(R.mipmap.device_closed);
                }
            } else {
                switchIv.setImageResource(R.mipmap.device_closed);
            }
            int pm = device.getPM_concentration();
            int co2 = device.getCO2_concentration();
            if (pm == 0) {
                tempTv.setVisibility(View.GONE);
            } else {
                tempTv.setVisibility(View.VISIBLE);
                // Raw readings are scaled before display: pm 12 and co2 30 render as "PM2.5 : 24"
                // and "CO2 : 600", tab-separated; a pm of 0 hides the line.
                tempTv.setText("PM2.5 : " + pm * 2 + "\t" + "CO2 : " + co2 * 20);
            }

        } else {
            innerTpt = item.getInnerTpt();
            isOn = item.getPowerOn();
            String mode_data = "";
            if (item instanceof HeatDevice) {
                mode_data = ((HeatDevice) item).getMode();
            } else if (item instanceof PlugDevice) {
                mode_data = ((PlugDevice) item).getMode();
            }
            // Same mode-code mapping as the cached path: "00", "01", "03" and "04" get specific
            // icons, other non-empty codes except "0" get mode6.
            if (mode_data.equals("00")) {
                modeIv.setImageResource(isOn ? R.mipmap.warm_1_mode0 : R.mipmap.warm_0_mode0);
            } else if (mode_data.equals("01")) {
                modeIv.setImageResource(isOn ? R.mipmap.warm_1_mode1 : R.mipmap.warm_0_mode1);
            } else if (mode_data.equals("03")) {
                modeIv.setImageResource(isOn ? R.mipmap.warm_1_mode3 : R.mipmap.warm_0_mode3);
            } else if (mode_data.equals("04")) {
                modeIv.setImageResource(isOn ? R.mipmap.warm_1_mode4 : R.mipmap.warm_0_mode4);
            } else if(!mode_data.equals("0")&&!mode_data.isEmpty()){
                modeIv.setImageResource(isOn ? R.mipmap.warm_1_mode6 : R.mipmap.warm_0_mode6);
            }

            // Dispatchers keep the toggle's space but hide it; the image set next still goes on
            // the hidden view.
            if(item instanceof DispatcherDevice){
                switchIv.setVisibility(View.INVISIBLE);
            }

            tRoom = item.getInnerTpt();
            tSetting = item.getTptSetting();
            // Running means powered on with the target above the room value, as in the cached
            // path.
            if (isOn && tSetting > tRoom) {
                switchIv.setImageResource(R.mipmap.running);
            } else {
                switchIv.setImageResource(R.mipmap.running_not);
            }
            // A zero reading hides the temperature instead of printing 0.
            if (innerTpt == 0) {
                tempTv.setVisibility(View.GONE);
            } else {
                tempTv.setText(mContext.getString(R.string.inner_temp, String.valueOf(innerTpt)));
                tempTv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Air units show an open or closed toggle here, while the cached path shows a running icon.
     */
    protected void displayRuntimeAir(SmartDevice item, ImageView modeIv, ImageView switchIv, TextView tempTv) {
        boolean isOn = item.getPowerOn();
        if (isOn) {
            switchIv.setImageResource(R.mipmap.device_open);
        } else {
            switchIv.setImageResource(R.mipmap.device_closed);
        }
        String mode_data = ((AirDevice) item).getMode();
        int[] modeImage = {R.mipmap.air_1_mode0, R.mipmap.air_1_mode1,
                R.mipmap.air_1_mode2, R.mipmap.air_1_mode3};
        // Same parsing as the cached path: "FF" skips the icon, an index of 4 or more falls back
        // to mode0, so "02" shows air_1_mode2.
        if (!mode_data.equals("FF")) {
            int index = Integer.parseInt(mode_data);
            if (index < modeImage.length) {
                modeIv.setImageResource(modeImage[index]);
            } else {
                modeIv.setImageResource(modeImage[0]);
            }
        }
        if (item.getInnerTpt() == 0) {
            tempTv.setVisibility(View.GONE);
        } else {
            tempTv.setText(mContext.getString(R.string.inner_temp, String.valueOf(item.getInnerTpt())));
            tempTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from the toggle icon's click listener and flips power by a different mechanism per
     * device class.
     */
    protected void clickPowerOnOff(final SmartDevice device){
        // Boilers and power distributors change state through their own methods and refresh at
        // once; this code sends no commit of its own for them.
        if (device instanceof BoilerDevice) {
            IBoilerDevice item = (IBoilerDevice) device;
            item.open(!item.isStatusOnOff());
            notifyDataSetChanged();
        } else if (device instanceof PowerDistributer) {
            PowerDistributer power = (PowerDistributer) device;
            power.changeStatusOn(!power.getPowerOn());
            notifyDataSetChanged();
        } else if(device instanceof NewWindDevice){
            NewWindDevice windDevice = (NewWindDevice) device;
            Boolean power_status = windDevice.getPower_status();
            // No state read yet, so there is no value to flip.
            if (power_status == null) {
                return; // no state read yet: nothing to send
            }
            // Flips the cached state and commits with no callback, so a failed send is not rolled
            // back here.
            windDevice.setPower_status(!power_status);
            windDevice.commit(null);
            notifyDataSetChanged();
        }else {
            // Other devices are updated first and committed after; isOn keeps the old value for
            // the rollback below.
            boolean isOn = device.getPowerOn();
            device.setPowerOn(!isOn);
            // The delegate reports the send result; success is only logged.
            device.commit(new DataSendDelegate() {
                @Override
                public void notifyTcpPacketSendSucceed(Object dataField) {
                    Log4j.e("========poweron change success========"+dataField);
                }

                @Override
                public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {
                    // Restore the previous power state after a delay on the main thread
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Posting to the main looper keeps the rollback, refresh and toast on the UI
                    // thread whatever thread reports the failure; the 1000 ms delay lets the
                    // optimistic state show briefly first.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            device.setPowerOn(isOn);
                            notifyDataSetChanged();
                            Toast.makeText(mContext, R.string.network_error_fail, Toast.LENGTH_SHORT).show();
                        }
                    },1000);
                }
            });
            // Refreshes at once so the flipped state shows before any send result arrives.
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the parts every row shares: image, lock, text colour, shared marker, name, and the
     * toggle's click handler.
     */
    protected void displayCommonViews(final SmartDevice device, View templateView) {
        ImageView deviceTv = (ImageView) templateView.findViewById(R.id.deviceImage);
        ImageView lockView = (ImageView) templateView.findViewById(R.id.lock);
        TextView deviceNameTv = (TextView) templateView.findViewById(R.id.device_name);
        TextView tempTv = (TextView) templateView.findViewById(R.id.tmp);
        View tagView = templateView.findViewById(R.id.tag);
        View sharedView = templateView.findViewById(R.id.shared);
        ImageView modeIv = (ImageView) templateView.findViewById(R.id.deviceMode);
        final ImageView switchIv = (ImageView) templateView.findViewById(R.id.deviceToggle);

        // Hyphens are stripped before comparing, so "FF-FE" matches "FFFE".
        String slaveid = device.getDeviceEntity().getSlaveid().replace("-", "");
        int hostImgSize = mContext.getResources().getDimensionPixelSize(R.dimen.host_img_size);
        int hostNdMargin = mContext.getResources().getDimensionPixelSize(R.dimen.base_margin_small);
        int slaveImgSize = mContext.getResources().getDimensionPixelSize(R.dimen.slave_img_size);
        int slaveLdMargin = mContext.getResources().getDimensionPixelSize(R.dimen.base_margin_small);
        final int imgSize;
        boolean isHost = false;
        // Slave ids "FFFE" and "0000" mark a host, which gets the larger host image size; all
        // other ids use the slave size.
        if (slaveid.equals("FFFE") || slaveid.equals("0000")) {
            isHost = true;
            imgSize = hostImgSize;
        } else {
            imgSize = slaveImgSize;
        }

        AbstractSmartDevice.DeviceStatus status = device.getStatus();
        boolean online = status == AbstractSmartDevice.DeviceStatus.CONNECTTED;
        final boolean ison = device.getPowerOn();
        // Lock icon
        if (device.getLock()) {
            // Picasso loads the lock icon at the same size as the device image.
            lockView.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(R.mipmap.lock_layer_ico).resize(imgSize, imgSize).into(lockView);
        } else {
            lockView.setVisibility(View.GONE);
        }
        // This overwrites any colour the runtime or cached helpers set, since getView calls this
        // method after them.
        if (ison) {
            tempTv.setTextColor(mContext.getResources().getColor(R.color.common_yellow));
        } else {
            tempTv.setTextColor(mContext.getResources().getColor(R.color.gray_de));
        }

        // A non-blank picture URL wins over every default icon; whitespace-only counts as blank.
        String pic = device.getDeviceEntity().getEquipmenturl();
        if (pic != null && !TextUtils.isEmpty(pic.trim())) {
            Picasso.with(mContext).load(pic).resize(imgSize, imgSize).into(deviceTv);
        } else {
            // Default icons are picked by the first matching type: boiler, power distributor,
            // dispatcher, gateway, plug, fresh-air unit, then host versus slave.
            if (device instanceof BoilerDevice) {
                Picasso.with(mContext).load(R.mipmap.listitem_boiler_ico).resize(imgSize, imgSize).into(deviceTv);
            } else if (device instanceof PowerDistributer) {
                Picasso.with(mContext).load(R.mipmap.power_item_ico).resize(imgSize, imgSize).into(deviceTv);
            } else if (device instanceof DispatcherDevice) {
                Picasso.with(mContext).load(R.mipmap.ic_dispatcher).resize(imgSize, imgSize).into(deviceTv);
            } else if (device instanceof MultiSmartDevice) {
                MultiSmartDevice gatewayDevice = (MultiSmartDevice) device;
                // Ethernet and GPRS gateways share the network icon and other gateway types use
                // the ufo icon, each in its online or offline form.
                if (gatewayDevice.getDeviceType() == AbstractSmartDevice.DeviceType.HostEthernetType.getType()) {
                    Picasso.with(mContext).load(online ? R.mipmap.default_device_net_1 : R.mipmap.default_device_net_offline).resize(imgSize, imgSize).into(deviceTv);
                } else if (gatewayDevice.getDeviceType() == AbstractSmartDevice.DeviceType.HostGprsType.getType()) {
                    Picasso.with(mContext).load(online ? R.mipmap.default_device_net_1 : R.mipmap.default_device_net_offline).resize(imgSize, imgSize).into(deviceTv);
                } else {
                    Picasso.with(mContext).load(online ? R.mipmap.default_device_ufo_1 : R.mipmap.default_device_ufo_offline).resize(imgSize, imgSize).into(deviceTv);
                }
            } else if (device instanceof PlugDevice){
                Picasso.with(mContext).load(ison ? R.mipmap.plug_on : R.mipmap.plug_off).resize(imgSize, imgSize).into(deviceTv);
            } else if (device instanceof NewWindDevice) {
                // The fresh-air image follows getPowerOn, but its text colour follows
                // getPower_status.
                Picasso.with(mContext).load(ison ? R.mipmap.default_device_ufo_1 : R.mipmap.default_device_ufo_offline).resize(imgSize, imgSize).into(deviceTv);
                // Set after the generic colour above, so for fresh-air units the power status
                // decides the colour and null means gray.
                Boolean power_status = ((NewWindDevice) device).getPower_status();
                if (power_status != null) {
                    if (power_status) {
                        tempTv.setTextColor(mContext.getResources().getColor(R.color.common_yellow));
                    } else {
                        tempTv.setTextColor(mContext.getResources().getColor(R.color.gray_de));
                    }
                } else {
                    tempTv.setTextColor(mContext.getResources().getColor(R.color.gray_de));
                }
            } else if (isHost) {
                Picasso.with(mContext).load(ison ? R.mipmap.default_device_ufo_1 : R.mipmap.default_device_ufo_offline).resize(imgSize, imgSize).into(deviceTv);
            } else {
                Picasso.with(mContext).load(ison ? R.mipmap.default_device_ufo_slave_1 : R.mipmap.default_device_ufo_slave_offline).resize(imgSize, imgSize).into(deviceTv);
            }
        }

        // Attached even when the toggle is hidden, so the handler exists whenever another step
        // shows the icon.
        switchIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPowerOnOff(device);
            }
        });

        /* Shared */
        if (device.getDeviceEntity().getPermissions().equals("2")) {
            // Permissions equal to "2" show the shared marker; any other value hides it.
            sharedView.setVisibility(View.VISIBLE);
        } else {
            sharedView.setVisibility(View.GONE);
        }

        /* Device name */
        String deviceName = device.getDeviceEntity().getEquipmentname();
        // Null, empty and whitespace-only names all count as missing.
        boolean nameNull = (deviceName == null || deviceName.trim().isEmpty());
        if (!nameNull) {
            deviceNameTv.setText(deviceName);
        } else {
            // A missing name falls back by type: boiler, power manager, and thermostat for every
            // other device.
            if (device instanceof BoilerDevice) {
                deviceNameTv.setText(mContext.getString(R.string.boiler));
            } else if (device instanceof PowerDistributer) {
                deviceNameTv.setText(mContext.getString(R.string.power_manager));
            } else {
                deviceNameTv.setText(mContext.getString(R.string.thermostat));
            }
        }
    }
}
