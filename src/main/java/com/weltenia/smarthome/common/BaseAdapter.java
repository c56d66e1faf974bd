/*
 * Generic RecyclerView adapter that inflates one fixed layout for every row, turns each inflated
 * view into a holder through a caller-supplied builder, and hands each holder the item at its
 * position. The list is held by reference, so size and item lookups always read whatever list is
 * currently stored. Click callbacks are attached while binding, so a listener registered after
 * rows are bound reaches only rows bound afterwards.
 */
package com.weltenia.smarthome.common;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class BaseAdapter<T, VH extends BaseViewHolder<T>> extends RecyclerView.Adapter<VH> {

    @LayoutRes
    int layoutResId;
    List<T> data;
    BaseViewHolder.Builder<VH> builder;

    /**
     * The constructor only stores references; data must be non-null because getItemCount reads its
     * size directly.
     */
    public BaseAdapter(@NonNull List<T> data, @LayoutRes int layoutResId, BaseViewHolder.Builder<VH> builer) {
        this.data = data;
        this.layoutResId = layoutResId;
        this.builder = builer;
    }

    /**
     * Overwritten by every onCreateViewHolder call, so it only ever holds the most recently
     * inflated row; binding does not use it.
     */
    private View mItemView;
    private OnRecItemClickLister mOnItmeClickLister;

    @Override
    @NonNull
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        mItemView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return builder.build(mItemView);
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        if (holder == null) {
            return;
        }
        // position indexes straight into data, so the list must still hold at least position + 1
        // items when a bind is requested.
        holder.updateItem(data.get(position));


        if (mOnItmeClickLister != null) {
            // bind to this holder's own view, not the last inflated one
            final View itemView = holder.itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItmeClickLister.onItemClick(itemView, position);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItmeClickLister.onItemLongClick(itemView, position);
                    // Returning true consumes the long press, so a plain click is not also
                    // delivered for the same touch.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Swaps in the new list reference and redraws every row, since no finer change notification is
     * given.
     */
    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public T getItem(int pos) {
        return data.get(pos);
    }

    public void setOnItemClickLister(OnRecItemClickLister mOnItemClickLister) {
        this.mOnItmeClickLister = mOnItemClickLister;
    }

    public interface OnRecItemClickLister {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
