/*
 * Fills the eight view fields of a team-ranking row by looking up each id in source, and reset
 * sets the same eight back to null. A missing id makes the lookup fail with a message naming the
 * field. The casts to TextView or ImageView fail if the layout has another widget type under that
 * id.
 */
package im.xingzhe.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

// Generated code from Butter Knife. Do not modify!
public class RankTeamAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.adapter.RankTeamAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.nameView = (TextView) view;
    view = finder.findRequiredView(source, R.id.rankingView, "field 'rankingView'");
    target.rankingView = (TextView) view;
    view = finder.findRequiredView(source, R.id.distanceView, "field 'distanceView'");
    target.distanceView = (TextView) view;
    view = finder.findRequiredView(source, R.id.memberCountView, "field 'memberCountView'");
    target.memberCountView = (TextView) view;
    view = finder.findRequiredView(source, R.id.photoView, "field 'photoView'");
    target.photoView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.cityImage, "field 'cityImage'");
    target.cityImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.cityView, "field 'cityView'");
    target.cityView = (TextView) view;
    view = finder.findRequiredView(source, R.id.distanceIcon, "field 'distanceIcon'");
    target.distanceIcon = (ImageView) view;
  }

  /**
   * Clears every field inject set, so the holder no longer refers to the row's views.
   */
  public static void reset(im.xingzhe.adapter.RankTeamAdapter.ViewHolder target) {
    target.nameView = null;
    target.rankingView = null;
    target.distanceView = null;
    target.memberCountView = null;
    target.photoView = null;
    target.cityImage = null;
    target.cityView = null;
    target.distanceIcon = null;
  }
}
