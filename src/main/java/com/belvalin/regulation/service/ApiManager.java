/*
 * Builds the Retrofit WebApi that the rest of the app reads from the static webApi field.
 * getInstance creates the single ApiManager lazily under the class lock. init then builds an
 * OkHttpClient with a 15-second connect timeout and a 30-second read timeout, wraps it in Retrofit
 * with Gson conversion and RxJava2 call adapters, and replaces webApi. Calling init again swaps in
 * a new client; references taken earlier keep the old one.
 */
package com.belvalin.regulation.service;

import android.text.TextUtils;

import com.belvalin.regulation.R;
import com.belvalin.regulation.utils.BasicApplication;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the shared Retrofit client. Callers check webApi for null and call init first.
 */
public class ApiManager {

    private static final int CONNECT_TIMEOUT = 15;//秒
    private static final int READ_TIMEOUT = 30;//秒

    private static ApiManager instance;

    /**
     * Null until init has run once; init writes it and callers read it directly.
     */
    public static WebApi webApi;

    private ApiManager() {
    }

    public static synchronized ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
        }
        return instance;
    }

    /**
     * An empty baseUrl means the api_base_url string resource. The base URL must end with "/".
     */
    public void init(String baseUrl) {
        if (TextUtils.isEmpty(baseUrl)) {
            // Relies on BasicApplication.getInstance() being set, which makes init usable only
            // after the application object exists.
            baseUrl = BasicApplication.getInstance().getString(R.string.api_base_url);
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .build();
        // Retrofit rejects a base URL without a trailing "/" by throwing here, and webApi then
        // keeps its previous value.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        webApi = retrofit.create(WebApi.class);
    }
}
