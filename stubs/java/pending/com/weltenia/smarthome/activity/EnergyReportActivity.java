/*
 * Stand-in for the first-commit EnergyReportActivity while the energy work (issue 7) has not brought
 * it into the build: the screen the heater's drawer opens (extras userid, equipid, groupid, type),
 * here empty. It sits under pending/ so that the excluded real file's pattern does not match it.
 * Delete this file when the real screen comes into the build.
 */
package com.weltenia.smarthome.activity;

import com.weltenia.smarthome.BaseActivity;

public class EnergyReportActivity extends BaseActivity {
}
