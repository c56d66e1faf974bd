/*
 * Builds the settings screen and sends taps on its rows to message settings, sharing, the about
 * page, the software page or logout. onFindViews wires the rows to onClick, hides rows that do not
 * apply, and prepares one ShareAction that shareToFriend later opens on a share board. Logout
 * clears the saved credentials, closes the slide-menu screen and opens login. Results returned to
 * this activity are also passed to UMShareAPI.
 */
package com.weltenia.smarthome.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.listener.CustomShareListener;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.util.HashMap;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView mExitText;
    private ActionBar mActionBar;
    private TextView mMessageText;
    private TextView mAbout_us;
    private TextView mSoftText;
    private TextView mShare;
    private ShareAction mShareAction;
    private UMShareListener mShareListener;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle(R.string.settings);
        mExitText = (TextView) findViewById(R.id.exit_text);
        mMessageText = (TextView) findViewById(R.id.message_text);
        mSoftText = (TextView) findViewById(R.id.soft_text);
        mAbout_us = (TextView) findViewById(R.id.about_us);

        mShare = (TextView) findViewById(R.id.share_to_friend);


        // The action bar is also routed to onClick, where its id matches no case and falls to
        // default.
        mActionBar.setOnClickListener(this);
        mExitText.setOnClickListener(this);
        mMessageText.setOnClickListener(this);
        mSoftText.setOnClickListener(this);
        mAbout_us.setOnClickListener(this);
        mShare.setOnClickListener(this);

        // Sharing is offered only when the running package name equals this value; any other
        // application id hides the share row.
        String package2026 = "com.weltenia.smarthome";
        if(!getPackageName().equals(package2026)){
            mShare.setVisibility(View.GONE);
        }

        setUpShare();

        // Boolean.valueOf returns true only for the text true, in any letter case, so values such
        // as yes or 1 hide the message row.
        String pushFlag = getString(R.string.push_flag);
        if (!Boolean.valueOf(pushFlag)) {
            // 如果不推送，则不需要显示设置的item
            mMessageText.setVisibility(View.GONE);
        }
        // The about row is hidden unconditionally, so its onClick case runs only if something
        // makes the view visible again.
        mAbout_us.setVisibility(View.GONE);
    }

    /**
     * Configures sharing once: a web link with a title, a description and the app icon, offered to
     * the three listed platforms.
     */
    private void setUpShare(){

        mShareListener = new CustomShareListener(this);

        UMWeb web = new UMWeb("http://www.pgyer.com/2026");
        web.setTitle(getResources().getString(R.string.share_title));//标题
        web.setDescription(getResources().getString(R.string.share_desc2));//描述
        web.setThumb(new UMImage(this, R.mipmap.icon));
        // umShareListener is set by a field initializer, so it already exists when this runs from
        // onFindViews.
        mShareAction = new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ)
                .withMedia(web)
                .setCallback(umShareListener);
    }

    //自定义的监听实现UMShareListener接口，主要是返回分享的结果做出相应的提示
    private UMShareListener umShareListener = new UMShareListener() {
        // Nothing is shown when sharing starts. Each of the other three callbacks toasts the
        // platform name with the outcome, and onError also logs the exception message.
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(SettingActivity.this,platform + " 分享成功啦",Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(SettingActivity.this,platform + " 分享失败啦",Toast.LENGTH_SHORT).show();
            Log4j.e("分享失败啦:"+t.getMessage());
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(SettingActivity.this,platform + " 分享取消了",Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_us:

                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.about));
                bundle.putString("url", getString(R.string.channel_website));
                WebViewActivity.launch(this, WebViewActivity.class,
                        bundle);

                break;
            case R.id.exit_text:
                logoutDialog();
                break;
            case R.id.message_text:
                Intent intent = new Intent(this, MessageSetActivity.class);
                startActivity(intent);
                break;
            case R.id.share_to_friend:
                shareToFriend();
                break;
            case R.id.soft_text:
                AboutActivity.launch(this, AboutActivity.class, null);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the board that setUpShare prepared, with a localized title; setUpShare must have run
     * first or mShareAction is null.
     */
    private void shareToFriend(){
        ShareBoardConfig config = new ShareBoardConfig();
        config.setTitleText(getResources().getString(R.string.share));

        mShareAction.open(config);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
    }

    /**
     * Cancel only closes the dialog. OK records a logout event, blanks the stored username, user
     * id and password, and switches to the login screen.
     */
    private void logoutDialog() {
        AlertDialog alert = new AlertDialog.Builder(this)
                .setMessage(R.string.logout_or_not)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UmengUtil.Event(SettingActivity.this, UmengUtil.UmengEventId.EventLogout, new HashMap<String, String>());
                        GlobalApplication.getInstance().PREF_MANAGER.putString("username", "");
                        GlobalApplication.getInstance().PREF_MANAGER.putString("userid", "");
                        GlobalApplication.getInstance().PREF_MANAGER.putString("password", "");
                        // SlideMenuActivity.instance is finished directly, so it must be set when
                        // logout is confirmed. This activity finishes last, after login has been
                        // launched.
                        SlideMenuActivity.instance.finish();
                        BaseActivity.launch(SettingActivity.this, LoginActivity.class, null);
                        finish();
                    }
                })
                .create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result first, then the share SDK receives it.
        super.onActivityResult(requestCode, resultCode, data);
        //将结果交给友盟分享处理
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode,data);
    }

}
