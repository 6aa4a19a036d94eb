/*
 * Binds the ten view fields of an EventUserAdapter member-row holder to the views of an inflated
 * row, and clears them again. inject finds each id through the finder and casts it to the field's
 * type. reset nulls the same fields so the holder releases the row's views.
 */
package im.xingzhe.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.view.UserAvatarView;

public class EventUserAdapter$ViewHolder$$ViewInjector {
  /**
   * Each lookup is required: a missing id fails with the quoted field name, and a view of another
   * class fails on the cast. source is whatever the finder searches, here the row view handed to
   * ButterKnife.inject.
   */
  public static void inject(ButterKnife.Finder finder, final EventUserAdapter.ViewHolder target, Object source) {
    target.userAvatar = (UserAvatarView) finder.findRequiredView(source, R.id.user_avatar, "field 'userAvatar'");
    target.nameView = (TextView) finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.medalContainerLayout = (LinearLayout) finder.findRequiredView(source, R.id.medal_container_layout, "field 'medalContainerLayout'");
    target.captainView = (ImageView) finder.findRequiredView(source, R.id.captainView, "field 'captainView'");
    target.distanceIcon = (ImageView) finder.findRequiredView(source, R.id.distanceIcon, "field 'distanceIcon'");
    target.distanceView = (TextView) finder.findRequiredView(source, R.id.distanceView, "field 'distanceView'");
    target.scoreView = (TextView) finder.findRequiredView(source, R.id.scoreView, "field 'scoreView'");
    target.contactView = (TextView) finder.findRequiredView(source, R.id.contactView, "field 'contactView'");
    target.contactLayout = (LinearLayout) finder.findRequiredView(source, R.id.contactLayout, "field 'contactLayout'");
    target.rankingView = (TextView) finder.findRequiredView(source, R.id.rankingView, "field 'rankingView'");
  }

  /**
   * Mirrors inject field for field.
   */
  public static void reset(EventUserAdapter.ViewHolder target) {
    target.userAvatar = null;
    target.nameView = null;
    target.medalContainerLayout = null;
    target.captainView = null;
    target.distanceIcon = null;
    target.distanceView = null;
    target.scoreView = null;
    target.contactView = null;
    target.contactLayout = null;
    target.rankingView = null;
  }
}
