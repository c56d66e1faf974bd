/*
 * Sends one HTTP call per verb method to the cloud API at baseUrl(). Callers queue parameters with
 * addParam and then call get, post, put, delete or postFile, which turn them into a query string,
 * a JSON, form or multipart body, clear them, and add the customercode, Accept-Language and token
 * headers. httpCallback enqueues the request on the application's shared OkHttp client and hands
 * the outcome to the main thread as onSuccess, onFailure or onError of the given Callback, chosen
 * from the HTTP code and the body's "status" field. A 402 reply with code 402001 first fetches a
 * new token through refresh_token, stores it in GlobalApplication and resends the same request
 * with that token.
 */
package com.weltenia.smarthome.network;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.config.Constants;
import com.weltenia.smarthome.utils.SDcardUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Rest {

    /**
     * The application's shared client, taken once when this object is built, so every Rest
     * instance shares its connection pool and settings.
     */
    private OkHttpClient client = GlobalApplication.getInstance().getHttpClient();

    private String method;
    /**
     * Parameters waiting for the next verb call; each verb reads them and then clears them, so one
     * Rest object can build a new set for its next request.
     */
    private HashMap<String, Object> mParams = new HashMap<>();
    /**
     * The body built by the last post, put or delete call; it is rebuilt on each call.
     */
    private RequestBody formBody;

    /**
     * Matched against the integer "status" in a 2xx reply body: STATUS_OK leads to onSuccess and
     * STATUS_FAIL to onFailure.
     */
    public static final int STATUS_OK = 1;
    public static final int STATUS_FAIL = 0;

    /**
     * Any status other than STATUS_OK or STATUS_FAIL, such as this one, makes a 2xx reply end in
     * onError.
     */
    public static final int STATUS_ERROR = 999;

    public Rest(String method) {
        this.method = method;
    }

    // The cloud's base URL: the setting weltenia.api, by default the vendor's host
    public static String baseUrl() {
        // The property is read on every call, so changing it affects the next request built.
        return System.getProperty("weltenia.api", "http://api.home-service.example/v2/");
    }

    // A vendor web page's URL: on the host of the setting weltenia.api when it is set, with one slash
    // after the host (a page the app builds as "//page.jsp": the JDK's HTTP server refuses such a path)
    public static String webUrl(String url) {
        String api = System.getProperty("weltenia.api");
        return api == null ? url : url.replaceFirst("^\\w+://[^/]+/*", api.replaceFirst("^(\\w+://[^/]+).*$", "$1/"));
    }


    /**
     * Returns this so calls can be chained; adding a name a second time replaces its earlier
     * value.
     */
    public Rest addParam(String paramName, Object paramValue) {
        mParams.put(paramName, paramValue);
        return this;
    }

    @SuppressWarnings("unused")
    public void addHeaderField(String name ,String value) {

    }

    /*
     * Get请求, get参数在URL上, 无Post内容
     */
    private Request callRestfulApiByGetMethod() {
        // 构造  token=????&password=???&.....&version=12345.678
        StringBuilder buffer = new StringBuilder();

        // HashMap order is not fixed, so the order of the query pairs can differ between runs.
        Iterator<String> keys = mParams.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            Object o = mParams.get(key);
            // A null value is sent as an empty value, e.g. "key=&".
            String value = (o == null) ? "" : o.toString();
            try {
                // Each pair ends with "&", so params {a:"x y"} give "a=x+y&" and no params leave
                // the URL ending in "?".
                buffer.append(key).append("=").append(URLEncoder.encode(value, "utf-8")).append("&");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        mParams.clear();
        String url;
        if(method.startsWith("http://")) {
            url = method + "?" + buffer.toString();
        } else {
            url = baseUrl() + method + "?" + buffer.toString();
        }

        // The query may carry a password or token, so only the method is logged
        Log.i("2026", "http get method = " + method);
        // OkHttp refuses a null header value, so a missing token is sent as an empty header.
        String token = GlobalApplication.getInstance().getToken();
        Request request = new Request.Builder()
                .url(url)
                .header("customercode", GlobalApplication.getInstance().getApplicationContext().getString(R.string.customerid))
                .header("Accept-Language", GlobalApplication.getInstance().getApplicationContext().getString(R.string.app_language))
                .header("token", token == null ? "" : token)
                .build();

        return request;
    }

    public void get(final Callback callback) {
        // The request is built, and the parameters cleared, before anything is sent.
        final Request request = callRestfulApiByGetMethod();

        // Re-runs this same verb with the same callback; httpCallback passes it along through the
        // token-refresh retry.
        class Http implements HttpMethod {
            @Override
            public void exec() {
                get(callback);
            }
        }
        httpCallback(request, callback, new Http());
    }

    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * OkHttp runs these callbacks on its own worker thread, so each branch hands the outcome to
     * the main looper before calling Callback, keeping UI work in callers on the main thread.
     */
    protected void httpCallback(final Request request, final Callback callback, final HttpMethod httpMethod) {
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Return to the main thread to process the required interface
                Handler handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        callback.onError();
                    }
                };

                // The message content does not matter; it only schedules handleMessage on the main
                // thread.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // string() reads the whole body into memory and closes it, so the body can't be
                // read again below.
                String rawJsonObj = response.body().string();

                // The body may carry a token, so only the status code is logged
                Log.i("2026", "response code = " + response.code());
                // For 402 the body's "code" field chooses the action: 402001 refreshes the token
                // and retries, 402002 broadcasts "token.invalid", and either way any other result
                // ends in postError.
                if (response.code() == 402) {
                    try {
                        JSONObject stuObject = new JSONObject(rawJsonObj);
                        int code = stuObject.getInt("code");
                        if(code == 402001) {
                            //Get a new Token first
                            Rest regetTokenApi = new Rest("refresh_token");
                            regetTokenApi.get(new Callback() {
                                @Override
                                public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
                                    // Expects a reply shaped like
                                    // {"status":1,"data":{"token":"..."}}; a missing field throws
                                    // JSONException, which the refresh call's own handler catches
                                    // and prints.
                                    String token = rawJsonObj.getJSONObject("data").getString("token");
                                    GlobalApplication.getInstance().setToken(token);
                                    //Then send the same request again with the new token: its
                                    //parameters were cleared when it was built
                                    httpCallback(request.newBuilder().header("token", token).build(), callback, httpMethod);
                                }

                                @Override
                                public void onFailure(JSONObject rawJsonObj, int state, String msg) {
                                    callback.onError();
                                }

                                @Override
                                public void onError() {
                                    callback.onError();
                                }
                            });
                            // Returning here skips postError; the caller hears back only through
                            // the refresh callbacks above.
                            return;
                        } else if (code == 402002) {
                            Context context = GlobalApplication.getInstance().getBaseContext();
                            Intent intent = new Intent();
                            intent.setAction("token.invalid");
                            // Sent from the application's base context with the action
                            // "token.invalid" for any registered receiver, before the call ends in
                            // onError.
                            context.sendBroadcast(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A 402 that is not retried ends the call as an error
                    postError(callback);

                } else if(response.code() == 500) {
                    //Server error
                    try {
                        final JSONObject raw = new JSONObject(rawJsonObj);
                        // A 500 body without an integer "status" throws here and the call ends in
                        // onError through the catch.
                        final int state = raw.getInt("status");

                        final String msg;
                        if (raw.has("message")) {
                            msg = raw.getString("message");
                        } else {
                            msg = "";
                        }

                        // Return to the main thread to process the required interface
                        Handler handler = new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg2) {
                                super.handleMessage(msg2);
                                callback.onFailure(raw, msg2.what, msg);
                            }
                        };

                        // The status travels as the message's what, so onFailure receives the
                        // body's own status, e.g. 999, not STATUS_FAIL.
                        handler.sendEmptyMessage(state);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        postError(callback);
                    }
                } else {
                    // isSuccessful() covers codes 200 to 299; any other code apart from 402 and
                    // 500, e.g. 404 or 503, goes to the else branch and ends in onError.
                    if (response.isSuccessful()) {
                        try {
                            final JSONObject raw = new JSONObject(rawJsonObj);
                            final int state = raw.getInt("status");
                            final String msg;
                            if (raw.has("message")) {
                                msg = raw.getString("message");
                            } else {
                                msg = "";
                            }

                            // Return to the main thread to process the required interface
                            Handler handler = new Handler(Looper.getMainLooper()) {
                                @Override
                                public void handleMessage(Message msg2) {
                                    super.handleMessage(msg2);
                                    // Example: {"status":1,"message":"ok"} calls onSuccess(raw, 1,
                                    // "ok"); {"status":0} calls onFailure(raw, 0, "");
                                    // {"status":999} calls onError().
                                    if (msg2.what == STATUS_OK) {
                                        try {
                                            // A JSONException thrown by the caller's onSuccess is
                                            // caught and printed, and no other callback follows.
                                            callback.onSuccess(raw, msg2.what, msg);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else if (msg2.what == STATUS_FAIL) {
                                        callback.onFailure(raw, msg2.what, msg);
                                    } else {
                                        callback.onError();
                                    }
                                }
                            };

                            handler.sendEmptyMessage(state);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            postError(callback);
                        }

                    } else {
                        // Return to the main thread to process the required interface
                        Handler handler = new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                callback.onError();
                            }
                        };

                        handler.sendEmptyMessage(0);
                    }

                }

            }
        });
    }

    // A reply that can't be read ends the call as an error, on the main thread
    private static void postError(final Callback callback) {
        // Posting a Runnable instead of a Handler subclass reaches the main thread the same way,
        // with the same result as the other branches.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError();
            }
        });
    }

    /**
     * Sends with execute(), which blocks the calling thread, so this must not run on the main
     * thread, where Android refuses network access; the reply is not read and only an IOException
     * is caught and printed.
     */
    public void get() {
        final Request request = callRestfulApiByGetMethod();
        try {
            client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void post(final Callback callback) {
        String contentType = "application/json";
        MediaType MEDIA_TYPE_TEXT = MediaType.parse(contentType);

        // Construct the into json data
        JSONObject json = new JSONObject();
        // Builds a flat JSON object: params {"name":"lamp","count":5,"ids":JSONArray[1,2]} give
        // {"name":"lamp","count":"5","ids":[1,2]}.
        Iterator<String> keys = mParams.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            Object obj = mParams.get(key);
            if(obj instanceof JSONArray) {
                //A JSONArray parameter is put as it is
                try {
                    json.put(key, obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Non-array values are sent as their toString() text, so numbers and booleans
                // arrive as JSON strings.
                String value = mParams.get(key).toString();
                try {
                    json.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Cleared before the request is built, as in get, so a later retry reuses the built
        // request rather than the map.
        mParams.clear();
        formBody = RequestBody.create(MEDIA_TYPE_TEXT, json.toString());

        String url;
        if(method.startsWith("http://")) {
            url = method;
        } else {
            url = baseUrl() + method;
        }

        Log.i("2026", "http post url = " + url + "\nContent = " + formBody.toString());
        String token = GlobalApplication.getInstance().getToken();
        final Request request = new Request.Builder()
                .url(url)
                .header("Content-Type", contentType)
                .header("customercode", GlobalApplication.getInstance().getApplicationContext().getString(R.string.customerid))
                .header("Accept-Language", GlobalApplication.getInstance().getApplicationContext().getString(R.string.app_language))
                .header("token", token == null ? "" : token)
                .post(formBody)
                .build();

        class Http implements HttpMethod {
            @Override
            public void exec() {
                post(callback);
            }
        }
        httpCallback(request, callback, new Http());
    }

    /**
     * Sends the parameters as a form-encoded body on a DELETE, e.g. {id:7} gives "id=7"; each
     * value is sent as its toString() text.
     */
    @SuppressWarnings("unused")
    public void delete(final Callback callback) {
        //delete post parameters
        FormBody.Builder builder = new FormBody.Builder();
        Iterator<String> keys = mParams.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = mParams.get(key).toString();
            builder.add(key, value);
        }
        mParams.clear();
        formBody = builder.build();

        // Unlike get and post, a full URL in method is not detected here and is always appended to
        // baseUrl().
        String url = baseUrl() + method;
        Log.i("2026", "http post url = " + url);
        String token = GlobalApplication.getInstance().getToken();
        final Request request = new Request.Builder()
                .url(url)
                .header("customercode", GlobalApplication.getInstance().getApplicationContext().getString(R.string.customerid))
                .header("Accept-Language", GlobalApplication.getInstance().getApplicationContext().getString(R.string.app_language))
                .header("token", token == null ? "" : token)
                .delete(formBody)
                .build();

        class Http implements HttpMethod {
            @Override
            public void exec() {
                delete(callback);
            }
        }
        httpCallback(request, callback, new Http());
    }

    /**
     * Builds the same JSON body as post but sends it with PUT, and always appends method to
     * baseUrl().
     */
    public void put(final Callback callback) {
        String contentType = "application/json";
        MediaType MEDIA_TYPE_TEXT = MediaType.parse(contentType);

        // Construct the into json data
        JSONObject json = new JSONObject();
        Iterator<String> keys = mParams.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            Object obj = mParams.get(key);
            if(obj instanceof JSONArray) {
                //Parameter Passed an array JSONArray
                try {
                    json.put(key, obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                String value = mParams.get(key).toString();
                try {
                    json.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        mParams.clear();
        formBody = RequestBody.create(MEDIA_TYPE_TEXT, json.toString());

        String url = baseUrl() + method;
        Log.i("2026", "http post url = " + url);
        String token = GlobalApplication.getInstance().getToken();
        final Request request = new Request.Builder()
                .url(url)
                .header("Content-Type", contentType)
                .header("customercode", GlobalApplication.getInstance().getApplicationContext().getString(R.string.customerid))
                .header("Accept-Language", GlobalApplication.getInstance().getApplicationContext().getString(R.string.app_language))
                .header("token", token == null ? "" : token)
                .put(formBody)
                .build();

        class Http implements HttpMethod {
            @Override
            public void exec() {
                put(callback);
            }
        }
        httpCallback(request, callback, new Http());
    }

    //Upload image
    public void postFile(final Callback callback) {
        MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
        MediaType.parse("text/plain");
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        Iterator<String> keys = mParams.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = mParams.get(key);
            if(value instanceof String) {
                builder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""),
                        RequestBody.create(null, value.toString()));
            } else {
                if(value instanceof File) {
                    File file = (File)value;
                    //Compress the picture before uploading
                    try {
                        // Writes a compressed copy keyed by the parameter name; if this fails the
                        // error is only printed, and the upload below still reads whatever file
                        // sits at the compressed path.
                        SDcardUtil.compressBitmap(file.getAbsolutePath(), key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The part reads the compressed file, not the one passed in, with an empty
                    // filename and type image/png; OkHttp reads the file only while sending, so a
                    // missing file surfaces as a send failure and ends in onError.
                    builder.addFormDataPart(key, "",
                            RequestBody.create(MEDIA_TYPE_PNG, new File(Constants.getCompressFile(key))));

                }
            }

        }
        // Cleared before sending, as in the other verbs.
        mParams.clear();

        String token = GlobalApplication.getInstance().getToken();
        String url = baseUrl() + method;
        final Request request = new Request.Builder()
                .url(url)
                .header("customercode", GlobalApplication.getInstance().getApplicationContext().getString(R.string.customerid))
                .header("Accept-Language", GlobalApplication.getInstance().getApplicationContext().getString(R.string.app_language))
                .header("token", token == null ? "" : token)
                .post(builder.build())
                .build();
        class Http implements HttpMethod {
            @Override
            public void exec() {
                postFile(callback);
            }
        }
        httpCallback(request, callback, new Http());
    }

    /**
     * A way to run a verb again with its callback; each verb supplies a local class that calls
     * itself.
     */
    interface HttpMethod {
        void exec();
    }
}
