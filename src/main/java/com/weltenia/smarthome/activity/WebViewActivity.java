/*
 * Shows a web page whose URL and title come from the launching intent, with a progress bar that is
 * hidden at 100%. Cookies are cleared before loading. The app token is sent as a "token" request
 * header on the first load and on every followed link that keeps the start URL's scheme, host and
 * port; other links load without it. When the title equals R.string.program, a tip overlay is
 * shown once, and that fact is remembered in private preferences.
 */
package com.weltenia.smarthome.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.widget.ActionBar;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseActivity {
	private static final String TAG = "webView";
	private ActionBar mActionBar;
	WebView mWebView;
	String url;
	String title;
	private ProgressBar mProgressBar;

	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_webview);
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		// The title read here is also compared in onWindowFocusChanged.
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		mActionBar.setTitle(title);
	}

	@Override
	protected void onFindViews() {
		super.onFindViews();
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		// All cookies are removed before the first load, so no earlier session cookie goes with
		// these requests.
		cookieManager.removeAllCookie();
		mWebView = (WebView) findViewById(R.id.web);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSaveFormData(true);
		webSettings.setSavePassword(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		// js支持,可实现js和http的链接
		if (Build.VERSION.SDK_INT >= 19
				&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		String token = GlobalApplication.getInstance().getToken();
		final Map<String, String> extraHeaders = new HashMap<String, String>();
		// A missing token is sent as an empty header value.
		extraHeaders.put("token", token != null ? token : "");
		Log4j.i("webview loadurl = " + url);
		mWebView.loadUrl(url, extraHeaders);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the link by itself; this code
				// loads it instead and adds the token header only for same-origin targets.
				if (isSameOrigin(url)) {
					view.loadUrl(url, extraHeaders);
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {// 设置客户端 ,以及进度条的变化
			public void onProgressChanged(WebView view,
										  int newProgress) {
				mProgressBar.setProgress(newProgress);
				// Once progress reaches 100 the bar is hidden, and it is not shown again for later
				// pages.
				if (newProgress == 100)
					mProgressBar.setVisibility(View.GONE);
			};
		});
	}

	private boolean isSameOrigin(String target) {
		if (url == null || target == null) {
			return false;
		}
		Uri base = Uri.parse(url);
		Uri other = Uri.parse(target);
		return base.getHost() != null && base.getHost().equalsIgnoreCase(other.getHost())
				&& base.getScheme() != null && base.getScheme().equalsIgnoreCase(other.getScheme())
				&& base.getPort() == other.getPort();
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus gain. The tip appears only while "webView2" in the "webView"
		// preferences is still true, and the flag is cleared as soon as the tip is shown, so it
		// appears once.
		if (title.equals(getString(R.string.program))) {
			boolean showTips = getSharedPreferences(TAG, Context.MODE_PRIVATE)
					.getBoolean("webView2",true);
			if (showTips) {
				final ImageView stub = (ImageView) findViewById(R.id.viewstub);
				stub.setVisibility(View.VISIBLE);
				stub.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The first tap swaps in a second tip image, and the overlay is hidden
						// 2000 ms later.
						stub.setImageResource(R.mipmap.tips_07);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								stub.setVisibility(View.GONE);
							}
						}, 2000);
					}
				});

				this.getSharedPreferences("webView", Context.MODE_PRIVATE)
						.edit().putBoolean("webView2", false).apply();
			}
		}
	}

}
