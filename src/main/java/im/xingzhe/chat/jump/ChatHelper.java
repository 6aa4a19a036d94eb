package im.xingzhe.chat.jump;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

/**
 * Tells the camera screen whether it can switch between the front and back cameras.
 */
public class ChatHelper {
    private final Context context;

    public ChatHelper(Context context) {
        this.context = context;
    }

    /** The device has a front camera. */
    public boolean isEnabled() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    /** More than one camera can be opened. */
    public boolean isReady() {
        return getCount() > 1;
    }

    public int getCount() {
        return Camera.getNumberOfCameras();
    }
}
