/*
 * Shows a power chart web page for a user, a piece of equipment and a tag inside a WebView, and
 * lets the user switch the chart dimension, pick another group, open real-time power or open fee
 * settings. onInit reads the intent extras and builds the first url. onFindViews wires the click
 * listeners, configures the WebView and loads that url with a token header. reloadData,
 * onActivityResult and the WebViewClient each reload a page with the same kind of header. The
 * fields url, type and groupId hold the current query, so each reload keeps the parts it does not
 * change.
 */
package com.weltenia.smarthome.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltenia.api.device.DispatcherDevice;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.Tag;
import com.weltenia.smarthome.entity.User;
import com.weltenia.smarthome.guideview.NewbieGuideManager;
import com.weltenia.smarthome.network.Rest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EnergyReportActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "webViewTip2";
	WebView mWebView;
	private String url;
	private TextView mGroupView;
	private TextView mSettingView;
	private TextView mTypeView;
	/**
	 * Read from the "equipid" extra. onFindViews calls isEmpty on it, so the extra must be
	 * present, and a non-empty value hides the group picker.
	 */
	private String equipId;
	private String groupId;
	private String userId;
	/**
	 * The chart dimension sent as the url's dimension parameter. It starts from the "type" extra
	 * and is replaced by switchtime, energy or fee in reloadData.
	 */
	private String type;
	private View mBackView;
	private ProgressBar mProgressBar;
	private Button mReal_time_power;
	/**
	 * Set only when mDeivce_type is 1. The real-time power button, which is made visible only in
	 * that same case, reads current, voltage and power from it.
	 */
	private DispatcherDevice mDispatcher;
	/**
	 * Comes from the "deivce_type" extra and defaults to 0. The value 1 loads the dispatcher
	 * extra, shows the real-time power button and switches the title.
	 */
	private int mDeivce_type;
	
	@Override
	protected void onInit() {
		super.onInit();
		
		setContentView(R.layout.activity_energy_report);
		userId = getIntent().getStringExtra("userid");
		equipId = getIntent().getStringExtra("equipid");
		groupId = getIntent().getStringExtra("groupid");
		type = getIntent().getStringExtra("type");
		mDeivce_type = getIntent().getIntExtra("deivce_type", 0);

		if(mDeivce_type == 1){
			mDispatcher = getIntent().getParcelableExtra("dispatcher");
		}
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		// Joins the four extras into the query string, where string concatenation turns a missing
		// extra into the text "null". Rest.webUrl receives the whole string, and its result is
		// also the origin that later link checks compare against.
		url = Rest.webUrl("http://api.vendor.example/powerchart.jsp?userid="+userId+"&equipmentid="+equipId+"&tagid="+groupId+"&dimension="+type);
	}

	@Override
	protected void onFindViews() {
		super.onFindViews();
		
		mBackView = findViewById(R.id.back);
		mGroupView = (TextView) findViewById(R.id.groupName);
		mSettingView = (TextView) findViewById(R.id.setting);
		mTypeView = (TextView) findViewById(R.id.type);
		TextView title = (TextView)findViewById(R.id.title);
		mReal_time_power = (Button) findViewById(R.id.real_time_power);
		
		// The label starts at the first dimension name, which is the same string as items[0] in
		// reloadData.
		mTypeView.setText(R.string.time_line);
		
		mBackView.setOnClickListener(this);
		mGroupView.setOnClickListener(this);
		mSettingView.setOnClickListener(this);
		mTypeView.setOnClickListener(this);
		mReal_time_power.setOnClickListener(this);
		
		if(!equipId.isEmpty()){
			mGroupView.setVisibility(View.GONE);
		}
		if(mDeivce_type == 1){
			mReal_time_power.setVisibility(View.VISIBLE);
			title.setText(getString(R.string.dispatcherDevice));
		}
		
		// Cookies are cleared before any page loads, so no cookie left by an earlier page goes
		// with the first request.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		mWebView = (WebView) findViewById(R.id.web);
		
		WebSettings webSettings = mWebView.getSettings(); // 与浏览器有关的配置
		webSettings.setSaveFormData(true);
		webSettings.setSavePassword(true);
		webSettings.setSupportZoom(true); // 设置页面缩放
		webSettings.setBuiltInZoomControls(false);// 是否显示缩放图标
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置缓存模式

		webSettings.setJavaScriptEnabled(true); // 启用JS脚本

		// A null token is sent as an empty header value, so the "token" key is always present. The
		// map is final so that the WebViewClient below can resend it.
		String token = GlobalApplication.getInstance().getToken();
		final Map<String, String> extraHeaders = new HashMap<>();
		extraHeaders.put("token", token != null ? token : "");

		mWebView.loadUrl(url, extraHeaders); // 加载地址
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Reads the url field at the moment of the click. Links on the same scheme and
				// host get the token header again, other links load without it, and returning true
				// keeps both kinds inside this WebView.
				if (isSameOrigin(EnergyReportActivity.this.url, url)) {
					view.loadUrl(url, extraHeaders); // 根据传入的参数再去加载新的网页
				} else {
					view.loadUrl(url);
				}
				return true; // 表示当前WebView可以处理打开新网页的请求，不用借助系统浏览器
			}
		});
		
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				// The bar is only ever hidden, never shown again, so later reloads in this screen
				// run without a visible progress bar.
				if (newProgress == 100) {
					mProgressBar.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.groupName:
			// Request code 10000 ties this selection to onActivityResult. The "move" extra is
			// passed as false.
			Intent intent = new Intent();
			intent.setClass(this, SelectGroupActivity.class);
			intent.putExtra("move", false);
			startActivityForResult(intent,10000);
			break;
		case R.id.real_time_power:
			Bundle bundle = new Bundle();
			// Current strength, voltage and power are passed to EnergyActivity under the keys
			// dianliu, dianya and power.
			bundle.putInt("dianliu", mDispatcher.getCurrentStrength());
			bundle.putInt("dianya", mDispatcher.getVoltage());
			bundle.putInt("power", mDispatcher.getPower());
			launch(EnergyReportActivity.this, EnergyActivity.class, bundle);
			break;
		case R.id.setting:
			launch(EnergyReportActivity.this, EnergySettingActivity.class,
					null);
			break;
		case R.id.type:
			popupEnergyType();
			break;

		default:
			break;
		}
	}

	/**
	 * Switches the chart to dimension pos by indexing two parallel arrays, so pos must be 0 to 2
	 * and must follow the row order built in popupEnergyType. For example, pos 1 sets the label to
	 * elec_line and type to energy, then reloads the page with dimension=energy and a freshly read
	 * token header.
	 */
	protected void reloadData(int pos) {
		String[] items = { getString(R.string.time_line),
				getString(R.string.elec_line),
				getString(R.string.fee_line) };
		String[] types = { "switchtime", "energy", "fee" };
		mTypeView.setText(items[pos]);
		type = types[pos];
		url = Rest.webUrl("http://api.vendor.example/powerchart.jsp?userid="+userId+"&equipmentid="+equipId+"&tagid="+groupId+"&dimension="+type);
		Log4j.i("url = "+url);

		String token = GlobalApplication.getInstance().getToken();
		Map<String, String> extraHeaders = new HashMap<>();
		extraHeaders.put("token", token != null ? token : "");

		mWebView.loadUrl(url, extraHeaders);

		// For the fee chart, the current user must be non-null. A charge whose text form is empty
		// or "0" prompts the user to set an electricity fee, but the chart still loads.
		if (pos == 2) {
			User user = GlobalApplication.getInstance().getUser_2();
			String price = user.getElectriccharge() + "";
			if (price == null || price.isEmpty() || price.equals("0")) {
				toast(getString(R.string.pls_set_elec_fee));
			}
		}
	}

	/**
	 * Builds a 300 by 500 popup list with the same three names as reloadData, in the same order,
	 * so a tapped row's position is used directly as the dimension index.
	 */
	protected void popupEnergyType() {
		ArrayList<String> arrayList = new ArrayList<>();
		arrayList.add(getString(R.string.time_line));
		arrayList.add(getString(R.string.elec_line));
		arrayList.add(getString(R.string.fee_line));

		ArrayAdapter<String> myArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, arrayList) {
			// Forces black text on each row of the stock simple_list_item_1 layout.
			public View getView(int pos, View convertView, ViewGroup parent) {
				TextView textView = (TextView) super.getView(pos, convertView,
						parent);
				int color = getResources().getColor(R.color.black);
				textView.setTextColor(color);
				return textView;
			}
		};

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View contextView = layoutInflater.inflate(
				R.layout.include_popup_list, null);
		ListView listView = (ListView) contextView.findViewById(R.id.list);
		listView.setAdapter(myArrayAdapter);
		final PopupWindow popup = new PopupWindow(contextView, 300, 500);

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Centres the popup on the display width and is used as the x offset from mSettingView.
		// For example, a 1080-wide display gives 1080/2 - 300/2 = 390.
		int xPos = wm.getDefaultDisplay().getWidth() / 2 - popup.getWidth()
				/ 2;
		// Clear the default translucent background
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAsDropDown(mSettingView, xPos, 0);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int pos, long id) {
				// The row position goes straight to reloadData before the popup closes.
				reloadData(pos);
				popup.dismiss();
			}
		});

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK, so a cancelled or any other result leaves the chart unchanged.
		if(resultCode != -1){
			return;
		}
		if (requestCode == 10000) {
				// The chosen group is read back from preferences through getCurrentTag, not from
				// the result intent.
				Tag tag = getCurrentTag();
				mGroupView.setText(tag.getTagname());
				// groupId takes the tag id as text, while type and the other parameters stay as
				// they are, so the chosen dimension survives a group change.
				groupId = tag.getTagid()+"";
				url = Rest.webUrl("http://api.vendor.example/powerchart.jsp?userid="+userId+"&equipmentid="+equipId+"&tagid="+groupId+"&dimension="+type);
				
				String token = GlobalApplication.getInstance().getToken();
				Map<String, String> extraHeaders = new HashMap<>();
				extraHeaders.put("token", token != null ? token : "");

				mWebView.loadUrl(url, extraHeaders);
	    }
	}
	
	/**
	 * Compares only scheme and host, ignoring letter case, port and path. Two urls that differ
	 * only in path or case match, while http and https on the same host do not. A null argument,
	 * or a first url without a host or scheme, gives false.
	 */
	private static boolean isSameOrigin(String first, String second) {
		if (first == null || second == null) {
			return false;
		}
		Uri a = Uri.parse(first);
		Uri b = Uri.parse(second);
		return a.getHost() != null && a.getHost().equalsIgnoreCase(b.getHost())
				&& a.getScheme() != null && a.getScheme().equalsIgnoreCase(b.getScheme());
	}

	/**
	 * Builds a Tag from the "tagid" and "tagname" preferences, falling back to 0 and the "all"
	 * string when they are missing.
	 */
	private Tag getCurrentTag(){
		int tagid = GlobalApplication.PREF_MANAGER.getInt("tagid", 0);
		String tagname = GlobalApplication.PREF_MANAGER.getString("tagname", getString(R.string.all));
		Tag tag = new Tag();
		tag.setTagId(tagid);
		tag.setTagName(tagname);
		return tag;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change but shows guide 3 only while NewbieGuideManager reports it
		// has never been shown. The same view is added three times, each with 0.
		if (NewbieGuideManager.isNeverShowed(this,3)) {
			new NewbieGuideManager(this,3)
					.addView(mTypeView,0)
					.addView(mTypeView,0)
					.addView(mTypeView,0)
					.show();
		}
	}
}
