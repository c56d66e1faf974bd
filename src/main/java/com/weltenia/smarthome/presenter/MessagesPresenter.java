/*
 * Requests one page of a user's messages from the HTTP service and hands the list to the view. The
 * request runs on the IO scheduler and the result arrives on the Android main thread, where
 * isfresh decides whether the page replaces the shown list or is appended to it.
 */
package com.weltenia.smarthome.presenter;

import android.util.Log;

import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.contract.MessagesContract;
import com.weltenia.smarthome.entity.MessageInfo;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MessagesPresenter extends BasePresenterImpl
        implements MessagesContract.Presenter {

    private MessagesContract.View mView;

    public MessagesPresenter(MessagesContract.View view){
        this.mView = view;
    }

    @Override
    public void LoadMessages(String userId, int startIndex, int pageSize, int messageModel , final Boolean isfresh) {
        String token = GlobalApplication.getInstance().getToken();
        // A missing token is sent as an empty string rather than as null.
        if (token == null)
            token = "";
        Subscription rxSubscription = getHttpService().loadMessages(token, userId, startIndex, pageSize, messageModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MessageInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged, and the view is not told, so it keeps whatever
                        // list it already shows.
                        Log.e("Message_error",e.getMessage());
                    }

                    @Override
                    public void onNext(MessageInfo messages) {
                        if (isfresh)
                            mView.showMessages(messages.getData().getDataList());
                        else mView.loadMore(messages.getData().getDataList());
                    }
                });
        addSubscription(rxSubscription);
    }

}
