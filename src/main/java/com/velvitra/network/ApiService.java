/*
 * Retrofit interface whose three GET endpoints resolve against the base URL given in ApiManager;
 * getApkConfig returns the raw body so the caller parses it.
 */
package com.velvitra.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;

import com.velvitra.network.entity.ApkEntity;
import com.velvitra.network.entity.StickerCategoryEntity;

import java.util.List;

public interface ApiService {

    @GET("apk")
    Call<List<ApkEntity>> getApks();

    @GET("list2")
    Call<List<StickerCategoryEntity>> getStickerCategories();

    @GET("apk2")
    Call<ResponseBody> getApkConfig();

}
