/*
 * Base screen for the app's activities: onCreate calls onInit, then onFindViews and onInitViews,
 * and skips the two view hooks when onInit has already finished the activity. It offers toasts,
 * alerts and one reusable progress dialog, each posted with runOnUiThread so network callbacks may
 * call them. A subclass adds actions with registerCommonReceiverAction before calling
 * registerCommonReceiver, which wraps its ICommonReceiver and registers it through
 * HardwareHelper.registerAppReceiver; onDestroy unregisters it and dismisses the dialog.
 * showPictureDailog sends its camera or gallery intent off with request code 300.
 */
package com.weltenia.smarthome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

import com.weltenia.api.util.HardwareHelper;
import com.weltenia.smarthome.utils.ICommonReceiver;
import com.weltenia.smarthome.widget.ActionBar;

/**
 * 所有界面的基类: onInit -> onFindViews -> onInitViews, 提示, 进度框, 公共广播
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Created on first use by showProgressDialog or getProgressDialog, then reused by show, hide
     * and get, so one dialog serves the whole screen.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Collects actions until registerCommonReceiver passes it on as the filter, so every action
     * must be added before that call.
     */
    private IntentFilter mCommonFilter;
    private ICommonReceiver mCommonReceiver;
    /**
     * The wrapper that is actually registered; onDestroy unregisters only when this is set, so a
     * screen that never registered is left alone.
     */
    private BroadcastReceiver mReceiver;
    // 拍照时相机写入的文件
    protected String mImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInit();
        // A screen that finishes in onInit sets up no views.
        if (isFinishing()) {
            return;
        }
        onFindViews();
        onInitViews();
    }

    /**
     * The hooks are empty, so a subclass overrides only those it needs.
     */
    protected void onInit() {
    }

    protected void onFindViews() {
    }

    protected void onInitViews() {
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        // Layouts without R.id.actionbar keep only the window title.
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    protected void toast(final String msg) {
        // runOnUiThread runs at once on the UI thread and posts from any other thread, which is
        // why background callbacks may call toast and alert.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void alert(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(BaseActivity.this).setMessage(msg)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }

    public void showProgressDialog() {
        showProgressDialog(null, null, true);
    }

    public void showProgressDialog(boolean cancelable) {
        showProgressDialog(null, null, cancelable);
    }

    public void showProgressDialog(String title, String msg) {
        showProgressDialog(title, msg, true);
    }

    /**
     * Every public overload ends here: showProgressDialog() gives no title, no message and a
     * cancelable dialog, while showProgressDialog(false) gives an untitled dialog that back cannot
     * dismiss.
     */
    private void showProgressDialog(final String title, final String msg, final boolean cancelable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked when the posted task runs, since the screen may start finishing after
                // the call posted it; showing a dialog on a window that is going away fails.
                if (isFinishing()) {
                    return;
                }
                // Reusing the instance means a second call relabels the open dialog instead of
                // stacking another one.
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(BaseActivity.this);
                }
                mProgressDialog.setTitle(title);
                mProgressDialog.setMessage(msg);
                mProgressDialog.setCancelable(cancelable);
                mProgressDialog.show();
            }
        });
    }

    public void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Runs on the caller's thread, unlike the other dialog methods, and returns the instance the
     * show methods use.
     */
    public ProgressDialog getProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        return mProgressDialog;
    }

    public static void launch(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // A context that is not an activity, such as the application or a service, has no task of
        // its own to start into, so FLAG_ACTIVITY_NEW_TASK is required there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // 选图: 拍照(存到mImagePath)或相册, 结果都以请求码300回到onActivityResult
    protected void showPictureDailog() {
        String[] items = {getString(R.string.capture), getString(R.string.album)};
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Default is the gallery pick for item 1; item 0 swaps in the camera intent.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                if (which == 0) {
                    // The current time in milliseconds names the file, so repeated captures do not
                    // overwrite each other.
                    File file = new File(Environment.getExternalStorageDirectory(), "smarthome/" + System.currentTimeMillis() + ".jpg");
                    file.getParentFile().mkdirs();
                    // Stored before the camera starts because a capture with EXTRA_OUTPUT returns
                    // its picture in the file, not in the result data.
                    mImagePath = file.getAbsolutePath();
                    // The camera app gets a content URI rather than a raw path; the authority must
                    // match the provider declared as the package name plus .fileprovider.
                    Uri uri = FileProvider.getUriForFile(BaseActivity.this, getPackageName() + ".fileprovider", file);
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri);
                }
                startActivityForResult(intent, 300);
            }
        }).show();
    }

    protected void registerCommonReceiverAction(String action) {
        if (mCommonFilter == null) {
            mCommonFilter = new IntentFilter();
        }
        mCommonFilter.addAction(action);
    }

    protected void registerCommonReceiver(ICommonReceiver receiver) {
        mCommonReceiver = receiver;
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads the field at delivery time, so it dispatches to whichever receiver
                // registerCommonReceiver stored.
                mCommonReceiver.onReceive(context, intent);
            }
        };
        // Only this app's broadcasts, such as com.weltenia.login with its account, reach the screen
        HardwareHelper.registerAppReceiver(this, mReceiver, mCommonFilter);
    }

    /**
     * A plain broadcast of the action with the bundle as extras; screens that registered this
     * action through registerCommonReceiver get it in their ICommonReceiver.
     */
    public void sendMessage(String action, Bundle bundle) {
        Intent intent = new Intent(action);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            // Cleared so a second onDestroy pass never unregisters the same receiver twice.
            mReceiver = null;
        }
        // Dismissing here keeps the dialog's window from outliving the screen.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }
}
