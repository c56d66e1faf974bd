/*
 * Edits push-message settings: four switches (system, family, device share, do-not-disturb) and a
 * do-not-disturb start and end time, defined in R.xml.message_setting. setContentView is
 * overridden to wrap the preference list in a layout with its own ActionBar. On creation the
 * settings are fetched from the server and written into the widgets. After that, every stored
 * preference change and every time picked in the dialog sends the full set back to the server
 * through updata. The change listener is registered only while the activity is resumed.
 */
package com.weltenia.smarthome.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.MessageSetting;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.widget.SwitchCompatPreference;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSetActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private SwitchCompatPreference autoRun_system;//系统
    private SwitchCompatPreference autoRun_family;//家庭
    private SwitchCompatPreference autoRun_share;//设备分享
    private SwitchCompatPreference autoRun_stop;//免打扰
    private Preference autoRun_start;//免打扰开始
    private Preference autoRun_end;//免打扰结束
    private AlertDialog alert;
    private AlertDialog.Builder builder;
    /**
     * hour and minutes are shared between DialogTime's picker listener and its OK handler, and
     * hold the last picked values as unpadded strings.
     */
    private String hour;
    private String minutes;
    private ImageView imageback;
    private ActionBar mActionBar;
    private MessageSetting mSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActionBar is only assigned inside the setContentView override, so this line relies on
        // super.onCreate having set the content view through it.
        mActionBar.setTitle(R.string.push_message);
        addPreferencesFromResource(R.xml.message_setting);
        // Preferences must be added before initPreferences can find them, and initPreferences must
        // run before updateSetting, whose callback writes into the found fields.
        initPreferences();
        //从服务器更新信息
        updateSetting();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with a throwaway LinearLayout parent only for layout parameters and not
        // attached; the requested layout is then inflated into content_wrapper so the preference
        // list sits below the ActionBar.
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_message_setting, new LinearLayout(this), false);
        mActionBar = (ActionBar) contentView.findViewById(R.id.actionbar);
        imageback = (ImageView) mActionBar.findViewById(R.id.back_action);
        imageback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewGroup contentWrapper = (ViewGroup) contentView.findViewById(R.id.content_wrapper);
        LayoutInflater.from(this).inflate(layoutResID, contentWrapper, true);

        // The window gets the wrapper rather than the requested layout, so views of both can be
        // found through findViewById.
        getWindow().setContentView(contentView);

    }

    /**
     * 初始化PreferenceActivity
     */
    private void initPreferences() {
        //findPreference : 获得message_setting.xml中对应的Preference，然后对其进行操作
        autoRun_system = (SwitchCompatPreference) findPreference("autoRun_system");
        // The casts require these keys in R.xml.message_setting to be SwitchCompatPreference
        // entries; the two time entries are plain Preferences used only for their click and
        // summary.
        autoRun_family = (SwitchCompatPreference) findPreference("autoRun_family");
        autoRun_share = (SwitchCompatPreference) findPreference("autoRun_share");
        autoRun_stop = (SwitchCompatPreference) findPreference("autoRun_stop");
        autoRun_start = findPreference("autoRun_start");
        autoRun_end = findPreference("autoRun_end");
        autoRun_start.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DialogTime(preference, autoRun_start.getKey());
                return true;
            }
        });
        autoRun_end.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final String key = autoRun_end.getKey();
                DialogTime(preference, key);
                return true;
            }
        });
    }

    /**
     * 时间选择器
     *
     * @param preference preference
     * @param key        要设置的字段键值
     */
    private void DialogTime(final Preference preference, final String key) {
        alert = null;
        builder = new AlertDialog.Builder(this);
        // A fresh TimePicker is built for each dialog, so it starts at the device's current time
        // rather than at the previously saved summary.
        TimePicker tp = new TimePicker(this);
        // 以选择器当前显示的时间作为初始值
        hour = "" + tp.getCurrentHour();
        minutes = "" + tp.getCurrentMinute();
        tp.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                hour = "" + hourOfDay;
                minutes = "" + minute;
            }
        });
        // setCancelable(false) means the dialog closes only through its Cancel or OK button.
        alert = builder.setView(tp).
                setCancelable(false).
                setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();
            }
        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Zero-pads single digits: hour 7 and minute 5 give "07:05", and this HH:mm
                // summary is the exact text updata sends as beginTime or endTime.
                if (hour.length() == 1)
                    hour = "0" + hour;
                if (minutes.length() == 1)
                    minutes = "0" + minutes;
                preference.setSummary(hour + ":" + minutes);
                // setSummary does not write SharedPreferences, so onSharedPreferenceChanged is not
                // triggered for a time and updata is called here directly.
                switch (key) {
                    case "autoRun_start":
                        autoRun_start.setSummary(hour + ":" + minutes);
                        updata();
                        break;
                    case "autoRun_end":
                        autoRun_end.setSummary(hour + ":" + minutes);
                        updata();
                        break;
                }
            }
        }).
                create();
        alert.show();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void onResume() {
        super.onResume();

        // 注册配置更改监听器
        SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        /** 当偏好参数改变(键值修改或者添加)时，将自动调用onSharedPreferenceChanged回调。*/
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 取消登记的配置更改监听器
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * 更新服务器端的偏好设置信息
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void updata() {
        String userid = GlobalApplication.getInstance().getUser_2().getUserid();
        Rest rest = new Rest("message/config/"+userid+"/");
        // The request always carries all four switch states, as 1 for checked and 0 for not, so
        // the server receives the whole configuration on any single change.
        rest.addParam("systemMessage",autoRun_system.isChecked()?1:0);
        rest.addParam("equipmentShare",autoRun_share.isChecked()?1:0);
        rest.addParam("noDisturb",autoRun_stop.isChecked()?1:0);
        rest.addParam("family",autoRun_family.isChecked()?1:0);
        // getSummary is null until a time is picked or loaded from the server, so a time is sent
        // only once it is set.
        if (autoRun_start.getSummary() != null)
            rest.addParam("beginTime",autoRun_start.getSummary().toString());
        if (autoRun_end.getSummary() != null)
            rest.addParam("endTime",autoRun_end.getSummary().toString());
        rest.post(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
                Log.i("MessageSetActivity","upload success");
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {

            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * 当用户偏好设置改变时，触发事件
     *
     * @param sharedPreferences
     * @param key
     */
    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // For the four switch keys, the stored value is read back (true if absent) and copied onto
        // the switch; the time keys and any other key fall through with no action.
        if (key.equals("autoRun_system")) {
            boolean autoRun_system1 = sharedPreferences.getBoolean(key, true);
            autoRun_system.setChecked(autoRun_system1);
        } else if (key.equals("autoRun_family")) {
            boolean autoRun_family1 = sharedPreferences.getBoolean(key, true);
            autoRun_family.setChecked(autoRun_family1);
        } else if (key.equals("autoRun_share")) {
            boolean autoRun_share1 = sharedPreferences.getBoolean(key, true);
            autoRun_share.setChecked(autoRun_share1);
        } else if (key.equals("autoRun_stop")) {
            boolean autoRun_stop1 = sharedPreferences.getBoolean(key, true);
            autoRun_stop.setChecked(autoRun_stop1);
        } else if (key.equals("autoRun_start")) {

        } else if (key.equals("autoRun_end")) {

        }
        // Runs for every key, including ones not listed above, so each stored change sends one
        // full update.
        updata();
    }
    public void updateSetting() {
        String userid = GlobalApplication.getInstance().getUser_2().getUserid();
        // GET of the user's settings; on success the reply's data object overrides whatever the
        // widgets showed locally.
        Rest rest = new Rest("message/config/"+userid);
        rest.get(new Callback() {
            @Override
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
                //使用gson框架，接收数据
                JSONObject dataObj = rawJsonObj.getJSONObject("data");
                Gson gson = new Gson();
                // A local variable parsed from the data object; the four flags arrive as strings
                // and only "1" checks a switch, so "0" or any other value leaves it unchecked.
                MessageSetting mSetting = gson.fromJson(dataObj.toString(), MessageSetting.class);
                // Setting the summaries here lets updata send beginTime and endTime even before
                // the user picks a time.
                autoRun_start.setSummary(mSetting.getBeginTime());
                autoRun_end.setSummary(mSetting.getEndTime());
                autoRun_system.setChecked(mSetting.getSystemMessage().equals("1"));
                autoRun_family.setChecked(mSetting.getFamily().equals("1"));
                autoRun_share.setChecked(mSetting.getEquipmentShare().equals("1"));
                autoRun_stop.setChecked(mSetting.getNoDisturb().equals("1"));
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {

            }

            @Override
            public void onError() {

            }
        });
    }
}
