/*
 * Binds the camera screen's views from a layout source into the fragment's fields, and clears
 * those fields again. inject looks up each id through the Finder, casts the view to the field's
 * declared type and assigns it. reset nulls the same eleven fields, so the fragment keeps no view
 * references once its view is gone.
 */
package im.xingzhe.record.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.view.CameraSurfaceView;

// Generated code from Butter Knife. Do not modify!
public class CameraFragment$$ViewInjector {
  /**
   * Every lookup is required: findRequiredView fails with the given field description when the id
   * is not found in source. A cast fails if the layout supplies a view of a different type.
   */
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.record.fragment.CameraFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.surfaceView, "field 'surfaceView'");
    target.surfaceView = (CameraSurfaceView) view;
    view = finder.findRequiredView(source, R.id.camera_focus, "field 'cameraFocus'");
    target.cameraFocus = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_exit, "field 'tvExit'");
    target.tvExit = (ImageView) view;
    view = finder.findRequiredView(source, R.id.camera_flash_switch, "field 'cameraFlashSwitch'");
    target.cameraFlashSwitch = (ImageView) view;
    view = finder.findRequiredView(source, R.id.camera_container, "field 'cameraContainer'");
    target.cameraContainer = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.camera_bottom_container, "field 'bottomContainer'");
    target.bottomContainer = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.bottom_padding_view, "field 'bottomPaddingView'");
    // bottomPaddingView is declared as a plain View, so it is assigned without a cast.
    target.bottomPaddingView = view;
    view = finder.findRequiredView(source, R.id.camera_phone_show, "field 'cameraPhoneShow'");
    target.cameraPhoneShow = (ImageView) view;
    view = finder.findRequiredView(source, R.id.camera_take_photo, "field 'cameraTakePhoto'");
    target.cameraTakePhoto = (ImageView) view;
    view = finder.findRequiredView(source, R.id.camera_front_and_back_switch, "field 'cameraFrontAndBackSwitch'");
    target.cameraFrontAndBackSwitch = (ImageView) view;
    view = finder.findRequiredView(source, R.id.activity_camera_record, "field 'activityCameraRecord'");
    target.activityCameraRecord = (FrameLayout) view;
  }

  /**
   * Undoes inject one field at a time. Only the fragment's references are dropped; the views
   * themselves are not touched.
   */
  public static void reset(im.xingzhe.record.fragment.CameraFragment target) {
    target.surfaceView = null;
    target.cameraFocus = null;
    target.tvExit = null;
    target.cameraFlashSwitch = null;
    target.cameraContainer = null;
    target.bottomContainer = null;
    target.bottomPaddingView = null;
    target.cameraPhoneShow = null;
    target.cameraTakePhoto = null;
    target.cameraFrontAndBackSwitch = null;
    target.activityCameraRecord = null;
  }
}
