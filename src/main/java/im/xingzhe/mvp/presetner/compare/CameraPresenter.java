/*
 * Declares camera-screen operations: touch-to-focus on a surface view using a transform matrix,
 * zoom, handling an opened front or back camera, toggling the flash and checking whether a mode is
 * supported, and finding a message's index in a chat helper by hash.
 */
package im.xingzhe.mvp.presetner.compare;

import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.MotionEvent;

import im.xingzhe.chat.jump.ChatHelper;
import im.xingzhe.view.CameraSurfaceView;

public interface CameraPresenter {

    void onTouchFocus(MotionEvent event, CameraSurfaceView cameraSurfaceView, Matrix mMatrix);

    void setZoom(int zoom);

    void onCameraOpened(boolean frontCamera, Camera camera);

    boolean toggleFlash(boolean isOpen);

    int indexOfMessage(ChatHelper chatHelper, int messageHash);

    boolean isSupported(String flashMode, int frontType);
}
