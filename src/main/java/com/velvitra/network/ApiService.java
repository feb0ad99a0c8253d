package com.velvitra.network;

import a.ad;

import c.b.f;

import com.velvitra.network.entity.ApkEntity;
import com.velvitra.network.entity.StickerCategoryEntity;

import java.util.List;

public interface ApiService {

    @f(a = "apk")
    c.b_2<List<ApkEntity>> getApks();

    @f(a = "list2")
    c.b_2<List<StickerCategoryEntity>> getStickerCategories();

    @f(a = "apk2")
    c.b_2<ad> getApkConfig();

}
