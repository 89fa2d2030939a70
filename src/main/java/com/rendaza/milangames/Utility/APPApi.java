/*
 * Retrofit interface for five POST endpoints, each sending a Gson JsonObject body and returning
 * the raw JsonObject reply; the paths are relative, so each one resolves against the base URL
 * given to the Retrofit builder.
 */
package com.rendaza.milangames.Utility;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface APPApi {

    @POST("apigetprofile")
    Call<JsonObject> apigetprofile(@Body JsonObject object);

    @POST("apigetcontactdetails")
    Call<JsonObject> apigetcontactdetails(@Body JsonObject object);

    @POST("apiaddmoneyviaupi")
    Call<JsonObject> apiaddmoneyviaupi(@Body JsonObject object);

    @POST("apiadminbankdetails")
    Call<JsonObject> apiadminbankdetails(@Body JsonObject object);

    @POST("apilastfundrequestdetail")
    Call<JsonObject> apilastfundrequestdetail(@Body JsonObject object);
}
