/*
 * Binds the activity's verticalViewPager field to the required layout view, failing when that view
 * is absent, and clears the field on reset; ButterKnife.inject(this) in
 * LockScreenActivity.onCreate runs inject.
 */
package im.xingzhe.lockscreen;

import android.view.View;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.view.VerticalViewPager;

public class LockScreenActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.lockscreen.LockScreenActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.verticalViewPager, "field 'verticalViewPager'");
    target.verticalViewPager = (VerticalViewPager) view;
  }

  public static void reset(LockScreenActivity target) {
    target.verticalViewPager = null;
  }
}
