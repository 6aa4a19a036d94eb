/*
 * Binds the toolbar view onto MemberListActivity's mToolBar field during inject, and sets that
 * field back to null in reset.
 */
package im.xingzhe.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import im.xingzhe.R;

// Generated code from Butter Knife. Do not modify!
public class MemberListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MemberListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolBar'");
    target.mToolBar = (Toolbar) view;
  }

  public static void reset(MemberListActivity target) {
    target.mToolBar = null;
  }
}
