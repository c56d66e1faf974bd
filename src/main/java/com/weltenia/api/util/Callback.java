package com.weltenia.api.util;

/**
 * 异步操作的结果回调
 */
public interface Callback {
	void onSuccess(Object data);

	void onFail(Object data);
}
