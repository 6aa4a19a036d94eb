/*
 * Binds PhoneBindActivity's eight annotated view fields from its layout. It wires four of them,
 * the code request, voice code, email bind and bind buttons, to the activity's click methods
 * through debounced listeners; reset nulls the eight fields.
 */
package im.xingzhe.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;
import im.xingzhe.view.AccountInputView;

public class PhoneBindActivity$$ViewInjector {
    /**
     * Every id must be present, since findRequiredView throws with the quoted description
     * otherwise. For each clickable view, the same looked-up View is both stored in the field and
     * given the listener.
     */
    public static void inject(ButterKnife.Finder finder, final PhoneBindActivity target, Object source) {
        target.phoneView = (AccountInputView) finder.findRequiredView(source, R.id.phoneView, "field 'phoneView'");
        View authcodeButton;
        authcodeButton = finder.findRequiredView(source, R.id.getAuthcodeBtn, "field 'getAuthcodeBtn' and method 'getAuthCodeBtnClick'");
        target.getAuthcodeBtn = (TextView) authcodeButton;
        authcodeButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.getAuthCodeBtnClick();
            }
        });
        // The code and password inputs get no listener here; the activity watches their text
        // itself.
        target.authcodeView = (AccountInputView) finder.findRequiredView(source, R.id.authcodeView, "field 'authcodeView'");
        target.passwordView = (AccountInputView) finder.findRequiredView(source, R.id.passwordView, "field 'passwordView'");
        View voiceButton;
        voiceButton = finder.findRequiredView(source, R.id.voiceView, "field 'voiceView' and method 'voiceViewClick'");
        target.voiceView = (TextView) voiceButton;
        voiceButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.voiceViewClick();
            }
        });
        View emailBindButton;
        emailBindButton = finder.findRequiredView(source, R.id.emailBindBtn, "field 'emailBindBtn' and method 'emailBindBtnClick'");
        target.emailBindBtn = (TextView) emailBindButton;
        emailBindButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.emailBindBtnClick();
            }
        });
        // Kept as a plain View so the activity can hide it together with the password field.
        target.passwordLine = finder.findRequiredView(source, R.id.passwordLine, "field 'passwordLine'");
        View bindButton;
        bindButton = finder.findRequiredView(source, R.id.bindBtn, "field 'bindBtn' and method 'bindBtn'");
        target.bindBtn = (TextView) bindButton;
        bindButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.bindBtn();
            }
        });
    }

    /**
     * The click listeners stay attached to their views after the fields are cleared.
     */
    public static void reset(PhoneBindActivity target) {
        target.phoneView = null;
        target.getAuthcodeBtn = null;
        target.authcodeView = null;
        target.passwordView = null;
        target.voiceView = null;
        target.emailBindBtn = null;
        target.passwordLine = null;
        target.bindBtn = null;
    }
}
