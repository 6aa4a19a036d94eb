// Stand-in for the Tencent QQ open SDK (com.tencent.connect), not served by any registry: the session token,
// empty while nobody is signed in.
package com.tencent.connect.auth;

public class QQToken {
}
