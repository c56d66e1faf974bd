/*
 * Hands the view given to its constructor to anything in the message graph that needs
 * MessagesContract.View, so it must be built with that view.
 */
package com.weltenia.smarthome.injection.module;

import com.weltenia.smarthome.contract.MessagesContract;

import dagger.Module;
import dagger.Provides;

/**
 * Dagger: 消息列表的视图
 */
@Module
public class MessageModule {

    private final MessagesContract.View mView;

    public MessageModule(MessagesContract.View view) {
        mView = view;
    }

    @Provides
    MessagesContract.View provideMessageContractView() {
        return mView;
    }
}
