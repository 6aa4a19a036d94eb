/*
 * Binds the activity's watermark PhotoView in inject, where a missing view fails the lookup, and
 * clears that reference in reset so the view is no longer held.
 */
package im.xingzhe.activity;

import butterknife.ButterKnife;

import im.xingzhe.R;

import uk.co.senab.photoview.PhotoView;

public class WatermarkShareActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.WatermarkShareActivity target, Object source) {
    target.watermarkView = (PhotoView) finder.findRequiredView(source, R.id.watermark_view, "field 'watermarkView'");
  }

  public static void reset(im.xingzhe.activity.WatermarkShareActivity target) {
    target.watermarkView = null;
  }
}
