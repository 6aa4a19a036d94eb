package im.xingzhe.fragment;

import android.widget.ImageView;

import butterknife.ButterKnife;

import im.xingzhe.R;

/**
 * Finds and injects the view fields of the target from the source.
 */
public class EmptyMapFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, EmptyMapFragment target, Object source) {
    // findRequiredView fails if ivEmpty is missing from the inflated layout.
    target.ivEmpty = (ImageView) finder.findRequiredView(source, R.id.ivEmpty, "field 'ivEmpty'");
  }

  public static void reset(EmptyMapFragment target) {
    target.ivEmpty = null;
  }
}
