/*
 * Row view that binds its own data; the root of a row layout implements onBindItem.
 */
package com.weltenia.smarthome.common;

/**
 * 自己显示一项数据的行视图(布局的根)
 */
public interface IModelView<T> {
    void onBindItem(T item);
}
