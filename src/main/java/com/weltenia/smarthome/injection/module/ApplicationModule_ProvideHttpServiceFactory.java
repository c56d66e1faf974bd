/*
 * Supplies the HttpService that ApplicationModule provides to Dagger: every get() asks the module
 * again and throws instead of returning null, and create() wraps a module in a new factory.
 */
package com.weltenia.smarthome.injection.module;

import com.weltenia.smarthome.data.remote.HttpService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideHttpServiceFactory implements Factory<HttpService> {
    private final ApplicationModule module;

    public ApplicationModule_ProvideHttpServiceFactory(ApplicationModule module) {
        this.module = module;
    }

    @Override
    public HttpService get() {
        return Preconditions.checkNotNull(
                module.provideHttpService(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<HttpService> create(ApplicationModule module) {
        return new ApplicationModule_ProvideHttpServiceFactory(module);
    }
}
