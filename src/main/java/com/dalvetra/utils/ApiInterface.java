/*
 * Declares one Retrofit multipart POST to api/Pages/uploadImages, resolved against the Retrofit
 * base URL, that sends api_token and user_id as text parts plus one file part and parses the reply
 * as ProfileUploadResponse.
 */
package com.dalvetra.utils;

import com.dalvetra.model.ProfileUploadResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiInterface {
    @Multipart
    @POST("api/Pages/uploadImages")
    Call<ProfileUploadResponse> updateProfile(
            @Part("api_token") RequestBody api_token,
            @Part("user_id") RequestBody user_id,
            @Part MultipartBody.Part file);

}
