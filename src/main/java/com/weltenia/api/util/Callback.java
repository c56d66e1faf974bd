/*
 * Reports an outcome through onSuccess or onFail, and each one carries an untyped result object.
 */
package com.weltenia.api.util;

/**
 * 通用结果回调
 */
public interface Callback {

    void onSuccess(Object result);

    void onFail(Object result);
}
