// Stand-in for the Alibaba cloud feedback SDK (com.alibaba.sdk.android.feedback), not served by any registry.
// Its feedback screen is a page of the feedback server, which cannot be reached from here, so nothing opens.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;

import org.json.JSONObject;

public class FeedbackAPI {
    public static void init(Application application, String appKey, String appSecret) {
    }

    public static void setAppExtInfo(JSONObject info) {
    }

    public static void openFeedbackActivity() {
    }
}
