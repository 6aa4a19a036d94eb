/*
 * Base support fragment that logs each lifecycle step, reports page start and end to the
 * MobclickAgent and StatService analytics APIs in onResume and onPause, and gives subclasses
 * shared UI helpers. Every waiting-dialog call ends in showWaitingDialogInternal. It creates one
 * helper on first use and posts the message update through the fragment's handler. dismissDialog
 * clears the field and posts the dismiss on that same handler, so the two run in call order.
 * Popups follow the same clear-then-post pattern. Events are posted to and cancelled on the
 * application's common manager, and subclasses that return true from useEventBus are registered
 * there between onCreate and onDestroy.
 */
package im.xingzhe.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.common.dialog.OnMessageListener;
import im.xingzhe.mvp.listener.MessageView;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.PopupWindowUtil;
import im.xingzhe.view.ProgressDialogHelper;

public abstract class BaseFragment extends Fragment implements OnMessageListener, MessageView {

    /**
     * One tag for every lifecycle message below, so a single log filter shows the lifecycle of all
     * subclasses together.
     */
    private static final String LOG_TAG = "fragmentLife";
    /**
     * Null until the first show call and again after dismissDialog; while it exists, every show
     * call reuses it and only changes its message.
     */
    protected ProgressDialogHelper waitingDialog;
    /**
     * Null until the first show and again right after dismissPopupWindow; a show after that builds
     * a new holder.
     */
    private PopupWindowUtil.PopupHolder popupWindow = null;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment. Dialog updates, popup dismisses and off-main-thread toasts are all
     * posted through it, which keeps them in the order they were called.
     */
    private Handler handler = new Handler();

    /**
     * Supplies the host activity for the MessageView interface; null while the fragment is
     * detached.
     */
    @Nullable
    @Override
    public Activity getNavActivity() {
        return super.getActivity();
    }

    @Override
    public void onAttach(Context context) {
        BikeLogger.logDebug(LOG_TAG, "onAttach " + getClass().getSimpleName() + " tag = " + getTag());
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BikeLogger.logDebug(LOG_TAG, "onCreate " + getClass().getSimpleName() + " tag = " + getTag());
        // useEventBus must return the same value here and in onDestroy, or registration and
        // unregistration stop pairing up.
        if (useEventBus()) {
            App.getInstance().getCommonManager().register(this);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BikeLogger.logDebug(LOG_TAG, "onActivityCreated " + getClass().getSimpleName() + " tag = " + getTag());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page is named by the fully qualified class name, so each subclass is reported as its
        // own page, and onPause ends the same name.
        MobclickAgent.onPageStart(this.getClass().getName());
        StatService.onResume(this);
        BikeLogger.logDebug(LOG_TAG, "onResume " + getClass().getSimpleName() + " tag = " + getTag());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
        StatService.onPause(this);
        BikeLogger.logDebug(LOG_TAG, "onPause " + getClass().getSimpleName() + " tag = " + getTag());
    }

    @Override
    public void onStop() {
        super.onStop();
        BikeLogger.logDebug(LOG_TAG, "onStop " + getClass().getSimpleName() + " tag = " + getTag());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any waiting dialog still open so it does not outlive the fragment; the dismiss
        // itself runs later on the handler.
        dismissDialog();
        if (useEventBus()) {
            App.getInstance().getCommonManager().unregister(this);
        }
        BikeLogger.logDebug(LOG_TAG, "onDestroy " + getClass().getSimpleName());
    }

    /**
     * Asks the host activity to switch its status bar mode and returns its answer, or false when
     * detached. The host must be a BaseActivity, since the cast throws for any other activity.
     */
    protected boolean notifyActivity(boolean dark) {
        BaseActivity activity = (BaseActivity)getActivity();
        if (activity != null) {
            return activity.applyStatusBarMode(dark);
        }
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        BikeLogger.logDebug(LOG_TAG, "setUserVisibleHint ====== " + getClass().getSimpleName() + " ========== " + isVisibleToUser);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BikeLogger.logDebug(LOG_TAG, "onSaveInstanceState " + getClass().getSimpleName());
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        BikeLogger.logDebug(LOG_TAG, "onViewStateRestored " + getClass().getSimpleName());
    }

    /**
     * Default for OnMessageListener: consumes no event and returns false; subclasses override it
     * to claim events.
     */
    @Override
    public boolean onEvent(int eventId, int intArg1, int intArg2, Object extData, Bundle args) {
        return false;
    }

    /**
     * Subclasses return true to be registered with the common manager in onCreate and unregistered
     * in onDestroy.
     */
    protected boolean useEventBus() {
        return false;
    }

    @Deprecated
    public void showLoadingDialog () {
        showProgressRes(R.string.dialog_loading, true);
    }

    @Deprecated
    public void showLoadingDialog (@StringRes int strId) {
        showProgressRes(strId, true);
    }

    @Override
    public void showProgressRes(@StringRes int strId, boolean cancelable) {
        showWaitingDialogInternal(getString(strId), cancelable, null);
    }

    @Override
    public void showMessage(CharSequence msg, boolean cancelable) {
        showWaitingDialogInternal(msg, cancelable, null);
    }

    @Override
    public void showMessageRes(@StringRes int strId, @Nullable DialogInterface.OnCancelListener cancelListener) {
        showWaitingDialogInternal(getString(strId), true, cancelListener);
    }

    @Override
    public void showMessage(CharSequence msg, @Nullable  DialogInterface.OnCancelListener cancelListener) {
        showWaitingDialogInternal(msg, true, cancelListener);
    }

    /**
     * The helper is built only on the first call after a dismiss, so that call's cancelable flag
     * and cancel listener stay in force and later calls only change the message. Example:
     * showMessage("a", false) then showMessageRes(id, listener) keeps a non-cancelable dialog
     * without the listener.
     */
    private void showWaitingDialogInternal(final CharSequence message, final boolean cancelable,
                                            @Nullable  DialogInterface.OnCancelListener cancelListener) {
        // When detached, nothing is shown and no helper is created, since the helper needs an
        // activity.
        if (getActivity() == null) return;

        if (waitingDialog == null) {
            waitingDialog = new ProgressDialogHelper(getActivity(), cancelable, cancelListener);
        }
        // Captures the current helper so the posted task updates this one even if dismissDialog
        // clears the field before the task runs.
        final ProgressDialogHelper dialog = waitingDialog;

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Any exception from setMessage is printed and swallowed inside the posted task,
                // so it does not propagate on the handler's thread.
                try {
                    dialog.setMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void dismissDialog() {
        BikeLogger.logDebug("bici_bike", getClass() + " closeWaitingDialog ====== " + waitingDialog);
        // The field is cleared at once so the next show builds a new helper, while the old one is
        // dismissed in a task posted behind any setMessage already queued for it, so a show
        // followed at once by a dismiss still runs in that order.
        final ProgressDialogHelper dialog = waitingDialog;
        waitingDialog = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With no dialog open, the posted task does nothing.
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Creates the popup only once. Its dismiss listener calls dismissPopupWindow, so the holder is
     * dropped even when the popup closes by itself, but not a newer holder that is showing.
     */
    public void initPopupWindow() {
        if (popupWindow == null) {
            PopupWindow.OnDismissListener listener = new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (popupWindow != null && !popupWindow.isShowing()) {
                        dismissPopupWindow();
                    }
                }
            };
            popupWindow = PopupWindowUtil.createPopup(getActivity(), listener);
        }
    }

    /**
     * initPopupWindow runs first, so this works without a prior call to it.
     */
    public void showPopupWindow(String msg) {
        initPopupWindow();
        PopupWindowUtil.showPopup(getActivity(), popupWindow, msg);
    }

    /**
     * The focusable flag stays on the holder, so later one-argument shows keep it until the holder
     * is dismissed and rebuilt.
     */
    public void showPopupWindow(String msg, boolean focusable) {
        initPopupWindow();
        popupWindow.setFocusable(focusable);
        PopupWindowUtil.showPopup(getActivity(), popupWindow, msg);
    }

    public void showBlankPopupWindow() {
        showPopupWindow("");
    }

    public void dismissPopupWindow() {
        // The field is cleared now, so a show before the dismiss runs gets a new holder. The
        // dismiss happens later on the handler's looper.
        if (popupWindow != null) {
            final PopupWindowUtil.PopupHolder holder = popupWindow;
            popupWindow = null;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PopupWindowUtil.dismissPopup(holder);
                }
            });
        }
    }

    /**
     * Short toast. A detached fragment falls back to the application context, so the toast still
     * appears after the activity is gone.
     */
    @Override
    public void showMessage(final CharSequence msg) {
        Context context = getActivity();
        if (context == null) {
            context = App.getInstance();
        }
        // Toasts are shown directly only on the main thread; any other thread hands the call to
        // the handler, with the context captured in a final local for that task.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            final Context toastContext = context;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(toastContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void showToastRes(@StringRes int resId) {
        // Reads the string through the application rather than getString, so it also works while
        // the fragment is detached.
        showMessage(App.getInstance().getString(resId));
    }

    /**
     * Same as showMessage(CharSequence) but with the long toast duration.
     */
    @Override
    public void showToast(final CharSequence msg) {
        Context context = getActivity();
        if (context == null) {
            context = App.getInstance();
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        } else {
            final Context toastContext = context;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(toastContext, msg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void showProgressRes(@StringRes int resId) {
        // This one-argument overload shows a long toast, not the waiting dialog used by
        // showProgressRes(int, boolean).
        showToast(App.getInstance().getString(resId));
    }

    /**
     * The overloads below fill in defaults of 0 for both int arguments, null for extData and args,
     * and a 0 ms delay; every one ends in the six-argument form.
     */
    public void sendEvent(@IdRes int eventType) {
        sendEvent(eventType, 0, 0, null, null, 0L);
    }

    public void sendEvent(@IdRes int eventType, Bundle args) {
        sendEvent(eventType, 0, 0, null, args, 0L);
    }

    public void sendEvent(@IdRes int eventType, Object extData) {
        sendEvent(eventType, 0, 0, extData, null, 0L);
    }

    public void sendEvent(@IdRes int eventType, int intArg1, int intArg2) {
        sendEvent(eventType, intArg1, intArg2, null, null, 0L);
    }

    public void sendEvent(@IdRes int eventType, int intArg1, int intArg2, Bundle args) {
        sendEvent(eventType, intArg1, intArg2, null, args, 0L);
    }

    public void sendEvent(@IdRes int eventType, int intArg1, int intArg2, Object extData) {
        sendEvent(eventType, intArg1, intArg2, extData, null, 0L);
    }

    public void sendEvent(@IdRes int eventType, int intArg1, int intArg2, Object extData, Bundle args) {
        sendEvent(eventType, intArg1, intArg2, extData, args, 0L);
    }

    public void sendEvent(@IdRes int eventType, long delay) {
        sendEvent(eventType, 0, 0, null, null, delay);
    }

    public void sendEvent(@IdRes int eventType, Bundle args, long delay) {
        sendEvent(eventType, 0, 0, null, args, delay);
    }

    public void sendEvent(@IdRes int eventType, Object extData, long delay) {
        sendEvent(eventType, 0, 0, extData, null, delay);
    }

    public void sendEvent(@IdRes int eventType, int intArg1, int intArg2, long delay) {
        sendEvent(eventType, intArg1, intArg2, null, null, delay);
    }

    public void sendEvent(@IdRes int eventType, int intArg1, int intArg2, Bundle args, long delay) {
        sendEvent(eventType, intArg1, intArg2, null, args, delay);
    }

    public void sendEvent(@IdRes int eventType, int intArg1, int intArg2, Object extData, long delay) {
        sendEvent(eventType, intArg1, intArg2, extData, null, delay);
    }

    /**
     * Every event from this fragment goes to the application's common manager, the same one that
     * useEventBus subscribers are registered with.
     */
    public void sendEvent(@IdRes int eventType, int intArg1, int intArg2, Object extData, Bundle args, long delay) {
        App.getInstance().getCommonManager().post(eventType, intArg1, intArg2, extData, args, delay);
    }

    /**
     * Forwards to the common manager's cancel for this event type.
     */
    public void cancelNavigation(@IdRes int eventType) {
        App.getInstance().getCommonManager().cancel(eventType);
    }

    public void cancelNavigation(@IdRes int eventType, Object extData) {
        App.getInstance().getCommonManager().cancel(eventType, extData);
    }
}
