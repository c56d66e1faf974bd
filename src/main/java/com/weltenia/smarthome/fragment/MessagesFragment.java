package com.weltenia.smarthome.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.activity.MessageInfoActivity;
import com.weltenia.smarthome.common.BaseAdapter;
import com.weltenia.smarthome.common.ModelAdapter;
import com.weltenia.smarthome.entity.MessageInfo;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.TimeUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagesFragment extends RecycleFragment<MessageInfo.DataBean.DataListBean> {

    private int mType;
    private Activity mActivity;

    int count=0;
    private TextView mCount_text;

    public MessagesFragment() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCount_text= (TextView) getActivity().findViewById(R.id.messagge_count);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity=activity;
    }

    @Override
    protected void loadingData(Bundle args, final Boolean refresh) {
        mType = args.getInt("type");
        String userid = GlobalApplication.getInstance().getUser_2().getUserid();

        Rest rest = new Rest("message/user/" + userid + "/");
        rest.addParam("start", mStart);
        rest.addParam("count", mCount);
        rest.addParam("messageModel", mType);
        rest.get(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
                Gson gson = new Gson();
                MessageInfo messageInfo = gson.fromJson(rawJsonObj.toString(), MessageInfo.class);
                int total = messageInfo.getData().getTotal();
                if (total % mCount == 0) {
                    mStart = total / mCount;
                    mRecyclerView.setLoadMoreEnable(false);
                } else {
                    mStart = ++mStart;
                    if (mStart > total / mCount + 1) {
                        mRecyclerView.setLoadMoreEnable(false);
                    } else {
                        mRecyclerView.setLoadMoreEnable(true);
                    }
                }
                List<MessageInfo.DataBean.DataListBean> list = messageInfo.getData().getDataList();
                if (list == null) {
                    Log.e("MessageActivtiy", "list empty");
                    return;
                }
                if (refresh) {
                    mDatas.clear();
                }
                mDatas.addAll(list);
                sortByTime(mDatas);
                if (mDatas != null && mDatas.size() > 0) {
                    mEmpty_text.setVisibility(View.GONE);
                    if (mType == 1) {
                        for(MessageInfo.DataBean.DataListBean s:list){
                            if(s.getStatus()==0){
                                count++;
                            }
                        }
                        saveCount();//将未读消息的数量保存，主页显示
                    }
                  setCount();//显示未读消息数量
                } else {
                    mEmpty_text.setVisibility(View.VISIBLE);
                }
                mAdapter.setData(mDatas);
            }

            @Override
            public void onFailure (JSONObject rawJsonObj,int state, String msg){
            }

            @Override
            public void onError () {
            }
        });

    }




    private void saveCount() {
        SharedPreferences sharedPref = mActivity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("count", count);
        editor.apply();
    }

    private void setCount() {
        SharedPreferences sharedPref = mActivity.getPreferences(Context.MODE_PRIVATE);
        long highScore = sharedPref.getInt("count", 0);
        if(highScore>0) {/**如果为0的话就设置不可见**/
            mCount_text.setVisibility(View.VISIBLE);
            if (highScore <= 99) {
                mCount_text.setText(String.valueOf(highScore));
            } else {
                mCount_text.setText(R.string.count_total);
            }
        }else{
            mCount_text.setVisibility(View.GONE);
        }

    }


    @Override
    protected BaseAdapter getAdapter() {
        mAdapter = new ModelAdapter<MessageInfo.DataBean.DataListBean>(mDatas, R.layout.item_message_recyclerv);
        return mAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdapter.notifyDataSetChanged();//这样可以在更新数据后不用刷新就可以看到效果
        setCount();//当从阅读消息返回的时候未读信息的数量更新了
    }

    @Override
    protected void launchActivity(int position) {

        Bundle bundle = new Bundle();
        MessageInfo.DataBean.DataListBean messageInfo = mDatas.get(position);
        messageInfo.setStatus(1);
        count--;
        saveCount();//点击之后保存新的未读信息数量
        bundle.putInt("messageid", messageInfo.getMessageId());
        bundle.putParcelable("message", messageInfo);
        MessageInfoActivity.launch(getContext(), MessageInfoActivity.class, bundle);
    }

    @Override
    protected void onLongClick(int position) {
        Toast.makeText(getActivity(), "test", Toast.LENGTH_SHORT).show();
    }




    @Override
    public void sortByTime(List data) {
        if (data.isEmpty()) {
            return;
        }

        if (data.get(0) instanceof MessageInfo.DataBean.DataListBean) {
            Collections.sort(data, new Comparator<MessageInfo.DataBean.DataListBean>() {
                @Override
                public int compare(MessageInfo.DataBean.DataListBean lhs, MessageInfo.DataBean.DataListBean rhs) {
                    try {
                        Date begin = TimeUtils.getDate(lhs.getCreateTime());
                        Date end = TimeUtils.getDate(rhs.getCreateTime());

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
