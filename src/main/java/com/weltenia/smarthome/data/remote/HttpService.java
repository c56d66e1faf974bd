/*
 * Declares the remote message endpoint as a Retrofit interface and builds its implementation.
 * loadMessages sends a GET to message/user/{id} with the token as a header and paging through
 * start and count. The parsed MessageInfo is emitted on an RxJava Observable that does nothing
 * until subscribed.
 */
package com.weltenia.smarthome.data.remote;

import com.weltenia.smarthome.config.Api;
import com.weltenia.smarthome.entity.MessageInfo;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface HttpService {

    /**
     * get message
     */
    @GET("message/user/{id}")
    Observable<MessageInfo> loadMessages(@Header("token") String token,
                                         @Path("id") String id,
                                         @Query("start") int start,
                                         @Query("count") int count,
                                         @Query("messageModel") int messageModel);


    class Creator {
        public static HttpService newHttpService() {
            // A weltenia.api system property overrides the base URL, otherwise Api.api is used;
            // Gson parses response bodies.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("weltenia.api", Api.api))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            return retrofit.create(HttpService.class);
        }
    }
}
