/*
 * Wires the views and click handler declared on HistoryChartCadenceFragment. inject finds each
 * required view in source and assigns it to the matching field; reset sets those fields back to
 * null.
 */
package im.xingzhe.mvp.view.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

public class HistoryChartCadenceFragment$$ViewInjector {
  /**
   * findRequiredView fails when the id is missing from source, and the quoted text names the field
   * or method the view was meant for.
   */
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.mvp.view.fragment.HistoryChartCadenceFragment target, Object source) {
    target.cadenceChartView = (im.xingzhe.chart.line.CadenceChartView) finder.findRequiredView(source, R.id.cadenceChartView, "field 'cadenceChartView'");
    target.cadenceIntervalView = (im.xingzhe.view.CadenceIntervalView) finder.findRequiredView(source, R.id.cadenceIntervalView, "field 'cadenceIntervalView'");
    target.mLlNoneView = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.ll_none_view, "field 'mLlNoneView'");
    target.mTvNoneChart1 = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_none_chart1, "field 'mTvNoneChart1'");
    target.mTvNoneChart2 = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_none_chart2, "field 'mTvNoneChart2'");
    target.mTvNoneChart3 = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_none_chart3, "field 'mTvNoneChart3'");
    target.mIvNoneChart = (android.widget.ImageView) finder.findRequiredView(source, R.id.iv_none_chart, "field 'mIvNoneChart'");
    View view;
    view = finder.findRequiredView(source, R.id.btn_none_chart, "method 'onClick'");
    // A tap on the empty-state button is forwarded to target.onClick through doClick; the clicked
    // view itself is not passed on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick();
      }
    });
  }

  /**
   * Clears only the seven view fields; the listener set in inject stays on the button.
   */
  public static void reset(im.xingzhe.mvp.view.fragment.HistoryChartCadenceFragment target) {
    target.cadenceChartView = null;
    target.cadenceIntervalView = null;
    target.mLlNoneView = null;
    target.mTvNoneChart1 = null;
    target.mTvNoneChart2 = null;
    target.mTvNoneChart3 = null;
    target.mIvNoneChart = null;
  }
}
