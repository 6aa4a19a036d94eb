/*
 * Holds one shared PermissionManager with a permission list and the subscription from the last
 * request. Callers chain getInstance().setPermissions(...) before requestPermissionsWithCallback,
 * which asks through RxPermissions and reports each permission separately. dispose cancels that
 * last subscription. requestPermissionsIfDenied uses the platform API directly and takes its own
 * array, not the stored list.
 */
package im.xingzhe.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.chat.jump.IntentJumper;
import im.xingzhe.view.StyledAlertDialogBuilder;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class PermissionManager {

    String[] permissions;

    Disposable disposable;

    FragmentActivity activity;

    /**
     * Created lazily on the first call; later calls return the same object.
     */
    public static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    static PermissionManager instance;

    /**
     * Returns the shared instance so a request call can be chained after it.
     */
    public PermissionManager setPermissions(String... permissions) {
        this.permissions = permissions;
        return instance;
    }

    /**
     * At the first denied permission it toasts and requests the whole array at once, then stops.
     * The result goes to the activity's onRequestPermissionsResult with request code 9999.
     */
    public void requestPermissionsIfDenied(FragmentActivity activity, String... permissions) {
        for (String item : permissions) {
            if (ContextCompat.checkSelfPermission(activity, item) == PackageManager.PERMISSION_DENIED) {
                App.getInstance().showToast("请打开相关权限");
                ActivityCompat.requestPermissions(activity, permissions, 9999);
                return;
            }
        }

    }


    /**
     * requestEach emits one Permission per requested name, so the callback can fire several times,
     * once for each permission.
     */
    public void requestPermissionsWithCallback(final FragmentActivity activity, final PermissionCallback callback) {
        new RxPermissions(activity)
                .requestEach(permissions)
                .subscribe(new Observer() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so dispose() can cancel it; each new request overwrites the
                        // previous one.
                        disposable = d;
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((Permission) o);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    public void handleResult(Permission permission) {
                        // Granted calls onGranted. A denial for which a rationale may still be
                        // shown calls onDenied. A denial with no rationale (the system will not
                        // ask again) shows a dialog pointing to app settings and calls neither
                        // callback method.
                        if (permission.granted) {
                            callback.onGranted();
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            callback.onDenied();
                        } else {
                            new StyledAlertDialogBuilder(activity)
                                    .setTitle(R.string.permission_prompt)
                                    .setMessage(R.string.permission_basic)
                                    .setPositiveButton(R.string.dialog_btn_goto_setting, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            IntentJumper.openAppSettings((Context) activity);
                                        }
                                    })
                                    .setNegativeButton(R.string.dialog_btn_cancel, null)
                                    .show();
                        }
                    }

                });
    }


    public void dispose() {
        if (disposable != null)
            disposable.dispose();
    }


    public interface PermissionCallback {
        public void onGranted();

        public void onDenied();
    }
}
