/*
 * Lets the user pick a city either from the stored GPS result or by hand, and returns it to the
 * caller. onFindViews loads the GPS name and the last province from PREF_MANAGER, and the
 * select_city row opens a CityPicker whose callback fills province and city. Tapping either city
 * row saves the choice under the "city" preference, puts it in the result intent as "city" and
 * finishes with RESULT_OK. LocationChangeReceiver reloads province and city from the preferences
 * when it receives a broadcast.
 */
package com.weltenia.smarthome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.weltenia.api.util.Callback;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.utils.CityPicker;

public class SwitchCityActivity extends BaseActivity implements OnClickListener {

    private TextView mGpsCityTv, mManualCityTv, mSelectCityView;

    /**
     * All three start empty, not null, so the isEmpty checks in onClick need no null test. city is
     * set only by the picker callback or the receiver, and is not read from preferences on start.
     */
    private String province = "";
    private String city = "";
    private String gps = "";

    private LocationChangeReceiver mReceiver = null;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_switch_city);
        setTitle(getString(R.string.select_city));

    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mGpsCityTv = (TextView) findViewById(R.id.gps_city);
        mManualCityTv = (TextView) findViewById(R.id.maunal_city);
        mSelectCityView = (TextView) findViewById(R.id.select_city);

        mGpsCityTv.setOnClickListener(this);
        mManualCityTv.setOnClickListener(this);
        mSelectCityView.setOnClickListener(this);

        province = GlobalApplication.getInstance().PREF_MANAGER.getString("province", "");
        gps = GlobalApplication.getInstance().PREF_MANAGER.getString("gps", "");
        // The GPS row shows the stored name even when it is empty, and tapping it in that case
        // only shows the gps_fail toast.
        mGpsCityTv.setText(gps);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gps_city:
                if (gps.isEmpty()) {
                    toast(getString(R.string.gps_fail));
                    return;
                }
                GlobalApplication.getInstance().PREF_MANAGER.putString("city", gps);
                // The intent that started this screen is reused as the result data, so it carries
                // any extras it arrived with plus "city".
                Intent intent = getIntent();
                intent.putExtra("city", gps);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.maunal_city:
                if (city.isEmpty()) {
                    toast(getString(R.string.pls_input_address));
                    return;
                }
                intent = getIntent();

                // When the province name contains 市, the province itself is saved and returned in
                // place of the city. Example: a pick of province "A市" and city "B" returns "A市",
                // while province "C" and city "D" returns "D".
                if (province.contains("市")) {
                    GlobalApplication.getInstance().PREF_MANAGER.putString("city", province);
                    intent.putExtra("city", province);
                } else {
                    GlobalApplication.getInstance().PREF_MANAGER.putString("city", city);
                    intent.putExtra("city", city);
                }
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.select_city:
                Callback callback = new Callback() {
                    @Override
                    public void onSuccess(Object result) {
                        // The picker result must be an array of at least four strings, and only
                        // entries 1 and 3 are used, as province and city. Both are saved at once,
                        // but on the next start only province is read back.
                        String[] addr = (String[]) result;
                        mManualCityTv.setText(addr[1] + addr[3]);
                        province = addr[1];
                        city = addr[3];
                        GlobalApplication.getInstance().PREF_MANAGER.putString("province", province);
                        GlobalApplication.getInstance().PREF_MANAGER.putString("city", city);
                    }

                    @Override
                    public void onFail(Object result) {

                    }
                };

                CityPicker citypicker = new com.weltenia.smarthome.utils.CityPicker(this);
                citypicker.showCity(v, this, callback);
                break;
            default:
                break;
        }

    }

    private class LocationChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            province = GlobalApplication.getInstance().PREF_MANAGER.getString("province", "");
            city = GlobalApplication.getInstance().PREF_MANAGER.getString("city", "");
            // mGpsCityTv is set only in onFindViews, so it is checked before use. The GPS row is
            // given the stored city, not the gps preference.
            if (mGpsCityTv != null) {
                mGpsCityTv.setText(city);
            }
        }

    }

}
