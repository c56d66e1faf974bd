/*
 * Lets the user add a friend by name and mobile number, typed in or picked from the phone's
 * contacts, and posts the friend to the user/friends endpoint. The action bar's submit view opens
 * the contact picker with request code 1. onActivityResult reads the picked contact, and
 * getContactPhone fills both fields from its phone rows. The add button logs an analytics event
 * and runs addUser, which checks the fields and sends the request; the activity finishes only when
 * the request succeeds.
 */
package com.weltenia.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.ShareUser;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.widget.ActionBar;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFamilyActivity extends BaseActivity implements View.OnClickListener
{
	private ActionBar mActionBar;
	
	protected EditText mNameView;
	protected EditText mMobileView;
	protected Button mAddBtn;
	
	@Override
	protected void onInit()
	{
		super.onInit();
		setContentView(R.layout.activity_add_family);
	}
	
	@Override
	protected void onFindViews()
	{
		super.onFindViews();
		mActionBar = (ActionBar)findViewById(R.id.actionbar);
		mActionBar.setTitle(R.string.add_friend);
		// The action bar's submit view is relabelled as a contacts button, and onClick reaches it
		// through the R.id.submit_action case.
		mActionBar.getSumbitView().setText(R.string.contacts);
		mActionBar.getSumbitView().setOnClickListener(this);
		
		mNameView = (EditText)findViewById(R.id.name);
		mMobileView = (EditText)findViewById(R.id.mobile);
		mAddBtn = (Button) findViewById(R.id.add);
		mAddBtn.setOnClickListener(this);
	}
	
	@Override
	protected void onInitViews()
	{
		super.onInitViews();
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.submit_action:
			// Request code 1 must match the check in onActivityResult, or the picked contact is
			// ignored.
			Intent it = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);  
	        startActivityForResult(it, 1); 
			break;
		case R.id.add:
			UmengUtil.Event(this, UmengUtil.UmengEventId.EventAddFriend, new HashMap<String, String>());
			addUser();
			break;
		}
	}
	
	protected void addUser()
	{
		// Both values are trimmed, so input made only of spaces counts as empty and stops at the
		// toast below.
		String name = mNameView.getText().toString().trim();
		String mobile = mMobileView.getText().toString().trim();
		if(TextUtils.isEmpty(name) || TextUtils.isEmpty(mobile))
		{
			toast(getString(R.string.hint_input_nessceary_infos));
			return;
		}
		GlobalApplication.getInstance();
		String username = GlobalApplication.PREF_MANAGER.getString("username", "");
		GlobalApplication.getInstance();
		String userid = GlobalApplication.PREF_MANAGER.getString("userid", "");
		// Comparing the stored login username with the entered mobile keeps users from adding
		// themselves. An empty stored username never matches, because mobile is non-empty by this
		// point.
		if(username.equals(mobile))
		{
			toast(getString(R.string.no_add_selft));
			return;
		}
		
		String url = "user/friends";
		Rest rest = new Rest(url);
		rest.addParam("userId", userid);
		rest.addParam("friendId", "");
		// The mobile number is sent as friendName and the typed name as friendTag. friendId stays
		// empty and groupId is fixed at "0".
		rest.addParam("friendName", mobile);  
		rest.addParam("groupId", "0");  
		rest.addParam("friendTag", name);  
		
		rest.post(new Callback(){
			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg)
			{
				toast(getString(R.string.add_user_success));
				ShareUser user = null;
				try
				{
					user = JsonUtil.jsonStringToObject(rawJsonObj.getJSONObject("data").toString(), ShareUser.class);
				}
				catch (JSONException ex)
				{
					ex.printStackTrace();
				}
				// finish runs even when the data object fails to parse, because the catch only
				// prints the stack trace.
				finish();
			}

			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg)
			{
				Log4j.i(rawJsonObj.toString());
				// A server-side failure shows the server's own message, while onError below shows
				// a fixed string.
				toast(msg);
			}

			@Override
			public void onError()
			{
				Log4j.i("onError");
				toast(getString(R.string.add_user_fail));
			}});
			
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			Uri contactData = data.getData();
			// managedQuery ties the cursor to this activity's lifecycle, and moveToFirst places it
			// on the picked contact before its columns are read.
			Cursor c = managedQuery(contactData, null, null, null, null);
			c.moveToFirst();
			getContactPhone(c);
		}
	}
	
	private void getContactPhone(Cursor cursor) {
		int phoneColumn = cursor
				.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
		// HAS_PHONE_NUMBER is read as an int, and a contact with zero leaves both fields as they
		// were.
		int phoneNum = cursor.getInt(phoneColumn);
		// 获得联系人ID
		if (phoneNum > 0) {
			String peopleId = null;
			int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
			peopleId = cursor.getString(idColumn);
			// 获得联系人的电话号码列表
	        Cursor phone = getContentResolver().query(
	                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
	                null,
	                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + peopleId, 
	                null, 
	                null);
			// Each phone row overwrites both fields, so the last row wins: for rows A then B, the
			// fields end with B's display name and number.
			if (phone.moveToFirst()) {
				while (phone.isAfterLast() == false) {
					int phoneNumberColumn = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA);
					int nameColumn = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
					String name = phone.getString(nameColumn);
					String phoneNumber = phone.getString(phoneNumberColumn);
					mNameView.setText(name);
					mMobileView.setText(phoneNumber);
					phone.moveToNext();
				}
				if(!phone.isClosed())
				phone.close();
			}
		}
	}

}
