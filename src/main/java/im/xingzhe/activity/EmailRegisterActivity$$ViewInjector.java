/*
 * Binds the email registration layout to the fields of EmailRegisterActivity and wires three of
 * its views to click handlers. reset clears the same seven fields again.
 */
package im.xingzhe.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;
import im.xingzhe.view.AccountInputView;

public class EmailRegisterActivity$$ViewInjector {
  /**
   * Each lookup goes through findRequiredView, whose description string names the field and method
   * for the error raised when the view is absent from source.
   */
  public static void inject(ButterKnife.Finder finder, final EmailRegisterActivity target, Object source) {
    target.emailView = (AccountInputView) finder.findRequiredView(source, R.id.emailView, "field 'emailView'");
    target.passwordView = (AccountInputView) finder.findRequiredView(source, R.id.passwordView, "field 'passwordView'");
    // One View variable is reused for each view that needs both a field cast and a click listener.
    View view;
    view = finder.findRequiredView(source, R.id.registerBtn, "field 'registerBtn' and method 'onRegisterBtnClick'");
    target.registerBtn = (TextView) view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // triggers onRegisterBtnClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onRegisterBtnClick();
        }
      });
    target.emailLine = finder.findRequiredView(source, R.id.emailLine, "field 'emailLine'");
    target.passwordLine = finder.findRequiredView(source, R.id.passwordLine, "field 'passwordLine'");
    view = finder.findRequiredView(source, R.id.returnLogin, "field 'returnLogin' and method 'returnLogin'");
    target.returnLogin = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.returnLogin();
        }
      });
    view = finder.findRequiredView(source, R.id.returnPhoneRegister, "field 'returnPhoneRegister' and method 'returnPhoneRegister'");
    target.returnPhoneRegister = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.returnPhoneRegister();
        }
      });
  }

  /**
   * Nulls every injected field so the activity holds no view references after unbinding.
   */
  public static void reset(EmailRegisterActivity target) {
    target.emailView = null;
    target.passwordView = null;
    target.registerBtn = null;
    target.emailLine = null;
    target.passwordLine = null;
    target.returnLogin = null;
    target.returnPhoneRegister = null;
  }
}
