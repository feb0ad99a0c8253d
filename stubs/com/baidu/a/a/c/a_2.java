// Stand-in for the Baidu SDK's device id helper: "<id>|", the id derived from the device's
// ANDROID_ID (or its build fingerprint when there is none), so it stays the same.
package com.baidu.a.a.c;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.UUID;

public class a_2 {

    public static String a(Context context) {
        String source = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(source)) {
            source = Build.FINGERPRINT;
        }
        String id = UUID.nameUUIDFromBytes(source.getBytes(Charset.forName("UTF-8"))).toString()
                .replace("-", "").toUpperCase();
        return id + "|";
    }
}
