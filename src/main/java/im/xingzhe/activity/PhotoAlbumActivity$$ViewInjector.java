/*
 * Binds the photoView id to PhotoAlbumActivity.imageView through the finder and clears it again in
 * reset; a layout without that id makes inject fail.
 */
package im.xingzhe.activity;

import android.view.View;

import butterknife.ButterKnife;

import im.xingzhe.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class PhotoAlbumActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.PhotoAlbumActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.photoView, "field 'imageView'");
    target.imageView = (android.widget.ImageView) view;
  }

  public static void reset(im.xingzhe.activity.PhotoAlbumActivity target) {
    target.imageView = null;
  }
}
