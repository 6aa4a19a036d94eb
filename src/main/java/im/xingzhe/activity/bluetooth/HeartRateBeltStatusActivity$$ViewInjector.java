/*
 * Binds the views of HeartRateBeltStatusActivity through a ButterKnife finder and clears them
 * again. inject looks up each required view by id and casts it into the matching target field. For
 * the warn row, the section row and the unbind button, it also installs a listener that forwards
 * clicks to target.onClick. reset sets every bound field back to null. The description string
 * passed to findRequiredView names the field and method, and ButterKnife uses it in the error it
 * raises when a view is missing.
 */
package im.xingzhe.activity.bluetooth;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

public class HeartRateBeltStatusActivity$$ViewInjector {
  /**
   * source is the object the finder searches, and the local view holds each clickable view so that
   * one lookup both fills the field and receives the listener.
   */
  public static void inject(final ButterKnife.Finder finder, final im.xingzhe.activity.bluetooth.HeartRateBeltStatusActivity target, Object source) {
    View view;
    target.mTvName = (TextView) finder.findRequiredView(source, R.id.tv_name, "field 'mTvName'");
    target.mFtvHeartRate = (TextView) finder.findRequiredView(source, R.id.ftv_heart_rate, "field 'mFtvHeartRate'");
    target.mFtvBattery = (TextView) finder.findRequiredView(source, R.id.ftv_battery, "field 'mFtvBattery'");
    target.mTvWarnHeartRate = (TextView) finder.findRequiredView(source, R.id.tv_warn_heart_rate, "field 'mTvWarnHeartRate'");
    view = finder.findRequiredView(source, R.id.rl_warn_heart_rate, "field 'mRlWarnHeartRate' and method 'onClick'");
    target.mRlWarnHeartRate = (RelativeLayout) view;
    // ButterKnife's debouncing listener ignores further clicks on any of these views until the
    // main thread has handled the current one, so a double tap calls onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_heart_rate_section, "field 'mRlHeartRateSection' and method 'onClick'");
    target.mRlHeartRateSection = (RelativeLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    target.mRlStatusHeartRate = (RelativeLayout) finder.findRequiredView(source, R.id.rl_status_heart_rate, "field 'mRlStatusHeartRate'");
    view = finder.findRequiredView(source, R.id.btn_unbind, "field 'mBtnUnbind' and method 'onClick'");
    target.mBtnUnbind = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // No listener is set on the switch here; the activity attaches its click and checked-change
    // listeners in onCreate.
    target.warningSwitch = (Switch) finder.findRequiredView(source, R.id.warningSwitch, "field 'warningSwitch'");
    // Stored as a plain View with no cast, because the field's type is View.
    target.mViewLineWarn = finder.findRequiredView(source, R.id.view_line_warn, "field 'mViewLineWarn'");
  }

  /**
   * Nulls all ten fields set by inject; the click listeners stay attached to the views.
   */
  public static void reset(im.xingzhe.activity.bluetooth.HeartRateBeltStatusActivity target) {
    target.mTvName = null;
    target.mFtvHeartRate = null;
    target.mFtvBattery = null;
    target.mTvWarnHeartRate = null;
    target.mRlWarnHeartRate = null;
    target.mRlHeartRateSection = null;
    target.mRlStatusHeartRate = null;
    target.mBtnUnbind = null;
    target.warningSwitch = null;
    target.mViewLineWarn = null;
  }
}
