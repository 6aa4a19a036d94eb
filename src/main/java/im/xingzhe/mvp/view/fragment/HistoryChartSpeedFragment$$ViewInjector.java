/*
 * Binds the speed fragment's three chart views to its fields by id and clears them again. inject
 * throws an exception naming the field when an id is missing from source, and a cast fails if the
 * widget type differs. reset nulls the same three fields, so it belongs after inject once the
 * views are discarded.
 */
package im.xingzhe.mvp.view.fragment;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.chart.line.SpeedAltitudeChartView;
import im.xingzhe.view.PaceChatView;
import im.xingzhe.view.RoadTypeSectionView;

public class HistoryChartSpeedFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final HistoryChartSpeedFragment target, Object source) {
    target.speedAltitudeView = (SpeedAltitudeChartView) finder.findRequiredView(source, R.id.speedAltitudeView, "field 'speedAltitudeView'");
    target.paceChartView = (PaceChatView) finder.findRequiredView(source, R.id.paceChartView, "field 'paceChartView'");
    target.roadTypeSectionView = (RoadTypeSectionView) finder.findRequiredView(source, R.id.roadTypeSectionView, "field 'roadTypeSectionView'");
  }

  public static void reset(HistoryChartSpeedFragment target) {
    target.speedAltitudeView = null;
    target.paceChartView = null;
    target.roadTypeSectionView = null;
  }
}
