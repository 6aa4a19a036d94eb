/*
 * Fills and clears the photo wall and single-image fields of an ImagesNews holder, running the
 * BaseClubNews injector first for the inherited fields.
 */
package im.xingzhe.adapter.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class ImagesNews$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.adapter.holder.ImagesNews target, Object source) {
    BaseClubNews$$ViewInjector.inject(finder, target, source);
    View view;
    // Both views are optional, so a layout without them leaves the fields null, which the holder's
    // bind methods check for.
    view = finder.findOptionalView(source, R.id.ct_photo_wall);
    target.photoWall = (ViewGroup) view;
    view = finder.findOptionalView(source, R.id.iv_news_photo10);
    target.singleImage = (ImageView) view;
  }

  public static void reset(im.xingzhe.adapter.holder.ImagesNews target) {
    BaseClubNews$$ViewInjector.reset(target);
    target.photoWall = null;
    target.singleImage = null;
  }
}
