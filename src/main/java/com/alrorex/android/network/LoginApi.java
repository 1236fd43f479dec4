/*
 * Declares the login request: a form-encoded POST to "login", relative to the base URL, that sends
 * the IMEI as field "imei" and parses the reply as a LoginResult.
 */
package com.alrorex.android.network;

import com.alrorex.android.login.model.LoginResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginApi {
    @FormUrlEncoded
    @POST("login")
    Call<LoginResult> login(@Field("imei") String imei);
}
