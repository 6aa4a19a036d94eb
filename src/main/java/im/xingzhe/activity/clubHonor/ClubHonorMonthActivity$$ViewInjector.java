/*
 * Looks up every view field the monthly honor screen needs, casts each to its declared type, and
 * binds the history entry's click to the activity's historyBtn. findRequiredView fails when an id
 * is absent from the inflated layout. reset nulls all eight view fields but does not remove the
 * click listener set on the history view.
 */
package im.xingzhe.activity.clubHonor;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

public class ClubHonorMonthActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.clubHonor.ClubHonorMonthActivity target, Object source) {
    // Each section uses two layouts. clubHonorMonthTask and clubHonorMonthHot receive the
    // generated rows, while the ...Layout containers are the ones the activity makes visible when
    // data exists.
    target.clubCupView = (android.widget.TextView) finder.findRequiredView(source, R.id.clubCupView, "field 'clubCupView'");
    target.clubMonthTaskLayout = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.clubHonorMonthTask, "field 'clubMonthTaskLayout'");
    target.clubHonorMonthTaskLayout = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.clubHonorMonthTaskLayout, "field 'clubHonorMonthTaskLayout'");
    target.clubMonthHotLayout = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.clubHonorMonthHot, "field 'clubMonthHotLayout'");
    target.clubHonorMonthHotLayout = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.clubHonorMonthHotLayout, "field 'clubHonorMonthHotLayout'");
    target.refreshView = (in.srain.cube.views.ptr.PtrFrameLayout) finder.findRequiredView(source, R.id.refreshView, "field 'refreshView'");
    target.scrollView = (android.widget.ScrollView) finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.monthTitle = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_honor_month_title, "field 'monthTitle'");
    View view;
    // The click goes through DebouncingOnClickListener, which suppresses clicks that arrive in
    // rapid succession, so a quick double tap does not open the history screen twice.
    view = finder.findRequiredView(source, R.id.clubHonorHistoryView, "method 'historyBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.historyBtn();
        }
      });
  }

  public static void reset(im.xingzhe.activity.clubHonor.ClubHonorMonthActivity target) {
    target.clubCupView = null;
    target.clubMonthTaskLayout = null;
    target.clubHonorMonthTaskLayout = null;
    target.clubMonthHotLayout = null;
    target.clubHonorMonthHotLayout = null;
    target.refreshView = null;
    target.scrollView = null;
    target.monthTitle = null;
  }
}
