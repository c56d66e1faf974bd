/*
 * Provides HttpService without a scope, so each injection builds a fresh instance through
 * HttpService.Creator.
 */
package com.weltenia.smarthome.injection.module;

import com.weltenia.smarthome.data.remote.HttpService;

import dagger.Module;
import dagger.Provides;

/**
 * Dagger: 应用级的Retrofit接口
 */
@Module
public class ApplicationModule {

    @Provides
    HttpService provideHttpService() {
        return HttpService.Creator.newHttpService();
    }
}
