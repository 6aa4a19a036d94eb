/*
 * Binds the guide screen's single image view to its field and routes taps on that same view to
 * onImageClick, ignoring rapid repeat taps; reset clears only the field.
 */
package im.xingzhe.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

public class GuideActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.GuideActivity target, Object source) {
    View view;
    // One lookup serves both the field and the click handler, as the description string states.
    view = finder.findRequiredView(source, R.id.imageView, "field 'imageView' and method 'onImageClick'");
    target.imageView = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onImageClick();
        }
      });
  }

  public static void reset(im.xingzhe.activity.GuideActivity target) {
    target.imageView = null;
  }
}
