/*
 * Shows messages in a RecyclerView, one row per message with a title, text, relative time, unread
 * dot, avatar and action button. onBindViewHolder reads each entry and works out the row state
 * from its status, type, confirm flag, age and JSON payload. Clicks on a row or on its button go
 * to the registered OnMessageCallBack with the row's adapter position. changeItem resets one
 * entry's confirm flag and redraws that row. The adapter keeps the caller's list itself, so later
 * changes to that list need a notify call or setData.
 */
package com.weltenia.smarthome.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.MessageInfo;
import com.weltenia.smarthome.utils.TimeUtils;
import com.weltenia.smarthome.widget.CircleImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageRecyclerAdapter extends RecyclerView.Adapter<MessageRecyclerAdapter.ViewHolder> {

    private Activity mActivity;
    private List<MessageInfo.DataBean.DataListBean> mDatalist;
    /**
     * Must be set before any row or button is clicked, because the click listeners call it
     * directly.
     */
    private OnMessageCallBack mCallBack;

    public MessageRecyclerAdapter(Activity activity , List<MessageInfo.DataBean.DataListBean> datalist) {
        mActivity = activity;
        mDatalist = datalist;
    }

    /**
     * Replaces the activity used by Glide and the backing list, then redraws every row.
     */
    public void setData(Activity activity, List<MessageInfo.DataBean.DataListBean> datalist) {
        mActivity = activity;
        mDatalist = datalist;
        notifyDataSetChanged();
    }

    public void setOnMessageCallBack(OnMessageCallBack callBack) {
        mCallBack = callBack;
    }


    @Override
    public MessageRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item, parent, false);
        MessageRecyclerAdapter.ViewHolder vh = new MessageRecyclerAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MessageInfo.DataBean.DataListBean data = mDatalist.get(position);
        holder.title.setText(data.getMessageTypeName());
        holder.content.setText(data.getContent());
        long messageTime = data.getCreateTime();
        settime(holder.time , messageTime);
        int status = data.getStatus();
        // Status 0 marks the message as unread and shows the dot; any other value hides it.
        if (status == 0) {
            holder.dot.setVisibility(View.VISIBLE);
        } else holder.dot.setVisibility(View.GONE);
        int messageType = data.getMessageType();
        int confirm = data.getConfirm();
        long now=TimeUtils.getCurrentTimeInLong();
        // Whole minutes since creation, truncated; a message created 1,500,000 ms ago gives 25.
        long minutes=(now-data.getCreateTime())/1000/60;
        showStatu(messageType, confirm, holder.agree,minutes);
        String messageData = data.getMessageData();
        showAvator(messageType, messageData, holder.showImage,holder.title);
    }

    /**
     * Parses messageData as JSON. For type 6 the title becomes nickName, or friendName when
     * nickName is absent or empty. picUrl, when present and non-empty, is loaded as the avatar;
     * otherwise the default head image is used. Invalid JSON is caught and printed, so no image is
     * loaded and the title keeps the type name set during binding.
     */
    private void showAvator(int messageType, String messageData, CircleImageView showImage,TextView title) {
        try {
            JSONObject jsonObject = new JSONObject(messageData);
            String imageurl = "";
            String friendName="";
            String nickName="";
            if (jsonObject.has("friendName")) {
                friendName = jsonObject.getString("friendName");
            }
            if (jsonObject.has("nickName")) {
                nickName= jsonObject.getString("nickName");
            }
            if(messageType == 6)
                title.setText(nickName.isEmpty()?friendName:nickName);
            if (jsonObject.has("picUrl")) {
                imageurl = jsonObject.getString("picUrl");
            }
            if (imageurl == null || imageurl.isEmpty())
                Glide.with(mActivity).load(R.mipmap.icon_headimage).into(showImage);
            else Glide.with(mActivity).load(imageurl).into(showImage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Only types 5 and 6 keep the button visible; for them the button is first re-shown, re-enabled
     * and given its layout label, then adjusted for the item's state.
     */
    private void showStatu(int messageType,int confirm,TextView agree , long minutes) {
        if (messageType == 5 || messageType == 6) {
            // These resets are needed because holders are recycled and may still carry the
            // disabled state or label of an earlier row.
            agree.setVisibility(View.VISIBLE);
            agree.setEnabled(true);
            agree.setText(R.string.agree_request);
            switch (confirm) {
                case 0:
                    // Only a pending type-5 request expires, once it is more than 20 minutes old.
                    // At 21 minutes the button is disabled with a fixed label, while a pending
                    // type-6 request stays enabled.
                    if(messageType == 5 && minutes > 20){
                        agree.setEnabled(false);
                        agree.setText("已超时");
                    }
                    break;
                case 1:
                    agree.setEnabled(false);
                    agree.setText("已同意");
                    break;
                case 2:
                    agree.setEnabled(false);
                    agree.setText("已拒绝");
                    break;
                default:
                    break;
            }
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the row.
            agree.setEnabled(false);
            agree.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Differences of 60000 ms or less show just_now.
     */
    private void settime(TextView timeContent, long messageTime) {
        long now = TimeUtils.getCurrentTimeInLong();
        long difftime = now - messageTime;
        // 3540000 ms is 59 minutes, 86400000 is one day and 172800000 is two days. For example, a
        // difference of 120000 ms shows one_min_ago, 3600000 shows one_hour_ago and 100000000
        // shows one_day_ago.
        if (difftime>60000&&difftime<3540000) {
            timeContent.setText(R.string.one_min_ago);
        }else if (difftime >= 3540000 && difftime < 86400000) {
            timeContent.setText(R.string.one_hour_ago);
        }else if (difftime >= 86400000 && difftime < 172800000) {
            timeContent.setText(R.string.one_day_ago);
        } else if (difftime >= 172800000) {
            // A difference of two days or more shows the message's own date, formatted by
            // TimeUtils with DATE_FORMAT_DATE.
            timeContent.setText(TimeUtils.getTime(messageTime, TimeUtils.DATE_FORMAT_DATE));
        } else {
            timeContent.setText(R.string.just_now);
        }
    }

    @Override
    public int getItemCount() {
        return mDatalist.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView content;
        public TextView agree;
        public TextView time;
        public ImageView dot;
        CircleImageView showImage;

        public ViewHolder(final View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            content = (TextView) itemView.findViewById(R.id.content);
            agree = (TextView) itemView.findViewById(R.id.agree);
            time = (TextView) itemView.findViewById(R.id.time);
            dot = (ImageView) itemView.findViewById(R.id.dot);
            showImage = (CircleImageView) itemView.findViewById(R.id.showImage);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the item's current position, which may differ from
                    // its position at bind time after insertions or removals.
                    mCallBack.ContentClick(getAdapterPosition());
                }
            });
            agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCallBack.ButtonClick(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Sets confirm back to 0 and rebinds only this row. For types 5 and 6 the button then shows
     * its enabled request label again, unless a type-5 message is more than 20 minutes old.
     */
    public void changeItem(int position) {
        mDatalist.get(position).setConfirm(0);
        notifyItemChanged(position);
    }


    public interface OnMessageCallBack {
        void ButtonClick(int position);
        void ContentClick(int position);
    }

}
