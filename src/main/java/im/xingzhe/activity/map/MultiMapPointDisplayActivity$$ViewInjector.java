/*
 * Looks up four views of MultiMapPointDisplayActivity through a ButterKnife Finder and assigns
 * them to the activity's fields. Because findRequiredView is used, each id must be present in the
 * layout.
 */
package im.xingzhe.activity.map;

import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class MultiMapPointDisplayActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.map.MultiMapPointDisplayActivity target, Object source) {
    target.mapContent = (FrameLayout) finder.findRequiredView(source, R.id.map_container, "field 'mapContent'");
    target.mapChangeBtn = (ImageButton) finder.findRequiredView(source, R.id.mapChangeBtn, "field 'mapChangeBtn'");
    target.zoomIn = (ImageButton) finder.findRequiredView(source, R.id.zoomIn, "field 'zoomIn'");
    target.zoomOut = (ImageButton) finder.findRequiredView(source, R.id.zoomOut, "field 'zoomOut'");
  }

  /**
   * Nulls all four fields so the activity no longer refers to the views.
   */
  public static void reset(im.xingzhe.activity.map.MultiMapPointDisplayActivity target) {
    target.mapContent = null;
    target.mapChangeBtn = null;
    target.zoomIn = null;
    target.zoomOut = null;
  }
}
