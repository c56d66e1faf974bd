/*
 * Displays the current, voltage and power values passed as int extras, each formatted into its own
 * text view.
 */
package com.weltenia.smarthome.activity;

import android.widget.TextView;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.widget.ActionBar;

/**
 * 实时电能: 电流 (dianliu), 电压 (dianya), 功率 (power)
 */
public class EnergyActivity extends BaseActivity {

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_energy);
    }

    @Override
    protected void onFindViews() {
        // A missing extra shows 0 instead of failing, and values are shown as passed, with no unit
        // conversion done here.
        super.onFindViews();
        ((ActionBar) findViewById(R.id.actionbar)).setTitle(R.string.real_time_power);
        ((TextView) findViewById(R.id.dianliu)).setText(getString(R.string.current_value, getIntent().getIntExtra("dianliu", 0)));
        ((TextView) findViewById(R.id.dianya)).setText(getString(R.string.voltage_value, getIntent().getIntExtra("dianya", 0)));
        ((TextView) findViewById(R.id.power)).setText(getString(R.string.power_value, getIntent().getIntExtra("power", 0)));
    }
}
