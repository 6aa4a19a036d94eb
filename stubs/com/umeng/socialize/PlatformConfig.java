// Stand-in for the Umeng share SDK (com.umeng.socialize), not served by any registry: keys of the platforms.
package com.umeng.socialize;

public class PlatformConfig {
    static String weixinAppId;

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
    }

    public static void setQQZone(String appId, String appKey) {
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
    }

    public static String getWeixinAppId() {
        return weixinAppId;
    }
}
