/*
 * Lets the user edit the electricity price. onInitViews fills the field from the current user, and
 * the action bar's save button sends the value to the server. save issues a Rest "user" put with
 * userId and electricCharge. On success the in-memory user's charge is updated and the screen
 * closes; on failure or error a message is shown and the screen stays open. The progress dialog
 * shown before the request is hidden in every callback.
 */
package com.weltenia.smarthome.activity;

import android.view.View;
import android.widget.EditText;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.User;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.widget.ActionBar;

import org.json.JSONObject;

/**
 * 说明 能源，设置
 */
public class EnergySettingActivity extends BaseActivity implements View.OnClickListener {

	private EditText mPriceView;
	private ActionBar mActionBar;
	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_energy_setting);
		setTitle(getString(R.string.set_elec_fee));
	}
	
	@Override
	protected void onFindViews() {
		super.onFindViews();
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.getSumbitView().setText(R.string.save);
		mActionBar.getSumbitView().setOnClickListener(this);
		mPriceView = (EditText) findViewById(R.id.price);
	}
	
	@Override
	protected void onInitViews() {
		super.onInitViews();
		User user = GlobalApplication.getInstance().getUser_2();
		// The current user must be non-null here, and the field shows the charge in its text form.
		mPriceView.setText(user.getElectriccharge()+"");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_action:
			save();
			break;

		default:
			break;
		}
	}
	
	private void save(){
		final String price = mPriceView.getText().toString();
		// Only empty input is rejected here; any other text is sent exactly as typed.
		if(price.isEmpty()){
			toast(getString(R.string.pls_input_data));
			return;
		}
		String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");
		showProgressDialog("", getString(R.string.submiting));
		Rest rest = new Rest("user");
		rest.addParam("userId", userid);
		rest.addParam("electricCharge", price);
		rest.put(new Callback() {
		@Override
		public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
			toast(getString(R.string.modify_success));
			hideProgressDialog();
			User user = GlobalApplication.getInstance().getUser_2();
			if(user == null){
				return;
			}
			// The local charge changes only after the server accepts the update, parsed from the
			// same text that was sent. With no current user, the screen stays open.
			user.setElectricCharge(Double.valueOf(price));
			finish();
		}
		@Override
		public void onFailure(JSONObject rawJsonObj, int state, String msg) {
			// rawJsonObj is dereferenced, so this callback expects a non-null response body.
			Log4j.i(rawJsonObj.toString());
			toast(msg);
			hideProgressDialog();
		}
		@Override
		public void onError() {
			toast(getString(R.string.modify_fail));
			hideProgressDialog();
		}
		});
	}

}
