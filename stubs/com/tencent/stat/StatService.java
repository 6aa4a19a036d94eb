// Stand-in for Tencent MTA statistics (com.tencent.stat), not served by any registry: the analytics
// server cannot be reached from here, so page visits are not sent anywhere.
package com.tencent.stat;

import android.content.Context;

public class StatService {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
