/*
 * Fills the compare screen's view fields from a layout and empties them again. inject looks up the
 * view for each of the fifteen fields by resource id in source, through the Butter Knife finder,
 * and casts it to the field's declared type. reset sets the same fifteen fields back to null, so
 * the activity drops its view references. The fields hold nothing until inject has run, so the
 * layout must be in place first.
 */
package im.xingzhe.activity.segment;

import butterknife.ButterKnife;

import im.xingzhe.R;

/**
 * Generated class from Butter Knife. Do not modify!
 */
public class SegmentCompareActivity$$ViewInjector {
  /**
   * Every lookup goes through findRequiredView, so a view missing from the source stops injection
   * with an error naming the field from the quoted description. A view of the wrong class fails at
   * the cast instead. ButterKnife.inject(this) in the activity's onCreate reaches this method
   * right after setContentView.
   */
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.segment.SegmentCompareActivity target, Object source) {
    target.seekBar = (android.widget.SeekBar) finder.findRequiredView(source, R.id.compare_progress, "field 'seekBar'");
    target.autoPlay = (android.widget.ImageView) finder.findRequiredView(source, R.id.compare_auto_play, "field 'autoPlay'");
    target.currentTimeView = (android.widget.TextView) finder.findRequiredView(source, R.id.compare_current_time, "field 'currentTimeView'");
    target.totalTimeView = (android.widget.TextView) finder.findRequiredView(source, R.id.compare_total_time, "field 'totalTimeView'");
    target.mapContainer = (android.widget.FrameLayout) finder.findRequiredView(source, R.id.map_container, "field 'mapContainer'");
    target.mapChangeBtn = (android.widget.ImageButton) finder.findRequiredView(source, R.id.mapChangeBtn, "field 'mapChangeBtn'");
    target.zoomIn = (android.widget.ImageButton) finder.findRequiredView(source, R.id.zoomIn, "field 'zoomIn'");
    target.zoomOut = (android.widget.ImageButton) finder.findRequiredView(source, R.id.zoomOut, "field 'zoomOut'");
    target.sectionInfo = (android.widget.TextView) finder.findRequiredView(source, R.id.section_type_more_info, "field 'sectionInfo'");
    target.lineChart = (com.github.mikephil.charting.charts.LineChart) finder.findRequiredView(source, R.id.compareChart, "field 'lineChart'");
    target.chartIndicator0 = (android.view.ViewGroup) finder.findRequiredView(source, R.id.chart_indicator_0, "field 'chartIndicator0'");
    target.chartIndicator1 = (android.view.ViewGroup) finder.findRequiredView(source, R.id.chart_indicator_1, "field 'chartIndicator1'");
    target.chartIndicator2 = (android.view.ViewGroup) finder.findRequiredView(source, R.id.chart_indicator_2, "field 'chartIndicator2'");
    target.chartIndicator3 = (android.view.ViewGroup) finder.findRequiredView(source, R.id.chart_indicator_3, "field 'chartIndicator3'");
    target.chartIndicator4 = (android.view.ViewGroup) finder.findRequiredView(source, R.id.chart_indicator_4, "field 'chartIndicator4'");
  }

  /**
   * Clears exactly the fields that inject sets, in the same order. After this call, any code that
   * touches them meets null.
   */
  public static void reset(im.xingzhe.activity.segment.SegmentCompareActivity target) {
    target.seekBar = null;
    target.autoPlay = null;
    target.currentTimeView = null;
    target.totalTimeView = null;
    target.mapContainer = null;
    target.mapChangeBtn = null;
    target.zoomIn = null;
    target.zoomOut = null;
    target.sectionInfo = null;
    target.lineChart = null;
    target.chartIndicator0 = null;
    target.chartIndicator1 = null;
    target.chartIndicator2 = null;
    target.chartIndicator3 = null;
    target.chartIndicator4 = null;
  }
}
