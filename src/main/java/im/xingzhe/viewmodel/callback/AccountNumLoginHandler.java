package im.xingzhe.viewmodel.callback;

/**
 * The taps of the account login screen. The layout's buttons reach the screen's handlers under the
 * layout's names: password tab = login, SMS tab = verification login, forgot password = find
 * password. Privacy, agreement and help have no handler on the screen and do nothing.
 */
public interface AccountNumLoginHandler {

    void onLoginClick();

    void onRegisterClick();

    void onQQLoginClick();

    void onWeixinLoginClick();

    void onWeiboLoginClick();

    void onVerificationLoginClick();

    void onFindPasswordClick();

    default void onPasswordLoginClick() {
        onLoginClick();
    }

    default void onSmsLoginClick() {
        onVerificationLoginClick();
    }

    default void onForgotPasswordClick() {
        onFindPasswordClick();
    }

    default void onPrivacyClick() {
    }

    default void onAgreementClick() {
    }

    default void onHelpClick() {
    }
}
