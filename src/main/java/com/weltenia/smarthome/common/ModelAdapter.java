/*
 * Adapter for row layouts whose root view implements IModelView. The builder creates an anonymous
 * holder whose updateItem passes each item straight to that root view. The layout's root must
 * implement IModelView, or the unchecked cast fails on the first bind.
 */
package com.weltenia.smarthome.common;

import android.support.annotation.LayoutRes;
import android.view.View;

import java.util.List;

/**
 * 行布局的根是IModelView时的BaseAdapter: 数据交给根视图自己显示
 */
public class ModelAdapter<T> extends BaseAdapter<T, BaseViewHolder<T>> {

    public ModelAdapter(List<T> data, @LayoutRes int layoutResId) {
        super(data, layoutResId, new BaseViewHolder.Builder<BaseViewHolder<T>>() {
            @Override
            public BaseViewHolder<T> build(View itemView) {
                return new BaseViewHolder<T>(itemView) {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void updateItem(T item) {
                        ((IModelView<T>) itemView).onBindItem(item);
                    }
                };
            }
        });
    }
}
