/*
 * Shows up to 50 operation log entries for one device, fetched once from the server and rendered
 * as text rows. onFindViews binds the adapter to mRows, then onInitViews sends the request and the
 * success callback appends one formatted line per entry, using deviceMode so the value formatter
 * can word the same action differently per device kind.
 */
package com.weltenia.smarthome.activity;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.OperatingData;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.DateUtil;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.utils.Utils;
import com.weltenia.smarthome.widget.ActionBar;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备的操作记录 (equipmentid); deviceMode 0 空调, 1 其他设备, 决定模式值的文字
 */
public class OperatingRecodeAcitivty extends BaseActivity {
    private final List<String> mRows = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_operating_recode);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        ((ActionBar) findViewById(R.id.actionbar)).setTitle(R.string.operating_recode);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mRows);
        ((ListView) findViewById(R.id.list)).setAdapter(mAdapter);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        // Final so the anonymous callback can read it; a missing extra defaults to 1.
        final int deviceMode = getIntent().getIntExtra("deviceMode", 1);
        Rest rest = new Rest("log/equipment/action");
        rest.addParam("userId", GlobalApplication.getInstance().getUser_2().getUserid());
        rest.addParam("equipmentId", getIntent().getStringExtra("equipmentid"));
        // Asks for entries from start 1, at most 50 of them; this screen never requests a later
        // page.
        rest.addParam("start", 1);
        rest.addParam("count", 50);
        rest.get(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws org.json.JSONException {
                List<OperatingData> list = JsonUtil.jsonArrayStringToList(
                        rawJsonObj.getJSONObject("data").getJSONArray("dataList").toString(), OperatingData.class);
                for (OperatingData d : list) {
                    // Each row joins time, nickname, action name and action value with two spaces,
                    // giving text of the form time  name  mode  value.
                    mRows.add(DateUtil.stampToHour(d.getCreateTime()) + "  " + d.getNickName() + "  "
                            + Utils.getMode(d.getAction()) + "  " + Utils.getModeData(d.getAction(), d.getData(), deviceMode));
                }
                // Rows are appended without clearing; this is safe here because the request runs
                // once per screen creation.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {
                toast(msg);
            }

            @Override
            public void onError() {
                toast(getString(R.string.network_error_fail));
            }
        });
    }
}
