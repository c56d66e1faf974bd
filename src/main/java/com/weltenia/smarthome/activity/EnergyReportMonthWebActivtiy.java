/*
 * Displays a monthly energy report from a url passed in by intent, with a month title, a history
 * record action and a share button. onInit reads the "time" and "url" extras, derives the title
 * month from Constants.moths, wires both buttons and finally calls setUpShare, so mShareAction
 * exists before the share button can be tapped. onFindViews then configures the WebView and loads
 * the same url with a token header, resending it only to same-origin links.
 */
package com.weltenia.smarthome.activity;

import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.config.Constants;
import com.weltenia.smarthome.listener.CustomShareListener;
import com.weltenia.smarthome.widget.ActionBar;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.util.HashMap;
import java.util.Map;

public class EnergyReportMonthWebActivtiy extends BaseActivity {
	WebView mWebView;
	private ProgressBar mProgressBar;
	String url;
	String title;
	private ActionBar mActionBar;
	private UMShareListener mShareListener;
	private ShareAction mShareAction;
	
	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_energy_report_month);
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mProgressBar  = (ProgressBar) findViewById(R.id.progress);
		title = getIntent().getStringExtra("time");
		url = getIntent().getStringExtra("url");
		// title must be at least five characters long, with a numeric remainder from index 5;
		// otherwise substring or parseInt throws before the screen is set up.
		String month = getRandomSublist(Constants.moths,title.substring(5));
		mActionBar.setTitle(month+"能耗报告");
		mActionBar.getSumbitView().setText(getResources().getString(R.string.history_recode));
		mActionBar.getSumbitView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HistoryRecordActivity.start(EnergyReportMonthWebActivtiy.this);
			}
		});
		Button share_to_friend = findViewById(R.id.share_to_friend);
		share_to_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ShareBoardConfig shareBoardConfig =new ShareBoardConfig();
				shareBoardConfig.setTitleText(getResources().getString(R.string.energy_report_title));
				mShareAction.open(shareBoardConfig);
			}
		});
		// The share button is hidden whenever the running package name differs from
		// com.weltenia.smarthome.
		String appName = "com.weltenia.smarthome";
		String packageName = getPackageName();
		boolean equals = packageName.equals(appName);
		if(!equals){
			share_to_friend.setVisibility(View.GONE);
		}
		setUpShare();
	}


	/**
	 * Parses text as i and returns moths[i-2], with 1 wrapping to the last entry. For example, "1"
	 * gives moths[moths.length-1] and "5" gives moths[3]. An i of 0, or one above moths.length+1,
	 * falls outside the array and throws.
	 */
	private String getRandomSublist(String[] moths, String text) {
		String moth;
		int i = Integer.parseInt(text);
		if(i == 1){
			moth = moths[moths.length-1];
		}else{
			moth = moths[i-2];
		}
		return moth;
	}

	@Override
	protected void onFindViews() {
		super.onFindViews();
		
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		// Clearing cookies first means no cookie from an earlier page goes with the report
		// request.
		cookieManager.removeAllCookie();
		mWebView = (WebView) findViewById(R.id.web);
		
		WebSettings webSettings = mWebView.getSettings(); // 与浏览器有关的配置
		webSettings.setSaveFormData(true);
		webSettings.setSavePassword(true);
		webSettings.setSupportZoom(false); // 设置页面缩放
		webSettings.setBuiltInZoomControls(true);// 是否显示缩放图标
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置缓存模式

		webSettings.setJavaScriptEnabled(true); // 启用JS脚本
		Log4j.i("webview loadurl = "+url);

		String token = GlobalApplication.getInstance().getToken();
		final Map<String, String> extraHeaders = new HashMap<>();
		// A null token becomes an empty header value. The map is final so the WebViewClient can
		// resend it on same-origin links.
		extraHeaders.put("token", token != null ? token : "");

		mWebView.loadUrl(url, extraHeaders); // 加载地址
		
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only links whose scheme and host match the loaded url get the token header.
				// Others load in this WebView without it, and returning true keeps both kinds from
				// leaving the WebView.
				if (isSameOrigin(EnergyReportMonthWebActivtiy.this.url, url)) {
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
				// Hidden at 100 and never shown again in this screen.
				if (newProgress == 100) {
					mProgressBar.setVisibility(View.GONE);
				}
			}
		});
	}


	/**
	 * Matches on scheme and host alone, ignoring letter case. A null argument, or a first url
	 * lacking a host or scheme, gives false.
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
	 * Wraps the report url as a web share item with a title, description and thumbnail, offered on
	 * WEIXIN, WEIXIN_CIRCLE and QQ, with results going to CustomShareListener. The share button
	 * opens this action with its own board title.
	 */
	private void setUpShare() {
		mShareListener = new CustomShareListener(this);
		UMWeb web = new UMWeb(url);
		web.setTitle(this.getResources().getString(R.string.energy_report_title));
		web.setDescription(this.getResources().getString(R.string.share_desc));
		web.setThumb(new UMImage(this, R.mipmap.energy_report_share));
		mShareAction =	new ShareAction(this)
				.withMedia(web)
				.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ)
				.setCallback(mShareListener);
	}
}
