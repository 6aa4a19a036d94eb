/*
 * Binds the main_layout and photo_view_pager views of PhotoViewerActivity to its mainLayout and
 * photoViewPager fields through the finder, casting each to the field's type; reset nulls both. A
 * layout lacking either id makes inject fail.
 */
package im.xingzhe.activity;

import android.view.View;

import butterknife.ButterKnife;

import im.xingzhe.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class PhotoViewerActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.PhotoViewerActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_layout, "field 'mainLayout'");
    target.mainLayout = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.photo_view_pager, "field 'photoViewPager'");
    target.photoViewPager = (im.xingzhe.view.PhotoViewPager) view;
  }

  public static void reset(im.xingzhe.activity.PhotoViewerActivity target) {
    target.mainLayout = null;
    target.photoViewPager = null;
  }
}
