/*
 * Both members are created lazily on first use, and getHttpService caches one instance per
 * presenter.
 */
package com.weltenia.smarthome.presenter;

import com.weltenia.smarthome.data.remote.HttpService;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Presenter的基类: Retrofit接口和请求的订阅(unsubscribe时一起取消)
 */
public class BasePresenterImpl {

    private CompositeSubscription mSubscriptions;
    private HttpService mHttpService;

    protected void addSubscription(Subscription subscription) {
        if (mSubscriptions == null) {
            mSubscriptions = new CompositeSubscription();
        }
        mSubscriptions.add(subscription);
    }

    protected HttpService getHttpService() {
        if (mHttpService == null) {
            mHttpService = HttpService.Creator.newHttpService();
        }
        return mHttpService;
    }

    /**
     * Once a CompositeSubscription is unsubscribed, any subscription added later is unsubscribed
     * at once, so after this call addSubscription cancels new requests immediately.
     */
    public void unsubscribe() {
        if (mSubscriptions != null) {
            mSubscriptions.unsubscribe();
        }
    }
}
