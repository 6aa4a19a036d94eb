/*
 * Binds the single title view of a tab row into TabViewHolder, requiring that id to exist; reset
 * nulls it again.
 */
package im.xingzhe.adapter;

import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class EventAndClubListAdapter$TabViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EventAndClubListAdapter.TabViewHolder target, Object source) {
    target.titleView = (TextView) finder.findRequiredView(source, R.id.title_view, "field 'titleView'");
  }

  public static void reset(EventAndClubListAdapter.TabViewHolder target) {
    target.titleView = null;
  }
}
