/*
 * Binds the views of a PhoneRegisterActivity layout to its fields and wires its click handlers,
 * and can clear those fields again. inject looks up each id on the source through the finder,
 * casts it to the field's type and stores it on target. The four TextViews also get a listener
 * that calls the matching method of target. reset drops every reference that inject set.
 */
package im.xingzhe.activity;

import android.view.View;

import butterknife.ButterKnife;

import im.xingzhe.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class PhoneRegisterActivity$$ViewInjector {
  /**
   * findRequiredView fails with the quoted description when an id is missing, so all eight ids
   * must exist in the layout that source holds. Each field is assigned before its listener is
   * attached.
   */
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.PhoneRegisterActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.getAuthcodeBtn, "field 'getAuthcodeBtn' and method 'getAuthcodeBtnClick'");
    target.getAuthcodeBtn = (android.widget.TextView) view;
    // DebouncingOnClickListener drops further clicks until it re-arms after the current one, so a
    // quick double tap reaches getAuthcodeBtnClick once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.getAuthcodeBtnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.emailRegisterBtn, "field 'emailRegisterBtn' and method 'onEmailRegisterBtnClick'");
    target.emailRegisterBtn = (android.widget.TextView) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onEmailRegisterBtnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.registerBtn, "field 'registerBtn' and method 'onRegisterBtnClick'");
    target.registerBtn = (android.widget.TextView) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onRegisterBtnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.voiceView, "field 'voiceView' and method 'voiceViewClick'");
    target.voiceView = (android.widget.TextView) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.voiceViewClick();
        }
      });
    view = finder.findRequiredView(source, R.id.phoneView, "field 'phoneView'");
    target.phoneView = (im.xingzhe.view.AccountInputView) view;
    view = finder.findRequiredView(source, R.id.authcodeView, "field 'authcodeView'");
    target.authcodeView = (im.xingzhe.view.AccountInputView) view;
    view = finder.findRequiredView(source, R.id.passwordView, "field 'passwordView'");
    target.passwordView = (im.xingzhe.view.AccountInputView) view;
    view = finder.findRequiredView(source, R.id.mainView, "field 'mainView'");
    target.mainView = (android.widget.LinearLayout) view;
  }

  /**
   * Nulls the same eight fields that inject sets, so the activity keeps no view references after
   * it is unbound.
   */
  public static void reset(im.xingzhe.activity.PhoneRegisterActivity target) {
    target.getAuthcodeBtn = null;
    target.emailRegisterBtn = null;
    target.registerBtn = null;
    target.voiceView = null;
    target.phoneView = null;
    target.authcodeView = null;
    target.passwordView = null;
    target.mainView = null;
  }
}
