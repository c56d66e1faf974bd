/*
 * Collects a feedback report made of a question category, free text and attached pictures, and
 * posts it as a file upload to user/feedback. The picture grid is backed by dataList, whose last
 * entry stays a null placeholder that acts as the add tile. New image paths go to the front, and a
 * long press removes real entries. Tapping the placeholder checks camera and storage permissions,
 * requesting them with code 1010 when needed, and result code 300 adds the chosen image. The
 * category comes from either a bottom-anchored dialog picker or an in-layout bottom sheet picker;
 * both store the settled label in mCurrertext and copy it to mQuestion_text on OK.
 */
package com.weltenia.smarthome.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.adapter.UploadImageAdapter;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.ImageUtil;
import com.weltenia.smarthome.utils.PermissionUtils;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.widget.EasyPickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * 反馈建议
 */

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Feedback body; updateData refuses to submit while its trimmed text is empty.
     */
    protected EditText mFeedTv;
    /**
     * Holds the same dataList instance; update(dataList) is called after every add or remove so
     * the grid redraws.
     */
    private UploadImageAdapter adapter;
    private BottomSheetBehavior mBehavior;

    private GridView mGrid;
    private Button mBt_update;

    /**
     * Image file paths in display order, ending with the null add-tile placeholder that updateData
     * skips when attaching files.
     */
    private LinkedList<String> dataList = new LinkedList<>();
    private TextView mQuestion_text;
    /**
     * Label most recently settled in either picker; the OK buttons copy it into mQuestion_text.
     */
    private String mCurrertext;
    private ActionBar mActionBar;
    /**
     * Category dialog built by setUpDialog and opened by tapping mQuestion_text.
     */
    private AlertDialog mAlertDialog;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_feedback);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle(R.string.suggest_and_feedback);

        mActionBar.getSumbitView().setText(R.string.record_list);
        mActionBar.getSumbitView().setOnClickListener(this);

        mFeedTv = (EditText) findViewById(R.id.feed);
        mBt_update = (Button) findViewById(R.id.bt_update);
        mBt_update.setOnClickListener(this);

        mQuestion_text = (TextView) findViewById(R.id.question_text);
        mQuestion_text.setOnClickListener(this);

        mGrid = (GridView) findViewById(R.id.grid_upload_pictures);
        // The placeholder is added before the adapter is created so the add tile exists from the
        // start; later additions use addFirst, so it stays last.
        dataList.addLast(null);
        adapter = new UploadImageAdapter(this, dataList);

        mGrid.setAdapter(adapter);
        mGrid.setOnItemClickListener(mItemClick);
        mGrid.setOnItemLongClickListener(mItemLongClick);

        // GridView column width is in pixels, so the tile size changes with screen density.
        mGrid.setColumnWidth(150);


        // setUpDialog wires the ids qustion_picker, cancel and ok inside the inflated dialog view,
        // while setUpPickerView() looks up the same ids in the activity layout for the bottom
        // sheet.
        setUpDialog();
        setUpBottomSheet();
        setUpPickerView();
    }

    /**
     * Builds a non-cancelable dialog, so only its cancel and ok buttons close it; the window is
     * pinned to the bottom of the screen.
     */
    private void setUpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_dialog, null, false);
        builder.setView(view);
        builder.setCancelable(false);


        // The button listeners read mAlertDialog only when tapped, which is after the next line
        // has assigned it.
        setUpPickerView(view);
        mAlertDialog = builder.create();
        mAlertDialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    /**
     * Fills the dialog's picker with five fixed category labels and records the label where
     * scrolling stops; ok copies it to the question text and closes the dialog, cancel closes it
     * without changes.
     */
    private void setUpPickerView(View view) {
        final EasyPickerView picker = (EasyPickerView) view.findViewById(R.id.qustion_picker);

        final ArrayList<String> list = new ArrayList<>();
        list.add("配网相关");
        list.add("硬件设备");
        list.add("APP使用");
        list.add("建议反馈");
        list.add("其他问题");

        picker.setDataList(list);
        picker.setOnScrollChangedListener(new EasyPickerView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int curIndex) {
            }

            @Override
            public void onScrollFinished(int curIndex) {
                // Only a finished scroll updates the label, so intermediate positions passed while
                // scrolling are ignored.
                mCurrertext = list.get(curIndex);
            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });

        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mQuestion_text.setText(mCurrertext);
                mAlertDialog.dismiss();
            }
        });
    }

    /**
     * Same five labels and scroll handling as the dialog version, but bound to views in the
     * activity layout; cancel and ok hide the bottom sheet instead of dismissing a dialog.
     */
    private void setUpPickerView() {
        final EasyPickerView picker = (EasyPickerView) findViewById(R.id.qustion_picker);

        final ArrayList<String> list = new ArrayList<>();
        list.add("配网相关");
        list.add("硬件设备");
        list.add("APP使用");
        list.add("建议反馈");
        list.add("其他问题");

        picker.setDataList(list);
        picker.setOnScrollChangedListener(new EasyPickerView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int curIndex) {
            }

            @Override
            public void onScrollFinished(int curIndex) {
                mCurrertext = list.get(curIndex);
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBottomSheet();
            }
        });

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mQuestion_text.setText(mCurrertext);
                hideBottomSheet();
            }
        });
    }

    /**
     * The sheet starts hidden; showBottomSheet and hideBottomSheet then change its state.
     */
    private void setUpBottomSheet() {
        final View layout = findViewById(R.id.bottom_sheet);
        mBehavior = BottomSheetBehavior.from(layout);
        mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

    }

    @Override
    protected void onInitViews() {
        super.onInitViews();

    }

    @Override
    public void onClick(View v) {
        // The question text opens the dialog picker, not the bottom sheet; the submit_action case
        // opens MessageActivity with type 1.
        switch (v.getId()) {
            case R.id.bt_update:
                updateData();
                break;
            case R.id.submit_action:
                Bundle b = new Bundle();
                b.putInt("type", 1);
                MessageActivity.launch(this, MessageActivity.class, b);
                break;
            case R.id.question_text:
                mAlertDialog.show();
                break;
        }
    }

    /**
     * Toggles rather than only showing: an expanded sheet is hidden, any other state is expanded.
     */
    private void showBottomSheet() {
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Changes the state only when the sheet is expanded; collapsed or already hidden sheets are
     * left as they are.
     */
    private void hideBottomSheet() {
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1010 is the request code used by mItemClick when asking for camera and storage
        // permissions.
        if (requestCode == 1010) {
            boolean isAllGranted = true;
            // A single denied permission is enough to show the settings prompt instead of the
            // picture chooser.
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }

            if (isAllGranted) {
                showPictureDailog();
            } else {
                new AlertDialog.Builder(FeedbackActivity.this).setMessage("需要开启拍照权限")
                        .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Opens this app's page in system settings, identified by the
                                // package: URI, so the user can grant the permissions there.
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
            }
        }
    }

    private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A null item is the add tile; at index 5 it means five pictures are already listed,
            // e.g. five paths plus the placeholder put the placeholder at index 5, so only a limit
            // toast is shown.
            if (parent.getItemAtPosition(position) == null && position == 5) {
                toast(getString(R.string.over_image_limit));
            } else if (parent.getItemAtPosition(position) == null) {
                // All three permissions must already be granted to open the picture chooser
                // directly.
                final String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                boolean isAllGranted = PermissionUtils.checkPermissionAllGranted(FeedbackActivity.this, perms);

                if (isAllGranted) {
                    showPictureDailog();
                } else {
                    ActivityCompat.requestPermissions(FeedbackActivity.this, perms, 1010);
                }
            }
        }
    };

    /**
     * Any tile, including the placeholder, offers a delete item; returning true consumes the long
     * press so no click follows.
     */
    private AdapterView.OnItemLongClickListener mItemLongClick = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {

            AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackActivity.this);
            builder.setItems(new String[]{getString(R.string.delete)},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                // which is 0 for the only entry in the items array.
                                deleteItem(parent, position);
                            }
                        }
                    });
            builder.create().show();
            return true;
        }
    };

    /**
     * The placeholder is never removed. remove(Object) drops the first equal path, so if the same
     * path was added twice the earliest occurrence goes.
     */
    private void deleteItem(AdapterView<?> parent, int position) {
        if (parent.getItemAtPosition(position) != null) {

            dataList.remove(parent.getItemAtPosition(position));
            adapter.update(dataList);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the result carries no data URI, the path falls back to mImagePath.
        if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            String path = mImagePath;
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                // The cursor only tests whether the URI is queryable; when the query returns null,
                // the URI is rebuilt through ImageUtil.getUri before being turned into a file
                // path.
                Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor == null) {
                    uri = ImageUtil.getUri(FeedbackActivity.this, data);
                }
                path = ImageUtil.getFilePathByFileUri(FeedbackActivity.this, uri);
            }

            // Adding at the front keeps the placeholder last and shows the newest picture first.
            dataList.addFirst(path);
            adapter.update(dataList);
        }
    }

    private void updateData() {
        // Content is sent as category#body, e.g. a body of "no signal" under the first category
        // becomes that label followed by #no signal; only the body is checked for emptiness.
        final String feed = mQuestion_text.getText().toString().trim() + "#" + mFeedTv.getText().toString().trim();
        if (TextUtils.isEmpty(mFeedTv.getText().toString().trim())) {
            toast(getString(R.string.pls_input_feedback_content));
            return;
        }

        showProgressDialog("", getString(R.string.submiting));
        // The user id is the one LoginActivity stored in preferences; an empty string is sent if
        // none was saved.
        String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");

        Rest rest = new Rest("user/feedback");
        rest.addParam("userId", userid);
        rest.addParam("content", feed);
        rest.addParam("customerCode", getString(R.string.customerid));
        rest.addParam("type","2");

        // the last entry of dataList is the "add picture" placeholder
        int position = 0;
        // The counter advances only when a file is added, so three pictures plus the placeholder
        // (size 4) are sent as file0, file1 and file2.
        for(String data: dataList) {
            if(position < dataList.size() - 1) {
                rest.addParam("file" + position++, new File(data));
            }
        }

        // Every callback hides the progress dialog shown above; success and error toast fixed
        // messages, while failure shows the server's msg.
        rest.postFile(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
                toast(getString(R.string.feedback_success));
                hideProgressDialog();
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {
                Log4j.i(rawJsonObj.toString());
                toast(msg);
                hideProgressDialog();
            }

            @Override
            public void onError() {
                hideProgressDialog();
                toast(getString(R.string.feedback_fail));
            }
        });
    }

    /**
     * Does nothing when no view has focus, since the window token comes from the focused view.
     */
    private void hideKeyboard(Activity act) {
        if (act.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Sets the opacity of this activity's whole window, where 0.0 is fully transparent and 1.0
     * fully opaque.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

}
