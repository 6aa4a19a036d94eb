/*
 * Looks up the seven views of a user-ranking row in source and assigns them to the holder; reset
 * nulls the same seven fields. Each lookup fails if its id is missing, and the message names the
 * field. Each cast fails if the layout has another widget type under that id.
 */
package im.xingzhe.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.view.FontTextView;
import im.xingzhe.view.UserAvatarView;

// Generated code from Butter Knife. Do not modify!
public class RankListDetailAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.adapter.RankListDetailAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.nameView = (TextView) view;
    view = finder.findRequiredView(source, R.id.rankingView, "field 'rankingView'");
    target.rankingView = (TextView) view;
    view = finder.findRequiredView(source, R.id.hotView, "field 'hotView'");
    target.hotView = (FontTextView) view;
    view = finder.findRequiredView(source, R.id.mainTeam, "field 'mainTeam'");
    target.mainTeam = (TextView) view;
    view = finder.findRequiredView(source, R.id.cityName, "field 'cityName'");
    target.cityName = (TextView) view;
    view = finder.findRequiredView(source, R.id.photoView, "field 'photoView'");
    target.photoView = (UserAvatarView) view;
    // Here the id and field names differ: medal_container_layout fills medalContainer, and the
    // error message names the field.
    view = finder.findRequiredView(source, R.id.medal_container_layout, "field 'medalContainer'");
    target.medalContainer = (LinearLayout) view;
  }

  public static void reset(im.xingzhe.adapter.RankListDetailAdapter.ViewHolder target) {
    target.nameView = null;
    target.rankingView = null;
    target.hotView = null;
    target.mainTeam = null;
    target.cityName = null;
    target.photoView = null;
    target.medalContainer = null;
  }
}
