/*
 * Holder whose subclasses draw one item onto itemView through updateItem. Builder lets an adapter
 * create a holder for an inflated row without knowing the concrete subclass.
 */
package com.weltenia.smarthome.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * BaseAdapter的行: updateItem把一项数据显示到itemView上
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void updateItem(T item);

    public interface Builder<VH> {
        VH build(View itemView);
    }
}
