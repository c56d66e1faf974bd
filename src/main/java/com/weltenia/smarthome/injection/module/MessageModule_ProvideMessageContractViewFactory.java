/*
 * Hands Dagger the MessagesContract.View that MessageModule provides: get() calls the module's
 * provider method on every request and throws if it returns null.
 */
package com.weltenia.smarthome.injection.module;

import com.weltenia.smarthome.contract.MessagesContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MessageModule_ProvideMessageContractViewFactory
        implements Factory<MessagesContract.View> {
    private final MessageModule module;

    public MessageModule_ProvideMessageContractViewFactory(MessageModule module) {
        this.module = module;
    }

    @Override
    public MessagesContract.View get() {
        // No caching happens here, so whether the same view comes back each time depends only on
        // the module.
        return Preconditions.checkNotNull(
                module.provideMessageContractView(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<MessagesContract.View> create(MessageModule module) {
        return new MessageModule_ProvideMessageContractViewFactory(module);
    }
}
