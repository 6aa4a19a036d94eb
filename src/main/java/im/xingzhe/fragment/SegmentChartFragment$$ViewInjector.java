/*
 * Binds the progress indicator and the four chart views of SegmentChartFragment from an inflated
 * layout into its package-visible fields, and clears them again. inject looks up each view by id
 * through the ButterKnife finder, passing the field name for the error raised when a required id
 * is missing; reset sets the same five fields back to null.
 */
package im.xingzhe.fragment;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class SegmentChartFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.fragment.SegmentChartFragment target, Object source) {
    target.progressView = (im.xingzhe.view.CircularProgress) finder.findRequiredView(source, R.id.progressView, "field 'progressView'");
    target.speedAltitudeView = (im.xingzhe.chart.line.SpeedAltitudeChartView) finder.findRequiredView(source, R.id.speedAltitudeView, "field 'speedAltitudeView'");
    target.paceChartView = (im.xingzhe.view.PaceChatView) finder.findRequiredView(source, R.id.paceChartView, "field 'paceChartView'");
    target.heartrateChartView = (im.xingzhe.chart.line.HeartRateChartView) finder.findRequiredView(source, R.id.heartrateChartView, "field 'heartrateChartView'");
    target.cadenceChartView = (im.xingzhe.chart.line.CadenceChartView) finder.findRequiredView(source, R.id.cadenceChartView, "field 'cadenceChartView'");
  }

  public static void reset(im.xingzhe.fragment.SegmentChartFragment target) {
    target.progressView = null;
    target.speedAltitudeView = null;
    target.paceChartView = null;
    target.heartrateChartView = null;
    target.cadenceChartView = null;
  }
}
