// Stand-in for the Easemob chat SDK 2.x (com.easemob), not served by any registry: the callback of an operation.
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
