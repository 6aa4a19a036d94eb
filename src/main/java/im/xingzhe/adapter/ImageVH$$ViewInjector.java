/*
 * Binds the photo ImageView and delete ImageButton of an ImageVH, failing on a missing id or wrong
 * view class, and nulls both in reset.
 */
package im.xingzhe.adapter;

import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class ImageVH$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ImageVH target, Object source) {
    target.photo = (ImageView) finder.findRequiredView(source, R.id.iv_photo, "field 'photo'");
    target.del = (ImageButton) finder.findRequiredView(source, R.id.ib_del, "field 'del'");
  }

  public static void reset(ImageVH target) {
    target.photo = null;
    target.del = null;
  }
}
