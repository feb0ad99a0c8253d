// Stand-in for the Baidu SDK's log helper: writes the message to the Android log.
package com.baidu.a.a.a;

import android.util.Log;

public class a_2 {

    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }
}
