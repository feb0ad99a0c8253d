package com.velvitra.network;

import a.ad;

import android.text.TextUtils;

import c.d;

import com.velvitra.network.entity.ApkEntity;
import com.velvitra.network.entity.StickerCategoryEntity;
import com.velvitra.network.entity.ThemeApkStore;
import com.velvitra.utils.RetrofitUtils;

import java.util.List;

public class ApiManager {

    private static ApiManager instance;
    private ApiService apiService;

    private ApiManager() {
        apiService = RetrofitUtils.build("http://api.host.example/camera/api/").a(ApiService.class);
    }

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

    public c.b_2<List<ApkEntity>> getApkList() {
        return apiService.getApks();
    }

    public c.b_2<List<StickerCategoryEntity>> getStickerCategories() {
        return apiService.getStickerCategories();
    }

    public void fetchConfig(final Callback callback) {
        if (callback != null && ThemeApkStore.getInstance().isLoaded()) {
            callback.onSuccess();
        } else {
            apiService.getApkConfig().a(new d<ad>() {
                @Override
                public void a(c.b_2<ad> call, c.l<ad> response) {
                    if (response != null && !ThemeApkStore.getInstance().isLoaded()) {
                        try {
                            String json = response.a().e();
                            ThemeApkStore.getInstance().load(json);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } catch (Exception e) {
                            a(call, e);
                        }
                    }
                }

                @Override
                public void a(c.b_2<ad> call, Throwable t) {
                    if (callback != null) {
                        callback.onFailure(0);
                    }
                }
            });
        }
    }

    public boolean isJsonString(String jString) {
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
