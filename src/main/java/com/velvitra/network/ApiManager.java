/*
 * Lazily created singleton around the Retrofit ApiService built for one base URL. getApkList and
 * getStickerCategories return calls that have not run yet, leaving the caller to run them.
 * fetchConfig downloads the config JSON into ThemeApkStore once and reports through Callback.
 * isJsonString only checks whether text starts like a JSON object or array.
 */
package com.velvitra.network;

import okhttp3.ResponseBody;

import android.text.TextUtils;

import retrofit2.Call;
import retrofit2.Response;

import com.velvitra.network.entity.ApkEntity;
import com.velvitra.network.entity.StickerCategoryEntity;
import com.velvitra.network.entity.ThemeApkStore;
import com.velvitra.utils.RetrofitUtils;

import java.util.List;

public class ApiManager {

    private static ApiManager instance;
    private ApiService apiService;

    private ApiManager() {
        apiService = RetrofitUtils.build("http://api.host.example/camera/api/").create(ApiService.class);
    }

    /**
     * Builds the instance on first use; the second null check inside the lock stops two threads
     * from both building it.
     */
    public static ApiManager getInstance() {
        if (instance == null) {
            synchronized (ApiManager.class) {
                if (instance == null) {
                    instance = new ApiManager();
                }
            }
        }
        return instance;
    }

    public Call<List<ApkEntity>> getApkList() {
        return apiService.getApks();
    }

    public Call<List<StickerCategoryEntity>> getStickerCategories() {
        return apiService.getStickerCategories();
    }

    public void fetchConfig(final Callback callback) {
        // Skips the request when the store is already loaded, but only if a callback was given;
        // with a null callback the request runs anyway.
        if (callback != null && ThemeApkStore.getInstance().isLoaded()) {
            callback.onSuccess();
        } else {
            apiService.getApkConfig().enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Loads only if the store is still empty when the response arrives; a missing
                    // body or a read or parse error throws and is routed to onFailure.
                    if (response != null && !ThemeApkStore.getInstance().isLoaded()) {
                        try {
                            String json = response.body().string();
                            ThemeApkStore.getInstance().load(json);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } catch (Exception e) {
                            onFailure(call, e);
                        }
                    } else if (response == null) {
                        onFailure(call, null);
                    } else if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (callback != null) {
                        // Every failure reports code 0, whatever the cause.
                        callback.onFailure(0);
                    }
                }
            });
        }
    }

    public boolean isJsonString(String jString) {
        // e.g. "  [1,2]" is true, while "abc", an empty string and null are false.
        if (!TextUtils.isEmpty(jString)
                && (jString.trim().startsWith("{")
                || jString.trim().startsWith("["))) {
            return true;
        }
        return false;
    }

    public interface Callback {

        void onSuccess();

        void onFailure(int code);
    }

}
