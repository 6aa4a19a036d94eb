/*
 * Binds the team location screen's six view fields to their layout views and clears them again.
 * inject finds each view by id through the ButterKnife finder, which reports the named field when
 * a required view is missing, and casts it to the field's type; reset sets the same fields back to
 * null.
 */
package im.xingzhe.activity.map;

import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.view.SportMapUserInfoView;

public class TeamLocationActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final TeamLocationActivity target, Object source) {
    target.mapContainer = (FrameLayout) finder.findRequiredView(source, R.id.map_container, "field 'mapContainer'");
    target.mapChangeBtn = (ImageButton) finder.findRequiredView(source, R.id.mapChangeBtn, "field 'mapChangeBtn'");
    target.zoomIn = (ImageButton) finder.findRequiredView(source, R.id.zoomIn, "field 'zoomIn'");
    target.zoomOut = (ImageButton) finder.findRequiredView(source, R.id.zoomOut, "field 'zoomOut'");
    target.locationBtn = (ImageButton) finder.findRequiredView(source, R.id.locationBtn, "field 'locationBtn'");
    target.mapUserInfoView = (SportMapUserInfoView) finder.findRequiredView(source, R.id.sport_map_user_info, "field 'mapUserInfoView'");
  }

  public static void reset(TeamLocationActivity target) {
    target.mapContainer = null;
    target.mapChangeBtn = null;
    target.zoomIn = null;
    target.zoomOut = null;
    target.locationBtn = null;
    target.mapUserInfoView = null;
  }
}
