/*
 * Lists three preview aspect ratios, each parsed from its "w:h" text, and picks a camera preview
 * size for a ratio. chooseOptimalSize filters the camera's sizes by an exact integer ratio and
 * remembers its choice in a process-wide cache. On first use it also stores every ratio the camera
 * offers in preferences, and getSupportedRatios later reads that string back as the enum values it
 * contains.
 */
package com.velvitra.camera;

import android.hardware.Camera;
import android.text.TextUtils;

import com.velvitra.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public enum  AspectRatio {
    RATIO_4_3("4:3"),
    RATIO_1_1("1:1"),
    RATIO_16_9("16:9");

    private int width;

    private int height;

    private String value;

    /**
     * "16:9" splits into width 16 and height 9; empty text, or text without exactly one colon,
     * falls back to 16:9.
     */
    AspectRatio(String value) {
        if(TextUtils.isEmpty(value) || value.split(":").length != 2){
            this.width = 16;
            this.height = 9;
            this.value = "16:9";
        }else{
            this.value = value;
            String[] split = value.split(":");
            this.width = Integer.valueOf(split[0]);
            this.height = Integer.valueOf(split[1]);
        }
    }

    /**
     * Unknown or null text matches no value and yields RATIO_16_9, the same default the
     * constructor uses.
     */
    public static AspectRatio fromName(String ratio){
        for (AspectRatio ratioEnum : values()) {
            if(ratioEnum.getValue().equals(ratio)){
                return ratioEnum;
            }
        }
        return RATIO_16_9;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getValue() {
        return value;
    }


    /**
     * Keyed by ratio value and the camera's size list, and filled lazily by chooseOptimalSize. It
     * is never cleared, so the first result for a ratio and camera is kept for the process.
     */
    private static Map<List<Object>,CameraSize> ratioCache;

    /**
     * Returns null until chooseOptimalSize has stored the ratios; after that it returns the enum
     * values found in the stored string, in declaration order, so "16:9,4:3" gives [4:3, 16:9].
     */
    public static String[] getSupportedRatios() {
        String cacheStr = PrefUtils.getString("pref_surpport_ratio", "");
        String[] result = null;
        if(!TextUtils.isEmpty(cacheStr)){
            List<String> list = new ArrayList<>();
            for (AspectRatio ratioEnum : values()) {
                if(cacheStr.contains(ratioEnum.getValue())){
                    list.add(ratioEnum.getValue());
                }
            }
            result = list.toArray(new String[0]);
        }
        return result;
    }


    /**
     * Picks a camera size whose width equals height × ratio in integer math. After the first call
     * for a ratio and the same choices, the cached size is returned.
     */
    public static CameraSize chooseOptimalSize(List<Camera.Size> choices, AspectRatio ratio, int targetHeight) {

        CameraSize result;
        // Lists from Arrays.asList compare by their elements, so an equal ratio text and an equal
        // size list find the same cache entry.
        List<Object> key = Arrays.<Object>asList(ratio.getValue(), choices);
        if(ratioCache == null || ratioCache.get(key) == null){
            ArrayList<CameraSize> matchingSizes = new ArrayList<>();

            // The supported ratios are collected and stored only once
            boolean ratiosStored = !"".equals(PrefUtils.getString("pref_surpport_ratio", ""));
            Set<String> supportedRatios = null;

            for (Camera.Size option : choices) {
                // Integer check: for 4:3, a 1440×1080 size gives 1080 × 4 / 3 = 1440, which is a
                // match.
                if (option.width == option.height * ratio.getWidth() / ratio.getHeight()) {
                    CameraSize cameraSize = new CameraSize(option);
                    cameraSize.width = option.width;
                    cameraSize.height = option.height;
                    matchingSizes.add(cameraSize);
                }
                if(!ratiosStored){
                    if(supportedRatios == null){
                        supportedRatios = new HashSet<>();
                    }
                    // Each size is reduced by its gcd, so 1920×1080 with gcd 120 gives "16:9"; the
                    // set drops duplicates before they are joined with commas.
                    int gcd = gcd(option.width, option.height);
                    supportedRatios.add(option.width / gcd + ":" + option.height / gcd);
                }
            }

            if(!ratiosStored && supportedRatios != null){
                StringBuilder builder = new StringBuilder();
                for (String supportedRatio : supportedRatios) {
                    builder.append(supportedRatio).append(",");
                }
                if(builder.lastIndexOf(",") != -1){
                    builder.deleteCharAt(builder.length() - 1);
                }
                PrefUtils.putString("pref_surpport_ratio",builder.toString());
            }

            int size = matchingSizes.size();

            // With no exact match, the first camera size is used whatever its ratio.
            if(size == 0){
                result = new CameraSize(choices.get(0));
            }else if(size == 1){
                result = matchingSizes.get(0);
            }else{
                // First matching size with a height of at most 1920, else the last one
                result = null;
                for (CameraSize cameraSize : matchingSizes) {
                    if(cameraSize.height <= 1920){
                        result = cameraSize;
                        break;
                    }
                }
                if (result == null) {
                    result = matchingSizes.get(size - 1);
                }
            }

            if(ratioCache == null){
                ratioCache = new HashMap<>(2);
            }
            ratioCache.put(key,result);
        }else{
            result = ratioCache.get(key);
        }

        return result;
    }


    /**
     * Euclid's algorithm, with the smaller value moved first: gcd(1920, 1080) steps through
     * remainders 840, 240 and 120, and since 240 % 120 == 0 it returns 120.
     */
    public static int gcd(int p, int q) {
        if (p > q) {
            int tmp = p;
            p = q;
            q = tmp;
        }
        if (q % p != 0) {
            return gcd(p, q % p);
        } else {
            return p;
        }
    }


}
