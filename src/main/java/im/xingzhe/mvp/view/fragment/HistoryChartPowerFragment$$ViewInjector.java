/*
 * Binds the power chart fragment's layout views to its fields, wires three click handlers and can
 * clear those fields again. inject looks up each view by id in source through the ButterKnife
 * finder, casts it to the field's widget type and stores it on target. Three of the lookups also
 * get a debouncing listener that forwards to a method on target. reset sets every field that
 * inject assigned back to null, so it belongs after inject once the view hierarchy is discarded;
 * the listeners stay attached to the views themselves.
 */
package im.xingzhe.mvp.view.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;
import im.xingzhe.chart.line.PowerChartView;
import im.xingzhe.view.PowerIntervalView;

public class HistoryChartPowerFragment$$ViewInjector {
  /**
   * Each findRequiredView call throws an exception naming the quoted field or method when the id
   * is absent from source. A layout missing any of these ids therefore stops injection at that
   * point, and the fields after it stay unset. The casts also fail if the layout uses a different
   * widget class for an id.
   */
  public static void inject(ButterKnife.Finder finder, final HistoryChartPowerFragment target, Object source) {
    target.powerChartView = (PowerChartView) finder.findRequiredView(source, R.id.powerChartView, "field 'powerChartView'");
    target.powerIntervalView = (PowerIntervalView) finder.findRequiredView(source, R.id.powerIntervalView, "field 'powerIntervalView'");
    target.mLlNoneView = (LinearLayout) finder.findRequiredView(source, R.id.ll_none_view, "field 'mLlNoneView'");
    target.mTvNoneChart1 = (TextView) finder.findRequiredView(source, R.id.tv_none_chart1, "field 'mTvNoneChart1'");
    target.mTvNoneChart2 = (TextView) finder.findRequiredView(source, R.id.tv_none_chart2, "field 'mTvNoneChart2'");
    target.mTvNoneChart3 = (TextView) finder.findRequiredView(source, R.id.tv_none_chart3, "field 'mTvNoneChart3'");
    target.mIvNoneChart = (ImageView) finder.findRequiredView(source, R.id.iv_none_chart, "field 'mIvNoneChart'");
    target.mLlNpIf = (LinearLayout) finder.findRequiredView(source, R.id.ll_np_if, "field 'mLlNpIf'");
    // This one view is both the mLlXOSS field and the click target for onNpIfTssClick, which is
    // why it is held in a local and the error text names both.
    View view = finder.findRequiredView(source, R.id.ll_xoss, "field 'mLlXOSS' and method 'onNpIfTssClick'");
    target.mLlXOSS = (LinearLayout) view;
    // ButterKnife's debouncing listener ignores repeat clicks that arrive in quick succession, so
    // a fast double tap reaches the handler once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          // The call goes through target, the final parameter captured by the anonymous listener,
          // so the click reaches whichever fragment was injected.
          target.onNpIfTssClick();
        }
      });
    target.mTvNpTitle = (TextView) finder.findRequiredView(source, R.id.tv_np_title, "field 'mTvNpTitle'");
    target.mTvTitleNpR = (TextView) finder.findRequiredView(source, R.id.tv_title_np_r, "field 'mTvTitleNpR'");
    target.mTvIfTitle = (TextView) finder.findRequiredView(source, R.id.tv_if_title, "field 'mTvIfTitle'");
    target.mTvTitleIfR = (TextView) finder.findRequiredView(source, R.id.tv_title_if_r, "field 'mTvTitleIfR'");
    target.mTvIfR = (TextView) finder.findRequiredView(source, R.id.tv_if_r, "field 'mTvIfR'");
    target.mTvNpR = (TextView) finder.findRequiredView(source, R.id.tv_np_r, "field 'mTvNpR'");
    target.mFtvStandardizationPower = (TextView) finder.findRequiredView(source, R.id.ftv_standardization_power, "field 'mFtvStandardizationPower'");
    target.mTvStandardizationPower = (TextView) finder.findRequiredView(source, R.id.tv_standardization_power, "field 'mTvStandardizationPower'");
    target.mFtvIntensityFactor = (TextView) finder.findRequiredView(source, R.id.ftv_intensity_factor, "field 'mFtvIntensityFactor'");
    target.mTvIntensityFactor = (TextView) finder.findRequiredView(source, R.id.tv_intensity_factor, "field 'mTvIntensityFactor'");
    target.mIvPowerBrand = (ImageView) finder.findRequiredView(source, R.id.iv_power_brand, "field 'mIvPowerBrand'");
    target.mIvBrandNotice = (ImageView) finder.findRequiredView(source, R.id.iv_brand_notice, "field 'mIvBrandNotice'");
    target.mLlTss = (LinearLayout) finder.findRequiredView(source, R.id.ll_tss, "field 'mLlTss'");
    target.mRlTss = (RelativeLayout) finder.findRequiredView(source, R.id.rl_tss, "field 'mRlTss'");
    target.mIvPowerTss = (ImageView) finder.findRequiredView(source, R.id.iv_power_tss, "field 'mIvPowerTss'");
    target.mFlPowerTss = (FrameLayout) finder.findRequiredView(source, R.id.fl_power_tss, "field 'mFlPowerTss'");
    target.mTvPowerTssScore = (TextView) finder.findRequiredView(source, R.id.tv_power_tss_score, "field 'mTvPowerTssScore'");
    target.mTvPowerTssTired = (TextView) finder.findRequiredView(source, R.id.tv_power_tss_tired, "field 'mTvPowerTssTired'");
    target.mTvPowerTssTitle = (TextView) finder.findRequiredView(source, R.id.tv_power_tss_title, "field 'mTvPowerTssTitle'");
    target.mTvPowerTssContent = (TextView) finder.findRequiredView(source, R.id.tv_power_tss_content, "field 'mTvPowerTssContent'");
    target.mTvNotice = (TextView) finder.findRequiredView(source, R.id.tv_notice, "field 'mTvNotice'");
    // The none-chart button and the tired-notice row are only click targets and get no field; the
    // same local is reused for each lookup.
    view = finder.findRequiredView(source, R.id.btn_none_chart, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick();
        }
      });
    view = finder.findRequiredView(source, R.id.rl_power_tss_tired, "method 'onTssNoticeClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onTssNoticeClick();
        }
      });
  }

  /**
   * Clears exactly the fields inject assigned, in the same order, so the fragment stops holding
   * views after its layout is gone. Any later read of these fields sees null.
   */
  public static void reset(HistoryChartPowerFragment target) {
    target.powerChartView = null;
    target.powerIntervalView = null;
    target.mLlNoneView = null;
    target.mTvNoneChart1 = null;
    target.mTvNoneChart2 = null;
    target.mTvNoneChart3 = null;
    target.mIvNoneChart = null;
    target.mLlNpIf = null;
    target.mLlXOSS = null;
    target.mTvNpTitle = null;
    target.mTvTitleNpR = null;
    target.mTvIfTitle = null;
    target.mTvTitleIfR = null;
    target.mTvIfR = null;
    target.mTvNpR = null;
    target.mFtvStandardizationPower = null;
    target.mTvStandardizationPower = null;
    target.mFtvIntensityFactor = null;
    target.mTvIntensityFactor = null;
    target.mIvPowerBrand = null;
    target.mIvBrandNotice = null;
    target.mLlTss = null;
    target.mRlTss = null;
    target.mIvPowerTss = null;
    target.mFlPowerTss = null;
    target.mTvPowerTssScore = null;
    target.mTvPowerTssTired = null;
    target.mTvPowerTssTitle = null;
    target.mTvPowerTssContent = null;
    target.mTvNotice = null;
  }
}
