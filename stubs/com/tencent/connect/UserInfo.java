// Stand-in for the Tencent QQ open SDK (com.tencent.connect), not served by any registry. The QQ profile
// service cannot be reached from here, so the request answers with an error through its listener.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "QQ profile service unreachable", null));
    }
}
