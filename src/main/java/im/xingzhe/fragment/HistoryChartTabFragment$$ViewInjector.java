/*
 * Binds the container, bottom navigation bar and share layout of HistoryChartTabFragment by id.
 * Its reset method nulls them again when the fragment calls ButterKnife.reset from onDestroyView.
 */
package im.xingzhe.fragment;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.mvp.view.widget.BottomNavigationBar;

public class HistoryChartTabFragment$$ViewInjector {
  /**
   * All three lookups are required, so a layout missing any of these ids fails here.
   */
  public static void inject(ButterKnife.Finder finder, final HistoryChartTabFragment target, Object source) {
    target.main_container = (FrameLayout) finder.findRequiredView(source, R.id.main_container, "field 'main_container'");
    target.mBnbTab = (BottomNavigationBar) finder.findRequiredView(source, R.id.bnb_tab, "field 'mBnbTab'");
    target.mLlShareView = (LinearLayout) finder.findRequiredView(source, R.id.ll_share_view, "field 'mLlShareView'");
  }

  public static void reset(HistoryChartTabFragment target) {
    target.main_container = null;
    target.mBnbTab = null;
    target.mLlShareView = null;
  }
}
