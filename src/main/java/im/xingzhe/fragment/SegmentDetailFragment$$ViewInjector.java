/*
 * Binds the twenty-five text and layout views of the segment detail screen from an inflated layout
 * into SegmentDetailFragment's package-visible fields, and clears them again. inject looks each
 * one up by resource id through the ButterKnife finder and casts it to TextView or LinearLayout;
 * reset nulls the same fields so the fragment drops its references to them.
 */
package im.xingzhe.fragment;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class SegmentDetailFragment$$ViewInjector {
  /**
   * Each lookup passes the field name for the error findRequiredView raises when an id is absent,
   * so a layout missing any of these ids fails here rather than later; a view of another class
   * fails at the cast.
   */
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.fragment.SegmentDetailFragment target, Object source) {
    target.typeView = (android.widget.TextView) finder.findRequiredView(source, R.id.typeView, "field 'typeView'");
    target.totalTimeView = (android.widget.TextView) finder.findRequiredView(source, R.id.totalTimeView, "field 'totalTimeView'");
    target.distanceView = (android.widget.TextView) finder.findRequiredView(source, R.id.distanceView, "field 'distanceView'");
    target.speedLayout = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.speedLayout, "field 'speedLayout'");
    target.totalAvgSpeedView = (android.widget.TextView) finder.findRequiredView(source, R.id.totalAvgSpeedView, "field 'totalAvgSpeedView'");
    target.maxSpeedView = (android.widget.TextView) finder.findRequiredView(source, R.id.maxSpeedView, "field 'maxSpeedView'");
    target.altitudeLayout = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.altitudeLayout, "field 'altitudeLayout'");
    target.elevationGainView = (android.widget.TextView) finder.findRequiredView(source, R.id.elevationGainView, "field 'elevationGainView'");
    target.elevationGossView = (android.widget.TextView) finder.findRequiredView(source, R.id.elevationGossView, "field 'elevationGossView'");
    target.altitudeView = (android.widget.TextView) finder.findRequiredView(source, R.id.altitudeView, "field 'altitudeView'");
    target.gradeView = (android.widget.TextView) finder.findRequiredView(source, R.id.gradeView, "field 'gradeView'");
    // Some ids use underscores while the field names do not, e.g. R.id.heartrate_layout fills
    // heartrateLayout; the mapping follows each field's @InjectView id, not its name.
    target.heartrateLayout = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.heartrate_layout, "field 'heartrateLayout'");
    target.maxHeartrateView = (android.widget.TextView) finder.findRequiredView(source, R.id.maxHeartrateView, "field 'maxHeartrateView'");
    target.avgHeartrateView = (android.widget.TextView) finder.findRequiredView(source, R.id.avgHeartrateView, "field 'avgHeartrateView'");
    target.cadenceLayout = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.cadence_layout, "field 'cadenceLayout'");
    target.maxCadenceView = (android.widget.TextView) finder.findRequiredView(source, R.id.maxCadenceView, "field 'maxCadenceView'");
    target.avgCadenceView = (android.widget.TextView) finder.findRequiredView(source, R.id.avgCadenceView, "field 'avgCadenceView'");
    // The three cadence title fields use ids cadence_title, cadence_max_title and
    // cadence_avg_title, whose texts SegmentDetailFragment replaces for some sports.
    target.cadenceTitleView = (android.widget.TextView) finder.findRequiredView(source, R.id.cadence_title, "field 'cadenceTitleView'");
    target.maxCadenceTitleView = (android.widget.TextView) finder.findRequiredView(source, R.id.cadence_max_title, "field 'maxCadenceTitleView'");
    target.avgCadenceTitleView = (android.widget.TextView) finder.findRequiredView(source, R.id.cadence_avg_title, "field 'avgCadenceTitleView'");
    target.powerLayout = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.power_layout, "field 'powerLayout'");
    target.maxPowerView = (android.widget.TextView) finder.findRequiredView(source, R.id.maxPowerView, "field 'maxPowerView'");
    target.avgPowerView = (android.widget.TextView) finder.findRequiredView(source, R.id.avgPowerView, "field 'avgPowerView'");
    target.descriptionLayout = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.descriptionLayout, "field 'descriptionLayout'");
    target.descriptionView = (android.widget.TextView) finder.findRequiredView(source, R.id.descriptionView, "field 'descriptionView'");
  }

  /**
   * Sets every field inject assigned back to null; a field added to inject has to be cleared here
   * as well, or the fragment keeps a reference to that view.
   */
  public static void reset(im.xingzhe.fragment.SegmentDetailFragment target) {
    target.typeView = null;
    target.totalTimeView = null;
    target.distanceView = null;
    target.speedLayout = null;
    target.totalAvgSpeedView = null;
    target.maxSpeedView = null;
    target.altitudeLayout = null;
    target.elevationGainView = null;
    target.elevationGossView = null;
    target.altitudeView = null;
    target.gradeView = null;
    target.heartrateLayout = null;
    target.maxHeartrateView = null;
    target.avgHeartrateView = null;
    target.cadenceLayout = null;
    target.maxCadenceView = null;
    target.avgCadenceView = null;
    target.cadenceTitleView = null;
    target.maxCadenceTitleView = null;
    target.avgCadenceTitleView = null;
    target.powerLayout = null;
    target.maxPowerView = null;
    target.avgPowerView = null;
    target.descriptionLayout = null;
    target.descriptionView = null;
  }
}
