/*
 * Shows the About screen: the installed version name, links to an about web page and the user
 * agreement, and a website and phone line. Those two values come from string resources or from
 * stored preferences, depending on the common_version flag. onInitViews fills the views and makes
 * this activity the one click listener for all of them. onClick reads the same website and phone
 * source again on every tap and dispatches by view id. Repeated taps on the version text unlock a
 * developer flag, and a tap on the version row compares a stored version code with the installed
 * one.
 */
package com.weltenia.smarthome.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.config.PfUtil;
import com.weltenia.smarthome.utils.ManifestMetaDataUtil;
import com.weltenia.smarthome.utils.UpdateUtil;
import com.weltenia.smarthome.widget.ActionBar;

public class AboutActivity extends BaseActivity implements View.OnClickListener{

    private ActionBar mActionBar;

    private TextView mVersionTv;
    private TextView mAboutTv;
    private View mVersionItem;
    private TextView mUserAgreen;

    /**
     * Time of the previous version tap in milliseconds; zero means no tap has been seen yet, so
     * the next tap starts a fresh count.
     */
    private long mClickTime;
    /**
     * Number of consecutive version taps, each no more than 500 ms after the one before; reaching
     * five sets the developer flag.
     */
    private int mClickCount;
    private TextView website;
    private TextView phone;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle(R.string.app_version);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        mAboutTv = (TextView) findViewById(R.id.about);
        mAboutTv.setOnClickListener(this);

        mVersionItem = findViewById(R.id.version_item);
        mVersionItem.setOnClickListener( this);

        mVersionTv = (TextView) findViewById(R.id.version);
        mVersionTv.setText(ManifestMetaDataUtil.getVersionName(this));

        mVersionTv.setOnClickListener( this);
        phone = (TextView) findViewById(R.id.phone);
        website = (TextView) findViewById(R.id.website);
        // initData must run after mUserAgreen is found, because it reads and restyles that view's
        // current text.
        mUserAgreen = (TextView) findViewById(R.id.useragreen_tv);
        // 初始化数据
        initData();
        mUserAgreen.setOnClickListener(this);

        // Boolean.valueOf is true only for the text "true" in any letter case, so any other
        // common_version value takes this branch and shows the fixed channel website and phone
        // from resources.
        if (!Boolean.valueOf(getString(R.string.common_version))){
            website.setVisibility(View.VISIBLE);
            website.setText(R.string.channel_website);
            phone.setVisibility(View.VISIBLE);
            phone.setText(R.string.channel_tel);
        }else {

            PfUtil pfUtil=PfUtil.getInstance();
            // Both values default to empty, so an unset preference hides its row instead of
            // showing a blank link.
            String url=pfUtil.getString("website","");
            String tele=pfUtil.getString("telephone","");

            if (TextUtils.isEmpty(url)){
                website.setVisibility(View.GONE);
            }else{
                website.setVisibility(View.VISIBLE);
                // A stored URL containing either fixed substring shows a generic link label
                // instead of the raw address; onClick still decides which address to open.
                if (url.contains("2026")||url.contains("weixin")){
                    website.setText("点击访问");
                }else{
                    website.setText(url);
                }

            }
            if (TextUtils.isEmpty(tele)){
                phone.setVisibility(View.GONE);
            }else{
                phone.setVisibility(View.VISIBLE);
                phone.setText(tele);
            }
        }

        phone.setOnClickListener(this);
        website.setOnClickListener(this);


    }

    private void initData() {
        String text = mUserAgreen.getText().toString().trim();
        SpannableString span = new SpannableString(text);
        // Colours the first four characters black and leaves the rest in the view's own colour;
        // the trimmed text needs at least four characters or setSpan throws
        // IndexOutOfBoundsException.
        span.setSpan(new ForegroundColorSpan(Color.BLACK),0,4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mUserAgreen.setText(span);
    }

    protected void clickDevMode(){

        // Once the flag is stored, taps only repeat the toast and the counter is left unchanged.
        if(GlobalApplication.PREF_MANAGER.getBoolean("developer",false)){
            toast(getString(R.string.u_are_dev_now));
            return;
        }
        if(mClickTime==0){
            mClickCount=1;
        }else {
            // 两次点击间隔
           long distTime= System.currentTimeMillis()-mClickTime;
           // A gap over 500 ms restarts the count at one. Taps at 0, 300, 600, 900 and 1200 ms
           // count 1 to 5, so the fifth sets the flag; a 600 ms pause anywhere starts again at 1.
           if(distTime>500){
               // 只能接受连续的点击
               mClickCount=1;
           }else {
               mClickCount++;
           }
        }
        mClickTime=System.currentTimeMillis();
        if(mClickCount>=5){
            GlobalApplication.PREF_MANAGER.putBoolean("developer",true);
            toast(getString(R.string.u_are_dev_now));
        }
    }


    public void onClick(View v) {
        String url;
        String tele;
        // Values are re-read on every click from the same source onInitViews used, so a changed
        // preference takes effect without recreating the screen.
        if (Boolean.valueOf(getString(R.string.common_version))){
            PfUtil pfUtil=PfUtil.getInstance();
            url=pfUtil.getString("website","");
            tele=pfUtil.getString("telephone","");
        }else {
            url=getString(R.string.channel_website);
            tele=getString(R.string.channel_tel);
        }
        switch (v.getId()){
            case R.id.version_item:
                // 显示检查 更新
                int lastestVersionCode= GlobalApplication
                        .getInstance()
                        .PREF_MANAGER
                        .getInt("versionCode",0);
                // The stored versionCode defaults to 0, so with nothing stored no update is
                // offered; a stored 12 against an installed 10 shows the prompt ending in 12.
                int currentVersionCode=ManifestMetaDataUtil.getVersionCode(this);
                if(lastestVersionCode>currentVersionCode){
                    // 有新版本
                    UpdateUtil.showHasUpdate(this,getString(R.string.prompt),getString(R.string.has_new_version2)+lastestVersionCode);
                }else{
                    toast(getString(R.string.lastest_version_now));
                }
                break;
            case R.id.version:
                clickDevMode();
                break;
            case R.id.about:
                Bundle bundle=new Bundle();
                bundle.putString("title",getString(R.string.about));
                bundle.putString("url",GlobalApplication.URL_ABOUT);
                WebViewActivity.launch(this,WebViewActivity.class,bundle);
                break;
            case R.id.useragreen_tv:
                launch(this,AgreemeetActivity.class,null);
                break;
            case R.id.website:
                if (!TextUtils.isEmpty(url)){
                    if (!url.startsWith("http")){
                        url = "http://"+url;
                    }

                    // This check runs on the prefixed value and replaces the whole address with
                    // the channel_website resource.
                    if(url.contains("2026")){
                        url=getString(R.string.channel_website);
                    }

                    Intent web=new Intent();
                    web.setAction(Intent.ACTION_VIEW);
                    web.setData(Uri.parse(url));
                    startActivity(web);
                }
                break;
            case R.id.phone:
                if (!TextUtils.isEmpty(tele)){
                    // The dial URI is built from tele, the stored or resource value, not from the
                    // displayed text. ACTION_DIAL only opens the dialer with the number filled in.
                    String number=phone.getText().toString().trim();
                    Uri mUri=Uri.parse("tel:"+tele);
                    Intent intent=new Intent(Intent.ACTION_DIAL,mUri);
                    startActivity(intent);
                }
                break;
        }

    }

    /**
     * install_now opens the apk_url resource with whatever app handles ACTION_VIEW for it;
     * install_later only closes the dialog.
     */
    protected void showHasUpdate(String value){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage(value);
        builder.setTitle(R.string.has_new_version);
        builder.setPositiveButton(getString(R.string.install_now),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent=new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(getString(R.string.apk_url));
                intent.setData(content_url);
                startActivity(intent);
            }
        });

        builder.setNegativeButton(getString(R.string.install_later),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog=builder.create();
        alertDialog.show();
    }


}
