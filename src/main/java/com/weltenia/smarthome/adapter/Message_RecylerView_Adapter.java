/*
 * Binds message records to RecyclerView cards. Each row shows the message content, its type name
 * as the title and its creation time as a date. It then reads the JSON in the message data to pick
 * a title override and an avatar. The list passed to the constructor is the list the adapter reads
 * and the list delete removes from, so caller and adapter share it. Click and long-click callbacks
 * go to an optional listener, which must be set before rows are bound for their cards to get
 * handlers.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.MessageInfo;
import com.weltenia.smarthome.utils.TimeUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Message_RecylerView_Adapter extends RecyclerView.Adapter<Message_RecylerView_Adapter.MyViewHolder>
{
    Context mContext;
    /**
     * Rows in display order; this may be null, and then the adapter reports no rows.
     */
    List<MessageInfo.DataBean.DataListBean> mDatas;


    /**
     * Receives card taps; onBindViewHolder wires the card handlers only when this is non-null at
     * bind time.
     */
    private OnItemClickLister mOnItmeClickLister;

    class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView mTitle,mContent,mTime;
        CardView mCardView;
        ImageView mAvatarView;
        MyViewHolder(View itemView)
        {
            super(itemView);
            mTitle=(TextView)itemView.findViewById(R.id.message_title);
            mTime=(TextView)itemView.findViewById(R.id.message_time);
            mContent=(TextView) itemView.findViewById(R.id.message_content);
            mCardView=(CardView)itemView.findViewById(R.id.item_cardView);
            mAvatarView= (ImageView) itemView.findViewById(R.id.img);
        }
    }

    /**
     * The list reference is kept as given, not copied, so removals through delete also change the
     * caller's list.
     */
    public Message_RecylerView_Adapter(Context mContext,List Data){
        this.mContext=mContext;
        this.mDatas=Data;
    }

    //定义接口
    public interface OnItemClickLister
    {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickLister(OnItemClickLister mOnItemClickLister)
    {
        this.mOnItmeClickLister=mOnItemClickLister;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        //加载布局
        View view= LayoutInflater.from(mContext).inflate(R.layout.item_message_recyclerv,parent,false);
        final MyViewHolder holder=new MyViewHolder(view);

      return  holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position)
    {

        final MessageInfo.DataBean.DataListBean message = mDatas.get(position);
        holder.mContent.setText(message.getContent());
        holder.mTitle.setText(message.getMessageTypeName());
        holder.mTime.setText(TimeUtils.getTime(message.getCreateTime(),TimeUtils.DATE_FORMAT_DATE));

        int messageType = message.getMessageType();
        String data = message.getMessageData();
        JSONObject obj = null;
        try {
            // If messageData is not valid JSON or has no nickName key, a JSONException jumps to
            // the catch, and neither the avatar nor the type-6 title is set on this bind.
            obj = new JSONObject(data);
            String nick = obj.getString("nickName");
            String friendName = "";
            if(obj.has("friendName")) {
                friendName = obj.getString("friendName");
            }
            // For type 6 the title becomes the nickname, or friendName when the nickname is an
            // empty string; e.g. nickName "" with friendName "Guest" gives "Guest".
            if (messageType==6){
                holder.mTitle.setText(nick.isEmpty()?friendName:nick);
            }
            String url = "";
            if(obj.has("picUrl")) {
                url = obj.getString("picUrl");
            }
            // A missing or empty picUrl falls back to the bundled head image, so every
            // successfully parsed row replaces whatever avatar the holder showed before.
            if (url != null && !url.isEmpty()) {
                Picasso.with(mContext).load(url).into(holder.mAvatarView);
            } else {
                Picasso.with(mContext).load(R.mipmap.icon_headimage).into(holder.mAvatarView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(mOnItmeClickLister != null) {
            holder.mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the holder at click time, so after delete shifts
                    // rows the callback gets the row's current place, not the place it was bound
                    // at.
                    int pos = holder.getLayoutPosition();
                    mOnItmeClickLister.onItemClick(holder.mCardView, pos);
                }
            });
            holder.mCardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItmeClickLister.onItemLongClick(holder.mCardView, pos);
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });
        }

    }
    @Override
    public int getItemCount()
    {

        // A null list yields zero rows instead of throwing.
        return mDatas==null? 0 : mDatas.size();
    }

    /**
     * Removes the row from the shared list and redraws all rows; a position outside the list makes
     * List.remove throw IndexOutOfBoundsException before any refresh.
     */
    public void delete(int position)
    {
        if(mDatas!=null){
            mDatas.remove(position);
        }
       notifyDataSetChanged();
    }

}
