/*
 * Binds the views of the XossGMemoryActivity layout to its fields and wires up click handling.
 * inject looks up each view by resource id through the ButterKnife finder and casts it to the
 * field's type. The select-all, select-synced and delete views also get a debouncing click
 * listener that forwards to target.onViewClicked, which tells them apart by view id. reset clears
 * the same seven fields so the activity no longer references the views.
 */
package im.xingzhe.activity.bluetooth;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

public class XossGMemoryActivity$$ViewInjector {
  /**
   * Each findRequiredView call fails with an exception that uses the given description when the
   * source has no view with that id, so a layout missing any of these ids stops injection.
   */
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.bluetooth.XossGMemoryActivity target, Object source) {
    target.mTvXossGMemory = (TextView) finder.findRequiredView(source, R.id.tv_xoss_g_memory, "field 'mTvXossGMemory'");
    target.mPbMemory = (ProgressBar) finder.findRequiredView(source, R.id.pb_memory, "field 'mPbMemory'");
    target.mRvWorkouts = (RecyclerView) finder.findRequiredView(source, R.id.rv_workouts, "field 'mRvWorkouts'");
    // Reused for the three clickable views, each of which needs both the field assignment and a
    // listener.
    View view;
    view = finder.findRequiredView(source, R.id.tv_select_all, "field 'mTvSelectAll' and method 'onViewClicked'");
    target.mTvSelectAll = (TextView) view;
    // The debouncing listener drops further clicks until the main thread has handled the current
    // one, so a fast double tap on delete reaches onViewClicked once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View clickedView
        ) {
          target.onViewClicked(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_select_synced, "field 'mTvSelectSynced' and method 'onViewClicked'");
    target.mTvSelectSynced = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View clickedView
        ) {
          target.onViewClicked(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_delete, "field 'mBtnDelete' and method 'onViewClicked'");
    target.mBtnDelete = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View clickedView
        ) {
          target.onViewClicked(clickedView);
        }
      });
    target.mLlDelete = (LinearLayout) finder.findRequiredView(source, R.id.ll_delete, "field 'mLlDelete'");
  }

  /**
   * After this the fields are null, so the activity must not touch them until inject runs again.
   */
  public static void reset(im.xingzhe.activity.bluetooth.XossGMemoryActivity target) {
    target.mTvXossGMemory = null;
    target.mPbMemory = null;
    target.mRvWorkouts = null;
    target.mTvSelectAll = null;
    target.mTvSelectSynced = null;
    target.mBtnDelete = null;
    target.mLlDelete = null;
  }
}
