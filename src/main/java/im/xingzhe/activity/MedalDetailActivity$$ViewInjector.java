/*
 * Binds the pager and the two dot views of the medal detail layout onto MedalDetailActivity's
 * fields. Each lookup is required, so inject must run after the content view is set and fails when
 * an id is absent.
 */
package im.xingzhe.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import im.xingzhe.R;

// Generated code from Butter Knife. Do not modify!
public class MedalDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MedalDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.dotView1, "field 'dotView1'");
    target.dotView1 = view;
    view = finder.findRequiredView(source, R.id.dotView2, "field 'dotView2'");
    target.dotView2 = view;
  }

  /**
   * Sets every bound field back to null so the views can be released.
   */
  public static void reset(MedalDetailActivity target) {
    target.viewPager = null;
    target.dotView1 = null;
    target.dotView2 = null;
  }
}
