/*
 * Lists the names of the current user's devices fetched from the server, keeping only those
 * isListed accepts. getTitleRes and isListed are the hooks a subclass overrides to reuse the same
 * fetch and list for another selection. The adapter is bound in onFindViews before onInitViews
 * starts the request, so the callback always has an adapter to notify.
 */
package com.weltenia.smarthome.activity;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.ShareDevice;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.widget.ActionBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我绑定的设备 (permissions 为 "1"), 从家庭界面的绑定数进入
 */
public class MyDeviceListActivity extends BaseActivity {

    protected ListView mListView;
    /**
     * Shared with the adapter as its backing list; it is only changed in place so the adapter
     * keeps seeing the same instance.
     */
    protected final List<String> mNames = new ArrayList<String>();
    protected ArrayAdapter<String> mAdapter;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_list);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        ((ActionBar) findViewById(R.id.actionbar)).setTitle(getTitleRes());
        mListView = (ListView) findViewById(R.id.list);
        mAdapter = new ArrayAdapter<String>(this, R.layout.item_menu, mNames);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        getDeviceList();
    }

    protected int getTitleRes() {
        return R.string.my_devices;
    }

    /** 自己绑定的设备 permissions 为 "1", 别人共享来的为其他值 */
    protected boolean isListed(ShareDevice device) {
        return "1".equals(device.getPermissions());
    }

    protected void getDeviceList() {
        String userid = GlobalApplication.PREF_MANAGER.getString("userid", "");
        new Rest("user/" + userid + "/equipment").get(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
                // Maps each element of the response's data array to a ShareDevice; a response
                // without data throws JSONException out of this method.
                List<ShareDevice> devices = JsonUtil.jsonArrayStringToList(
                        rawJsonObj.getJSONArray("data").toString(), ShareDevice.class);
                // Cleared before refilling so a repeated load replaces the rows instead of
                // appending to them.
                mNames.clear();
                for (ShareDevice device : devices) {
                    if (isListed(device)) {
                        mNames.add(device.getEquipmentname());
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {
                // Failures show the server's message, while network errors are only logged and
                // leave the current list as it is.
                toast(msg);
            }

            @Override
            public void onError() {
                Log4j.i("onError");
            }
        });
    }
}
