/*
 * Binds the activity's listView field to the view found under id listView in source, and reset
 * sets it back to null; the finder fails if no such view exists.
 */
package im.xingzhe.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import im.xingzhe.R;

// Generated code from Butter Knife. Do not modify!
public class UserProfileActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.UserProfileActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (ListView) view;
  }

  public static void reset(im.xingzhe.activity.UserProfileActivity target) {
    target.listView = null;
  }
}
