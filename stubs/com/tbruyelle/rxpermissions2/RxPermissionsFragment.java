// Stand-in for RxPermissions 2 (com.tbruyelle.rxpermissions2), not served by any registry: the headless
// fragment that asks for permissions and emits the answers.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import io.reactivex.ObservableEmitter;

public class RxPermissionsFragment extends Fragment {
    private final SparseArray<ObservableEmitter<Permission>> pending = new SparseArray<>();
    private int nextCode = 1;

    void ask(String[] permissions, ObservableEmitter<Permission> emitter) {
        // Each request gets its own code, cycling 1 to 255 then 0; RxPermissions uses one fixed
        // code.
        int code = nextCode++ & 0xff;
        pending.put(code, emitter);
        requestPermissions(permissions, code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ObservableEmitter<Permission> emitter = pending.get(requestCode);
        if (emitter == null) {
            return;
        }
        pending.remove(requestCode);
        for (int i = 0; i < permissions.length; i++) {
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            emitter.onNext(new Permission(permissions[i], granted,
                    !granted && shouldShowRequestPermissionRationale(permissions[i])));
        }
        emitter.onComplete();
    }
}
