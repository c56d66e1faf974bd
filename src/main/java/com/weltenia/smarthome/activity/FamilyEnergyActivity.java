/*
 * Menu screen with three entries: a usage report, energy settings and a monthly report shown as a
 * web page. Both report entries need the current user and only show a toast when it is missing.
 * The monthly report builds a URL with the user id, the current month and an MD5 token of the two
 * joined together.
 */
package com.weltenia.smarthome.activity;

import android.os.Bundle;
import android.view.View;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.User;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.DateUtil;
import com.weltenia.smarthome.utils.Md5Util;
import com.weltenia.smarthome.widget.ActionBar;

public class FamilyEnergyActivity extends BaseActivity implements View.OnClickListener {

	protected View mEnergyReportView;
	protected View mEnergySettingView;
	protected View mEnergyReportMonth;

	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_family_energy);
		ActionBar mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle(R.string.family_energy);
	}

	@Override
	protected void onFindViews() {
		super.onFindViews();
		mEnergyReportView = findViewById(R.id.energy_report);
		mEnergySettingView = findViewById(R.id.energy_setting);
		mEnergyReportMonth = findViewById(R.id.energy_report_month);
		mEnergyReportView.setOnClickListener(this);
		mEnergySettingView.setOnClickListener(this);
		mEnergyReportMonth.setOnClickListener(this);
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();
	}

	@Override
	public void onClick(View v) {
		// Built on every click and filled only by the report cases; the settings entry launches
		// with null.
		Bundle bundle = new Bundle();
		GlobalApplication app = GlobalApplication.getInstance();
		User user = app.getUser_2();

		switch (v.getId()) {
		case R.id.energy_report:
			if (user == null) {
				toast(getString(R.string.get_userinfo_fail));
				return;
			}
			bundle.putString("userid", user.getUserid());
			// The usage report is opened with an empty equipment id, group "0" and type
			// "switchtime".
			bundle.putString("equipid", "");
			bundle.putString("groupid", "0");
			bundle.putString("type", "switchtime");
			launch(this, EnergyReportActivity.class, bundle);
			break;
		case R.id.energy_setting:
			launch(this, EnergySettingActivity.class, null);
			break;
		case R.id.energy_report_month:
			if (user == null) {
				toast(getString(R.string.get_userinfo_fail));
				return;
			}
			String userid = user.getUserid();
			String time = DateUtil.MonthWithYear(System.currentTimeMillis());
			// The token is the MD5 of the user id followed directly by the month string, the same
			// month value sent in the URL and in the bundle.
			String token = Md5Util.MD5Encode(userid + time);

			String url = Rest.webUrl("http://api.vendor.example/" + "/energyreport.jsp?" + "userid=" + userid
					+ "&month=" + time + "&token=" + token);
			bundle.putString("url", url);
			bundle.putString("time", time);
			launch(this, EnergyReportMonthWebActivtiy.class, bundle);
			break;
		}
	}
}
