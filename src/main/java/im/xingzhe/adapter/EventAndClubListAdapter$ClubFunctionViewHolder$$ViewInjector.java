/*
 * Binds the create and join layouts of the club function row into ClubFunctionViewHolder by
 * required resource id, failing inject if either is missing; reset nulls both fields.
 */
package im.xingzhe.adapter;

import android.widget.LinearLayout;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class EventAndClubListAdapter$ClubFunctionViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EventAndClubListAdapter.ClubFunctionViewHolder target, Object source) {
    target.llClubCreate = (LinearLayout) finder.findRequiredView(source, R.id.llClubCreate, "field 'llClubCreate'");
    target.llClubJoin = (LinearLayout) finder.findRequiredView(source, R.id.llClubJoin, "field 'llClubJoin'");
  }

  public static void reset(EventAndClubListAdapter.ClubFunctionViewHolder target) {
    target.llClubCreate = null;
    target.llClubJoin = null;
  }
}
