/*
 * Binds the XOSS G setup screen's three digit pickers, two status labels, two option rows and the
 * next button to XossGInitActivity fields. The two rows and the button all forward to the single
 * onViewClicked handler with the clicked view, which switches on its id. Every lookup is required,
 * so a missing id fails during inject; reset clears all eight fields.
 */
package im.xingzhe.activity.bluetooth;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;
import im.xingzhe.view.SprintDataFieldPicker;

public class XossGInitActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final XossGInitActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wheel_select1, "field 'mWheelSelect1'");
    target.mWheelSelect1 = (SprintDataFieldPicker) view;
    view = finder.findRequiredView(source, R.id.wheel_select2, "field 'mWheelSelect2'");
    target.mWheelSelect2 = (SprintDataFieldPicker) view;
    view = finder.findRequiredView(source, R.id.wheel_select3, "field 'mWheelSelect3'");
    target.mWheelSelect3 = (SprintDataFieldPicker) view;
    view = finder.findRequiredView(source, R.id.tv_light_mode_status, "field 'mTvLightModeStatus'");
    target.mTvLightModeStatus = (TextView) view;
    view = finder.findRequiredView(source, R.id.ll_light_mode, "field 'mLlLightMode' and method 'onViewClicked'");
    target.mLlLightMode = (LinearLayout) view;
    // The debouncing listener ignores a tap that arrives right after another, so a double tap does
    // not open two dialogs.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // p0 is passed through because the handler tells the three targets apart by view id.
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_sound_status, "field 'mTvSoundStatus'");
    target.mTvSoundStatus = (TextView) view;
    view = finder.findRequiredView(source, R.id.ll_sound, "field 'mLlSound' and method 'onViewClicked'");
    target.mLlSound = (LinearLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_next, "field 'mBtnNext' and method 'onViewClicked'");
    target.mBtnNext = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
  }

  /**
   * Only the field references are cleared; the click listeners set in inject stay on the views.
   */
  public static void reset(XossGInitActivity target) {
    target.mWheelSelect1 = null;
    target.mWheelSelect2 = null;
    target.mWheelSelect3 = null;
    target.mTvLightModeStatus = null;
    target.mLlLightMode = null;
    target.mTvSoundStatus = null;
    target.mLlSound = null;
    target.mBtnNext = null;
  }
}
