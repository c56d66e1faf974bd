/*
 * Lists the user's monthly usage totals in a RecyclerView filled by one request to
 * /user/total/month. onFindViews builds things in order: the RecyclerView with its empty view and
 * layout manager, then the adapter bound to datalist, then the request. A successful response
 * replaces the contents of datalist in place and notifies the adapter. Only one page is fetched,
 * using current as the start and count as the page size.
 */
package com.weltenia.smarthome.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.adapter.QuickAdapter;
import com.weltenia.smarthome.entity.HistoryRecord;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.DividerItemDecoration;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.widget.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryRecordActivity extends BaseActivity {


    /**
     * Keeps a reference to datalist, so the list is changed in place rather than reassigned.
     */
    private QuickAdapter mAdapter;
    /**
     * Start index and page size sent with the request; no code here changes them after they are
     * set.
     */
    private int current = 1;
    private int count = 10;
    private List<HistoryRecord.RecordItem> datalist = new ArrayList<>();
    private EmptyRecyclerView mHistory_recy;

    public static void start(Context context) {
        Intent intent = new Intent(context, HistoryRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onInit() {
        super.onInit();
        // The action bar is looked up right after setContentView, because findViewById needs the
        // layout to be set.
        setContentView(R.layout.activity_histoy_record);

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.history_recode);

    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        // setUpRecyView must run first, since setUpAdapter calls setAdapter on mHistory_recy.
        setUpRecyView();
        setUpAdapter();
        setUpData();
    }

    private void setUpAdapter() {
        mAdapter = new QuickAdapter<HistoryRecord.RecordItem>(datalist) {
            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_history_record;
            }

            @Override
            public void convert(VH holder, HistoryRecord.RecordItem data, int position) {
                holder.setText(R.id.month, data.getMonth());
                // The record_item string is formatted with three arguments in this order: count
                // time, count energy and sum charge.
                holder.setText(R.id.power_total, getString(R.string.record_item, data.getCountTime(),data.getCountEnergy(),data.getSumCharge()));
            }
        };

        mHistory_recy.setAdapter(mAdapter);
    }

    private void setUpRecyView() {
        mHistory_recy = (EmptyRecyclerView) findViewById(R.id.history_record);
        View empty_layout = findViewById(R.id.empty_layer);
        mHistory_recy.setEmptyView(empty_layout);

        mHistory_recy.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mHistory_recy.setLayoutManager(layoutManager);

    }

    private void setUpData() {

        String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");
        Rest rest = new Rest("/user/total/month");
        rest.addParam("userId", userid);
        rest.addParam("start", current);
        rest.addParam("count", count);
        rest.get(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
               // getJSONObject throws JSONException when the response has no data object, which
               // onSuccess declares rather than catching.
               String data = rawJsonObj.getJSONObject("data").toString();
                HistoryRecord record = JsonUtil.jsonStringToObject(data, HistoryRecord.class);
                List<HistoryRecord.RecordItem> dataList = record.getDataList();

                // clear and addAll keep the list instance the adapter holds, so
                // notifyDataSetChanged sees the new rows.
                datalist.clear();
                datalist.addAll(dataList);
                mAdapter.notifyDataSetChanged();
            }

            // Failures and errors leave the list as it was and show no message.
            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {

            }

            @Override
            public void onError() {

            }
        });
    }
}
