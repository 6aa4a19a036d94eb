/*
 * Looks up the bar chart, title text and empty-state text of the chart page by id and stores them
 * in the holder's fields, and reset nulls the same three fields. The holder runs inject in its
 * constructor, before it configures the chart, and a missing id makes findRequiredView throw.
 */
package im.xingzhe.mvp.view.fragment;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.BarChart;

import im.xingzhe.R;

public class MineInfoPagerAdapter$MineChartHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MineInfoPagerAdapter.MineChartHolder target, Object source) {
    target.mChart = ((BarChart) finder.findRequiredView(source, R.id.mine_detail_hot_chart, "field 'mChart'"));
    target.mChartTitle = ((TextView) finder.findRequiredView(source, R.id.mine_detail_host_title, "field 'mChartTitle'"));
    target.mChartNone = ((TextView) finder.findRequiredView(source, R.id.mine_detail_host_none, "field 'mChartNone'"));
  }

  public static void reset(MineInfoPagerAdapter.MineChartHolder target) {
    target.mChart = null;
    target.mChartTitle = null;
    target.mChartNone = null;
  }
}
