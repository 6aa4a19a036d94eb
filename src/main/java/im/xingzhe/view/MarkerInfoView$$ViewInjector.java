/*
 * Connects a MarkerInfoView to its six child views by id and clears them again in reset. dragView
 * is both stored and given a click listener that calls onDragClick on the target.
 */
package im.xingzhe.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class MarkerInfoView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.view.MarkerInfoView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dragView, "field 'dragView' and method 'onDragClick'");
    target.dragView = (ImageView) view;
    // DebouncingOnClickListener filters rapid repeated clicks before calling doClick, so one quick
    // double tap does not toggle the panel twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onDragClick();
        }
      });
    view = finder.findRequiredView(source, R.id.titleView, "field 'titleView'");
    target.titleView = (TextView) view;
    view = finder.findRequiredView(source, R.id.descriptionView, "field 'descriptionView'");
    target.descriptionView = (TextView) view;
    view = finder.findRequiredView(source, R.id.imageContainer, "field 'imageContainer'");
    target.imageContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.addressView, "field 'addressView'");
    target.addressView = (TextView) view;
    view = finder.findRequiredView(source, R.id.detailContainer, "field 'detailContainer'");
    target.detailContainer = (LinearLayout) view;
  }

  /**
   * Nulls only the fields; the click listener set on dragView stays attached to that view.
   */
  public static void reset(im.xingzhe.view.MarkerInfoView target) {
    target.dragView = null;
    target.titleView = null;
    target.descriptionView = null;
    target.imageContainer = null;
    target.addressView = null;
    target.detailContainer = null;
  }
}
