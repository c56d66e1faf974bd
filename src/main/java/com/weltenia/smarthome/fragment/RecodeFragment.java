/*
 * Shows the current user's feedback records as a paged list, fetching each page from the
 * "user/<userid>/feedbacks" endpoint with the inherited mStart and mCount paging values. Each
 * response is parsed with Gson, either replacing the list (refresh) or appended to it, re-sorted
 * newest first, and passed to the adapter, while the empty-state text and load-more switch are
 * updated from the server's total. Tapping a row opens the detail screen with that record passed
 * as a Parcelable.
 */
package com.weltenia.smarthome.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.activity.Activity_Detail_Recode;
import com.weltenia.smarthome.common.BaseAdapter;
import com.weltenia.smarthome.common.ModelAdapter;
import com.weltenia.smarthome.entity.RecodeInfo;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.TimeUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecodeFragment extends RecycleFragment<RecodeInfo.DataBean.DataListBean> {
    @Override
    protected void loadingData(Bundle arguments,Boolean refresh) {
        // Requires a logged-in user object; its userid becomes part of the request path.
        String userid = GlobalApplication.getInstance().getUser_2().getUserid();
        Rest rest=new Rest("user/"+userid+"/feedbacks");
        rest.addParam("start",mStart);
        rest.addParam("count", mCount);
        rest.get(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
                Gson gson=new Gson();
                RecodeInfo recodeInfo=gson.fromJson(rawJsonObj.toString(),RecodeInfo.class);
                int total=recodeInfo.getData().getTotal();
                // Turns off load-more when fewer than one full page remains, otherwise advances
                // mStart by one. Example with total 25 and count 10: at start 0, 25 - 0 is not
                // below 10, so mStart becomes 1 and 1 is not above 25/10 + 1 = 3, so load-more
                // stays on; at start 2, 25 - 20 = 5 is below 10, so load-more is turned off.
                if(total-mCount*mStart<mCount){
                    mRecyclerView.setLoadMoreEnable(false);
                }else{
                    mStart=++mStart;
                    if(mStart>total/mCount+1){
                        mRecyclerView.setLoadMoreEnable(false);
                    }else{
                        mRecyclerView.setLoadMoreEnable(true);
                    }
                }
                List<RecodeInfo.DataBean.DataListBean> list=recodeInfo.getData().getDataList();
                // A missing data list leaves the shown items and empty-state text as they were.
                if(list==null){
                    Log.e("RecodeFragment","empty");
                }else{
                    if(refresh){
                        mDatas.clear();
                    }
                    mDatas.addAll(list);
                    // The whole merged list is re-sorted after each page, so appended items are
                    // placed among earlier ones by time.
                    sortByTime(mDatas);
                    if(mDatas!=null&&mDatas.size()>0){
                      mEmpty_text.setVisibility(View.GONE);
                    }else{
                      mEmpty_text.setVisibility(View.VISIBLE);
                    }
                    mAdapter.setData(mDatas);
                }
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError() {
                Toast.makeText(getActivity(), "error", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected BaseAdapter getAdapter() {
        // The adapter is built on the same mDatas list that loadingData fills.
        mAdapter=new ModelAdapter<RecodeInfo.DataBean.DataListBean>(mDatas,R.layout.item_recode_recyclerv);
        return mAdapter;
    }

    @Override
    protected void launchActivity(int position) {
        // The position indexes the sorted mDatas, matching the order the adapter shows.
        RecodeInfo.DataBean.DataListBean recode=mDatas.get(position);
        Bundle bundle=new Bundle();
        bundle.putParcelable("recode",recode);
        Activity_Detail_Recode.launch(getContext(),Activity_Detail_Recode.class,bundle);
    }

    @Override
    protected void onLongClick(int position) {

    }

    @Override
    public void sortByTime(List data) {
        if (data.isEmpty()) {
            return;
        }

        if (data.get(0) instanceof RecodeInfo.DataBean.DataListBean) {
            Collections.sort(data, new Comparator<RecodeInfo.DataBean.DataListBean>() {
                @Override
                public int compare(RecodeInfo.DataBean.DataListBean lhs, RecodeInfo.DataBean.DataListBean rhs) {
                    try {
                        Date begin = TimeUtils.getDate(lhs.getCreateTime());
                        Date end = TimeUtils.getDate(rhs.getCreateTime());

                        // A later time returns -1 and so comes first; for example, a record
                        // created at 10:00 is placed before one created at 09:00.
                        if (begin.getTime() > end.getTime())
                            return -1;
                        else if (begin.getTime() < end.getTime())
                            return 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
        }
    }
}
