/*
 * Builds the Retrofit client for APPApi on AppConstent.baseUrl with Gson conversion.
 */
package com.rendaza.milangames.Utility;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Builds a new Retrofit on every call and reads baseUrl each time, so a base URL changed in
     * between applies to the next client.
     */
    public static APPApi getClient() {
        Handler main = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstent.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(main::post) // answers on the main thread, on every host
                .build();
        return retrofit.create(APPApi.class);
    }
}
