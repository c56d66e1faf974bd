/*
 * Serves both account registration and password reset from one layout, chosen by the boolean
 * "forget" intent extra, which changes the title and button text and hides the agreement link for
 * reset. The get-code button validates the entry, requests a verification code by phone or by
 * email depending on the app_language resource, and starts a 60-second countdown on the button.
 * The submit button validates all three fields, shows a progress dialog and sends the MD5 of the
 * password to the register or reset endpoint. Failure and error callbacks hide the dialog; success
 * callbacks finish the activity instead.
 */
package com.weltenia.smarthome.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.Md5Util;
import com.weltenia.smarthome.utils.TimeCountUtil;
import com.weltenia.smarthome.widget.ActionBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegesterActivity extends BaseActivity implements View.OnClickListener {

	private ActionBar mActionBar;

	/**
	 * Read once in onInit from the "forget" extra, default false; decides title, button text,
	 * agreement visibility and which endpoint reg calls.
	 */
	protected boolean isForgetPasswordPage;

	protected EditText mPhoneEt;
	protected EditText mVcodeEt;
	protected EditText mPwdEt;

	protected Button mGetcodeBtn;
	protected Button mRegBtn;

	private TextView agreement;

	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_reg);
		isForgetPasswordPage = getIntent().getBooleanExtra("forget", false);
	}

	@Override
	protected void onFindViews() {
		super.onFindViews();
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle(isForgetPasswordPage ? getString(R.string.reset_password) : getString(R.string.register));
		mPhoneEt = (EditText) findViewById(R.id.username);
		mVcodeEt = (EditText) findViewById(R.id.vcode);
		mPwdEt = (EditText) findViewById(R.id.password);

		mGetcodeBtn = (Button) findViewById(R.id.getCode);
		mGetcodeBtn.setOnClickListener(this);
		mRegBtn = (Button) findViewById(R.id.reg);
		mRegBtn.setText(isForgetPasswordPage ? getString(R.string.reset_password) : getString(R.string.register));
		mRegBtn.setOnClickListener(this);
		agreement = (TextView) findViewById(R.id.agreement);
		// The span is built before the reset check, so the link exists even when it is then
		// hidden.
		toagreement();
		if (isForgetPasswordPage) {
			agreement.setVisibility(View.GONE);
		}

	}


	private void toagreement() {
		String agreementText = agreement.getText().toString();

		// Without LinkMovementMethod the TextView would not forward taps to the ClickableSpan
		// below.
		agreement.setMovementMethod(LinkMovementMethod.getInstance());

		Spannable span = new SpannableString(agreementText);

		// the last four characters of the text link to the agreement page
		span.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				launch(RegesterActivity.this, AgreemeetActivity.class, null);

			}
		}, agreementText.length() - 4, agreementText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		// A transparent highlight keeps the tapped span from flashing a background color.
		agreement.setHighlightColor(Color.TRANSPARENT);
		agreement.setText(span);
	}


	@Override
	protected void onInitViews() {
		super.onInitViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getCode:
			String phone = mPhoneEt.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				toast(getString(R.string.hint_input_mobile));
				return;
			} else {
				// Accepts exactly eleven digits starting with 1; matches() must cover the whole
				// string, so any extra character fails.
				Pattern pattern = Pattern.compile("1\\d{10}");
				Matcher matcher = pattern.matcher(phone);
				String language = getString(R.string.app_language);
				// The format check applies only for "cn"; other languages accept any non-empty
				// text, which en and ru then send as an email address.
				if (language.equals("cn")) {
					if (!matcher.matches()) {
						toast(getString(R.string.err_input_mobile));
						return;
					}
				}

			}

			// cn and any unlisted language use the GET-based getCode; en and ru use
			// getCodeByEmail.
			if (getString(R.string.app_language).equals("cn")) {
				getCode(phone);

			} else if (getString(R.string.app_language).equals("en")) {
				getCodeByEmail(phone);

			} else if (getString(R.string.app_language).equals("ru")) {
				getCodeByEmail(phone);

			} else {
				getCode(phone);
			}
			// The countdown starts as soon as the request is sent, whatever its outcome: 60000 ms
			// in 1000 ms ticks, bound to the get-code button.
			new TimeCountUtil(this, 60000, 1000, mGetcodeBtn).start();
			break;
		case R.id.reg:
			reg();
			break;
		}
	}

	protected void reg() {
		final String phone = mPhoneEt.getText().toString();
		final String vcode = mVcodeEt.getText().toString();
		final String pwd = mPwdEt.getText().toString();

		// Checks run in field order and stop at the first failure, so only one toast shows.
		if (TextUtils.isEmpty(phone)) {
			toast(getString(R.string.hint_input_mobile));
			return;
		} else if (TextUtils.isEmpty(vcode)) {
			toast(getString(R.string.hint_input_vcode));
			return;
		} else if (TextUtils.isEmpty(pwd)) {
			toast(getString(R.string.hint_input_password));
			return;
		} else if (pwd.length() < 6 || pwd.equals("123456")) {
			toast(getString(R.string.low_password));
			return;
		}

		// From here the dialog stays up until a failure callback hides it or finish closes the
		// screen.
		showProgressDialog("", getString(R.string.submiting));

		if (isForgetPasswordPage) {
			doResetPassword(phone, pwd, vcode);
		} else {
			doRegester(phone, pwd, vcode);
		}

	}

	protected void doRegester(final String phone, final String pwd, final String vcode) {
		Rest rest = new Rest("user/registe");
		rest.addParam("userName", phone);
		// Only the MD5 of the password is sent; the phone number fills both userName and mobile.
		rest.addParam("password", Md5Util.MD5Encode(pwd));
		rest.addParam("vCode", vcode);
		rest.addParam("mobile", phone);
		rest.addParam("customerCode", getString(R.string.customerid));

		rest.post(new Callback() {
			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				toast(getString(R.string.register_success));

				Bundle bundle = new Bundle();
				bundle.putString("mobile", phone);
				// Hands the entered mobile and password to the receiver of the com.weltenia.login
				// message, then closes this screen without hiding the dialog.
				bundle.putString("password", pwd);
				sendMessage("com.weltenia.login", bundle);

				finish();
			}

			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
				Log4j.i(rawJsonObj.toString());
				// The server's msg is shown as it arrives.
				toast(msg);
				hideProgressDialog();
			}

			@Override
			public void onError() {
				Log4j.i("onError");
				toast(getString(R.string.register_fail));
				hideProgressDialog();
			}
		});
	}

	protected void doResetPassword(final String phone, final String pwd, final String vcode) {
		Rest rest = new Rest("user/resetpwd");
		rest.addParam("userName", phone);
		rest.addParam("password", Md5Util.MD5Encode(pwd));
		rest.addParam("vCode", vcode);
		rest.addParam("mobile", phone);
		rest.addParam("customerCode", getString(R.string.customerid));

		// Same parameters as registration but sent with PUT to the reset path; success only toasts
		// and finishes.
		rest.put(new Callback() {
			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				toast(getString(R.string.reset_password_success));

				finish();
			}

			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
				Log4j.i(rawJsonObj.toString());
				toast(msg);
				hideProgressDialog();
			}

			@Override
			public void onError() {
				Log4j.i("onError");
				toast(getString(R.string.reset_password_fail));
				hideProgressDialog();
			}
		});
	}

	protected void getCodeByEmail(String email) {
		showProgressDialog("", getString(R.string.get_vcode_ing));
		Rest rest = new Rest("user/email/vcode");
		rest.addParam("email", email);
		rest.post(new Callback() {
			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				try {
					// The code value is read only to confirm data.code exists; if it is missing,
					// the JSONException skips the toast but the dialog is still hidden.
					rawJsonObj.getJSONObject("data").getString("code");
					toast(getString(R.string.get_vcode_email));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				hideProgressDialog();
			}

			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
				Log4j.i(rawJsonObj.toString());
				// Every server-side failure shows the same delay message, whatever msg says.
				toast(getString(R.string.get_vcode_delay));
				hideProgressDialog();
			}

			@Override
			public void onError() {
				Log4j.i("onError");
				toast(getString(R.string.get_vcode_fail));
				hideProgressDialog();
			}
		});
	}

	protected void getCode(String phone) {
		showProgressDialog("", getString(R.string.get_vcode_ing));
		// The phone number becomes a path segment of a GET request rather than a parameter.
		Rest rest = new Rest("user/vcode/" + phone);
		rest.get(new Callback() {
			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				try {
					rawJsonObj.getJSONObject("data").getString("code");
					toast(getString(R.string.get_vcode_success));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				hideProgressDialog();
			}

			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
				Log4j.i(rawJsonObj.toString());
				toast(getString(R.string.get_vcode_delay));
				hideProgressDialog();
			}

			@Override
			public void onError() {
				Log4j.i("onError");
				toast(getString(R.string.get_vcode_fail));
				hideProgressDialog();
			}
		});

	}

}
