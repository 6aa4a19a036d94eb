// Stand-in for the Umeng share SDK (com.umeng.socialize), not served by any registry: its log.
package com.umeng.socialize.utils;

import android.util.Log;

public class SLog {
    public static void I(String msg) {
        Log.i("umengsocial", msg);
    }
}
