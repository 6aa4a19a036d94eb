/*
 * Keeps one view and an optional Bundle for a presenter. Each constructor routes the view through
 * attachView, so an overriding attachView also runs during construction. detachView clears the
 * view again, and both hooks are @CallSuper, so any override must call the base method.
 */
package im.xingzhe.mvp.presetner;

import android.os.Bundle;
import android.support.annotation.CallSuper;

import im.xingzhe.mvp.listener.LegacyView;

class BasePresenter<VIEW extends LegacyView> {

    Bundle bundle;
    VIEW view;

    BasePresenter(VIEW view, Bundle bundle) {
        attachView(view);
        this.bundle = bundle;
    }

    BasePresenter(VIEW view) {
        this(view, null);
    }

    BasePresenter() {
        this(null, null);
    }

    @CallSuper
    public void attachView(VIEW view) {
        this.view = view;
    }

    @CallSuper
    public void detachView() {
        this.view = null;
    }

    public boolean isViewAttached() {
        return false;
    }
}
