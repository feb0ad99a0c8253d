/*
 * Builds a Retrofit client for a base URL that converts bodies with Gson and posts callbacks to
 * the Android main thread. Every call creates a new Retrofit and a new Handler.
 */
package com.velvitra.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {

    public static Retrofit build(String baseUrl) {
        // Retrofit throws IllegalArgumentException when baseUrl does not end in "/".
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks on the main thread, as Retrofit gives them on a device
                .callbackExecutor(new Executor() {
                    // A Handler on the main looper, so each Callback of an enqueued call runs on
                    // the UI thread.
                    private final Handler handler = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        handler.post(command);
                    }
                })
                .build();
    }
}
