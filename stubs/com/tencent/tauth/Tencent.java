// Stand-in for the Tencent QQ open SDK (com.tencent.tauth), not served by any registry. The QQ sign-in
// service cannot be reached from here, so a login answers with an error through its listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ sign-in service unreachable", null));
        return -1;
    }

    public QQToken getQQToken() {
        return token;
    }
}
