/*
 * Finds the required member list view by id and casts it into the activity's listView field; reset
 * sets that field back to null.
 */
package im.xingzhe.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class EventUserListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.EventUserListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (ListView) view;
  }

  public static void reset(im.xingzhe.activity.EventUserListActivity target) {
    target.listView = null;
  }
}
