/*
 * Binds IgpsActivity's views and click handlers from the inflated layout. inject looks up each
 * required view, stores four of them in the activity's fields and wires four debounced click
 * listeners that call the matching activity methods. reset sets those fields back to null. inject
 * must run after the layout is set, because every lookup is required to succeed.
 */
package im.xingzhe.igps;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

public class IgpsActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.igps.IgpsActivity target, Object source) {
    View view;
    // The description string names both the field and the method, so a missing view gives a
    // readable failure. The same view object is cast for the field and then reused for its
    // listener.
    view = finder.findRequiredView(source, R.id.bindAccountBtn, "field 'bindAccountBtn' and method 'bindAccountBtnClick'");
    target.bindAccountBtn = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.bindAccountBtnClick();
        }
      });
    target.nameView = (TextView) finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.imageView = (ImageView) finder.findRequiredView(source, R.id.imageView, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.unbindAccountBtn, "field 'unBindAccountBtn' and method 'unbindAccountBtnClick'");
    target.unBindAccountBtn = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.unbindAccountBtnClick();
        }
      });
    // The disconnect and file-list buttons have no field, so they only get listeners and reset has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.disconnectBtn, "method 'disconnectBtnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.disconnectBtnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.fileListBtn, "method 'fileListBtnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.fileListBtnClick();
        }
      });
  }

  /**
   * Only the four fields are cleared; the click listeners stay attached to their views.
   */
  public static void reset(im.xingzhe.igps.IgpsActivity target) {
    target.bindAccountBtn = null;
    target.nameView = null;
    target.imageView = null;
    target.unBindAccountBtn = null;
  }
}
