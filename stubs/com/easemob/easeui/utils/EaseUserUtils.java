// Stand-in for EaseUI, the Easemob chat UI kit (com.easemob.easeui), not served by any registry. No user profile provider is set, so a user's nick is the user name.
package com.easemob.easeui.utils;

public class EaseUserUtils {
    public static String getUserNick(String username) {
        return username;
    }
}
