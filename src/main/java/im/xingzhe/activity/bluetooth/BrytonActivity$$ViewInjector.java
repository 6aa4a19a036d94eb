/*
 * Binds BrytonActivity's layout views to its fields and attaches its two click handlers, and reset
 * clears those fields again. ButterKnife.inject in the activity reaches inject, and each
 * findRequiredView throws when its id is missing from the layout. Any change to the activity's
 * @InjectView or @OnClick annotations must be matched here.
 */
package im.xingzhe.activity.bluetooth;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

public class BrytonActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BrytonActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bindAccountBtn, "field 'bindAccountBtn'");
    target.bindAccountBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.nameView = (TextView) view;
    view = finder.findRequiredView(source, R.id.imageView, "field 'imageView'");
    target.imageView = (ImageView) view;
    // The disconnect and file list buttons are never stored in fields. Only their listeners hold
    // the target. DebouncingOnClickListener drops taps that follow too closely on an earlier one.
    view = finder.findRequiredView(source, R.id.disconnectBtn, "method 'disconnectBtnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.disconnectBtnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.fileListBtn, "method 'fileListBtnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.fileListBtnClick();
        }
      });
  }
  /**
   * Only the three view fields are cleared. The click listeners stay attached to their buttons.
   */
  public static void reset(BrytonActivity target) {
    target.bindAccountBtn = null;
    target.nameView = null;
    target.imageView = null;
  }
}
