/*
 * Holds a theme package catalog parsed from one JSON document. The document's "top" array supplies
 * banners, its "list" array supplies entries keyed by package name, and the "l", "r" and "c"
 * arrays under "sort" give the package order for three categories. getApksForCategory turns one
 * order list into entries, drops names with no entry, and moves installed packages to the end.
 * This app's own package is removed from the banners and order lists but stays in the map.
 */
package com.velvitra.network.entity;

import com.velvitra.utils.AppUtils;
import com.velvitra.utils.JsonUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ThemeApkStore {
    private static final ThemeApkStore instance = new ThemeApkStore();

    private Map<String, ThemeApkEntity> themeApks;
    private List<String> primarySort;
    private List<String> secondarySort;
    private List<String> tertiarySort;
    private List<BannerEntity> banners;

    private ThemeApkStore() {
        themeApks = new HashMap<>();
        primarySort = new ArrayList<>();
        secondarySort = new ArrayList<>();
        tertiarySort = new ArrayList<>();
        banners = new ArrayList<>();
    }

    public static ThemeApkStore getInstance() {
        return instance;
    }

    /**
     * An empty "list" array counts as not loaded even when banners were parsed.
     */
    public boolean isLoaded() {
        return !themeApks.isEmpty();
    }

    /**
     * The map and order lists are added to, not cleared, so a second load repeats packages in the
     * order lists. Any failure, such as a missing key, is rethrown with only its message, and
     * whatever was filled before it stays.
     */
    public void load(String source) throws Exception {
        try {
            JsonObject jsonObject = new JsonParser().parse(source).getAsJsonObject();
            List<BannerEntity> topBanners = (List<BannerEntity>) JsonUtils.fromJson(jsonObject.getAsJsonArray("top").toString(),
                    new TypeToken<List<BannerEntity>>() {
                    }.getType());
            String selfPkg = AppUtils.getAppPackageName();
            // The app's own package is left out of banners and sort lists
            if (topBanners != null && !topBanners.isEmpty()) {
                for (BannerEntity entity : topBanners) {
                    // Calling equals on selfPkg tolerates a null pkg; breaking right after the
                    // remove avoids a ConcurrentModificationException from continuing the loop.
                    if (selfPkg.equals(entity.getPkg())) {
                        topBanners.remove(entity);
                        break;
                    }
                }
                // Banners are replaced only when the new "top" array is non-empty.
                banners.clear();
                banners.addAll(topBanners);
            }
            List<ThemeApkEntity> list = (List<ThemeApkEntity>) JsonUtils.fromJson(jsonObject.getAsJsonArray("list").toString(),
                    new TypeToken<List<ThemeApkEntity>>() {
                    }.getType());
            for (ThemeApkEntity entity : list) {
                // With duplicate package names, the later entry wins.
                themeApks.put(entity.getPkg(), entity);
            }
            JsonObject sortObject = jsonObject.getAsJsonObject("sort");
            List<String> l = (List<String>) JsonUtils.fromJson(sortObject.getAsJsonArray("l").toString(),
                    new TypeToken<List<String>>() {
                    }.getType());
            // List.remove(Object) removes only the first occurrence.
            l.remove(selfPkg);
            primarySort.addAll(l);
            List<String> r = (List<String>) JsonUtils.fromJson(sortObject.getAsJsonArray("r").toString(),
                    new TypeToken<List<String>>() {
                    }.getType());
            r.remove(selfPkg);
            secondarySort.addAll(r);
            List<String> c = (List<String>) JsonUtils.fromJson(sortObject.getAsJsonArray("c").toString(),
                    new TypeToken<List<String>>() {
                    }.getType());
            c.remove(selfPkg);
            tertiarySort.addAll(c);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    public List<BannerEntity> getBanners() {
        return banners;
    }

    /**
     * 0 selects "l", 1 selects "r", and any other value selects "c". Example: with l = [a, b, c],
     * only a and c in the map, and a installed, the result is [c, a].
     */
    public List<ThemeApkEntity> getApksForCategory(int category) {
        List<String> themeApkKeys;
        switch (category) {
            case 0:
                themeApkKeys = primarySort;
                break;
            case 1:
                themeApkKeys = secondarySort;
                break;
            default:
                themeApkKeys = tertiarySort;
                break;
        }
        List<ThemeApkEntity> apkEntities = new ArrayList<>();
        for (String key : themeApkKeys) {
            ThemeApkEntity entity = themeApks.get(key);
            if (entity != null) {
                apkEntities.add(entity);
            }
        }
        moveInstalledToEnd(apkEntities);
        return apkEntities;
    }

    /**
     * Each group keeps its relative order, and installed entries follow all uninstalled ones.
     */
    private void moveInstalledToEnd(List<ThemeApkEntity> list) {
        List<ThemeApkEntity> installedList = new ArrayList<>();
        Iterator<ThemeApkEntity> iterant = list.iterator();
        while (iterant.hasNext()) {
            ThemeApkEntity entity = iterant.next();
            if (AppUtils.isPackageInstalled(entity.getPkg())) {
                installedList.add(entity);
                iterant.remove();
            }
        }
        list.addAll(installedList);
    }

    /**
     * Null for unknown packages; this app's own package can still be found.
     */
    public ThemeApkEntity findByPackage(String pkg) {
        return themeApks.get(pkg);
    }
}
