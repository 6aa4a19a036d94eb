/*
 * Binds CameraActivity's cameraFrameLayout field to the view with that id, found through the
 * finder, and reset clears the field again. findRequiredView gets the field description for its
 * error when the view is missing.
 */
package im.xingzhe.record;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class CameraActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, im.xingzhe.record.CameraActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cameraFrameLayout, "field 'cameraFrameLayout'");
    target.cameraFrameLayout = (FrameLayout) view;
  }

  public static void reset(im.xingzhe.record.CameraActivity target) {
    target.cameraFrameLayout = null;
  }
}
