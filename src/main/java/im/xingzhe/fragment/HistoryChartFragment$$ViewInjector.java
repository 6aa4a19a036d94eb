/*
 * Binds the nine chart and section views of HistoryChartFragment from a layout source by resource
 * id, and clears them again. inject looks each id up through the ButterKnife Finder and casts the
 * result to the field's type. reset sets every one of those fields back to null.
 */
package im.xingzhe.fragment;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.chart.line.CadenceChartView;
import im.xingzhe.chart.line.HeartRateChartView;
import im.xingzhe.chart.line.PowerChartView;
import im.xingzhe.chart.line.SpeedAltitudeChartView;
import im.xingzhe.view.CadenceSectionView;
import im.xingzhe.view.CircularProgress;
import im.xingzhe.view.HeartrateSectionView;
import im.xingzhe.view.PaceChatView;
import im.xingzhe.view.RoadTypeSectionView;

public class HistoryChartFragment$$ViewInjector {
  /**
   * Each lookup is required: the last argument names the field in the error ButterKnife raises
   * when source has no view with that id. A view of another type fails at the cast instead.
   */
  public static void inject(ButterKnife.Finder finder, final HistoryChartFragment target, Object source) {
    target.progressView = (CircularProgress) finder.findRequiredView(source, R.id.progressView, "field 'progressView'");
    target.speedAltitudeView = (SpeedAltitudeChartView) finder.findRequiredView(source, R.id.speedAltitudeView, "field 'speedAltitudeView'");
    target.roadTypeSectionView = (RoadTypeSectionView) finder.findRequiredView(source, R.id.roadTypeSectionView, "field 'roadTypeSectionView'");
    target.paceChartView = (PaceChatView) finder.findRequiredView(source, R.id.paceChartView, "field 'paceChartView'");
    target.heartrateChartView = (HeartRateChartView) finder.findRequiredView(source, R.id.heartrateChartView, "field 'heartrateChartView'");
    target.heartrateSectionView = (HeartrateSectionView) finder.findRequiredView(source, R.id.heartrateSectionView, "field 'heartrateSectionView'");
    target.cadenceChartView = (CadenceChartView) finder.findRequiredView(source, R.id.cadenceChartView, "field 'cadenceChartView'");
    target.cadenceSectionView = (CadenceSectionView) finder.findRequiredView(source, R.id.cadenceSectionView, "field 'cadenceSectionView'");
    target.powerChartView = (PowerChartView) finder.findRequiredView(source, R.id.powerChartView, "field 'powerChartView'");
  }

  /**
   * Nulls the same nine fields that inject fills, so the fragment stops holding references to the
   * destroyed view tree.
   */
  public static void reset(HistoryChartFragment target) {
    target.progressView = null;
    target.speedAltitudeView = null;
    target.roadTypeSectionView = null;
    target.paceChartView = null;
    target.heartrateChartView = null;
    target.heartrateSectionView = null;
    target.cadenceChartView = null;
    target.cadenceSectionView = null;
    target.powerChartView = null;
  }
}
