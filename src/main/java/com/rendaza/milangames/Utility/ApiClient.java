package com.rendaza.milangames.Utility;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    public static APPApi getClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstent.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(APPApi.class);
    }
}
