/*
 * Binds PopAdvertisementActivity's views and click handlers to its layout. inject looks up each
 * view by id; when a required view is absent, the error names the quoted field or method. Clicks
 * on the cancel button and the content area go to onCancel and gotoDetail through debouncing
 * listeners. reset clears the three view fields.
 */
package im.xingzhe.activity.popup;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

public class PopAdvertisementActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.popup.PopAdvertisementActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_cancel, "field 'cancelBtn' and method 'onCancel'");
    target.cancelBtn = (ImageButton) view;
    // A debouncing listener drops rapid repeat taps, so onCancel is not run twice from a double
    // tap.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.onCancel(clickedView);
        }
      });
    target.advertisementImage = (ImageView) finder.findRequiredView(source, R.id.iv_advertisement_image, "field 'advertisementImage'");
    target.progressBar = finder.findRequiredView(source, R.id.clpb_load_image, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.pop_advertisement_content, "method 'gotoDetail'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.gotoDetail(clickedView);
        }
      });
  }

  public static void reset(im.xingzhe.activity.popup.PopAdvertisementActivity target) {
    // Only the field references are cleared; the click listeners stay attached to the views.
    target.cancelBtn = null;
    target.advertisementImage = null;
    target.progressBar = null;
  }
}
