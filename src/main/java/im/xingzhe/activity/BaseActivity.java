/*
 * Base screen for the app's activities. It locks portrait orientation, optionally registers with
 * the app's common event manager, and sets up a toolbar whose title can live in a separate
 * TextView. It tints the status bar from the theme and reports page start and end to two analytics
 * services on resume and pause. A shared Handler runs waiting-dialog and popup updates on the main
 * thread. Fields are cleared at once while the posted work acts on the captured old instance.
 * Toast helpers work from any thread. The sendEvent overloads all funnel into the common manager's
 * post.
 */
package im.xingzhe.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.popup.PopDialogActivity;
import im.xingzhe.common.dialog.OnMessageListener;
import im.xingzhe.lib.widget.units.ColorUtils;
import im.xingzhe.mvp.listener.MessageView;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.PopupWindowUtil;
import im.xingzhe.util.ui.StatusBarUtil;
import im.xingzhe.view.ProgressDialogHelper;

public abstract class BaseActivity extends AppCompatActivity implements OnMessageListener
        , MessageView {

    /**
     * Handler() attaches to the looper of the constructing thread. For an activity that is the
     * main thread, so posted dialog and popup work runs on the UI thread.
     */
    protected Handler handler = new Handler();

    /**
     * Non-null only between initPopup and dismissPopup.
     */
    private PopupWindowUtil.PopupHandle popupHandle = null;

    /**
     * Created lazily by showWaitingDialog and set back to null by dismissDialog.
     */
    protected ProgressDialogHelper waitingDialog;

    /**
     * True from onPause until the next onResume; read through isPaused.
     */
    protected boolean paused = false;

    /**
     * Set by initToolbar; onOptionsItemSelected handles the home button only when this is true.
     */
    private boolean homeAsUp = false;

    /**
     * Set by initToolbar; with a non-null toolbarTitle it makes setTitle and getToolbarTitle use
     * the custom TextView.
     */
    private boolean titleInToolbar = false;

    private TextView toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns true unless a subclass overrides it.
        if (isPortraitOnly()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Registration here is undone in onDestroy under the same check, so shouldRegisterEvents
        // must give the same answer both times.
        if (shouldRegisterEvents()) {
            App.getInstance().getCommonManager().register(this);
        }
    }

    protected Toolbar initToolbar(boolean homeAsUp) {
        // A homeIcon of -1 selects the themed back icon. The title goes into the toolbar TextView
        // and the status bar is tinted.
        return initToolbar(homeAsUp, -1, true);
    }

    protected Toolbar initToolbar(boolean homeAsUp, @DrawableRes int homeIcon, boolean titleInToolbar) {
        return initToolbar(homeAsUp, homeIcon, titleInToolbar, true);
    }

    protected Toolbar initToolbar(boolean homeAsUp, @DrawableRes int homeIcon, boolean titleInToolbar, boolean applyTint) {
        // The layout must contain a view with id toolbar; otherwise this throws
        // IllegalArgumentException.
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
            this.homeAsUp = homeAsUp;
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
                this.titleInToolbar = titleInToolbar;
                actionBar.setDisplayShowTitleEnabled(true);
                // The existing title is moved into the custom TextView and the action bar's own
                // title is blanked, so it is not drawn twice. This needs a non-empty title and a
                // toolbar_title view.
                if (titleInToolbar) {
                    CharSequence title = actionBar.getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        if (toolbarTitle != null) {
                            actionBar.setTitle("");
                            toolbarTitle.setText(title);
                        }
                    }
                } else {
                    // 这一行是隐藏之前的标题
                    mToolbar.removeView(toolbarTitle);
                    // With the field null, setTitle and getToolbarTitle fall back to the
                    // activity's own title.
                    toolbarTitle = null;
                }

                // A homeIcon of 0 or less means the theme's action_back_icon, or action_bar_back
                // when the theme has none.
                if (homeIcon <= 0) {
                    TypedArray a = mToolbar.getContext().obtainStyledAttributes(null, new int[] { R.attr.action_back_icon });
                    Drawable drawable = a.getDrawable(0);
                    a.recycle();
                    if (drawable == null)
                        actionBar.setHomeAsUpIndicator(R.drawable.action_bar_back);
                    else
                        actionBar.setHomeAsUpIndicator(drawable);
                } else {
                    actionBar.setHomeAsUpIndicator(homeIcon);
                }
            }

            if (applyTint) {
                applyStatusBarTint(mToolbar);
            }
            return mToolbar;
        } else {
            throw new IllegalArgumentException("can not find toolbar in the activities' xml layout file, please include toolbar with ID is [#toolbar] !");
        }
    }

    /**
     * The colour comes from colorPrimaryDark, defaulting to black. For a light colour, dark
     * status-bar icons are tried first; if that is unsupported, the bar is painted only on API
     * 19–22. A dark colour is painted on API 19 and up.
     */
    protected void applyStatusBarTint(View toolbar) {
        TypedArray ta = obtainStyledAttributes(null, new int[] {R.attr.colorPrimaryDark});
        int color = ta.getColor(0, Color.BLACK);
        ta.recycle();
        if (ColorUtils.isLight(color)) {
            if (StatusBarUtil.setStatusBarDarkMode(this, true)) {
                // do nothing.
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                setStatusBarColor(toolbar, color);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setStatusBarColor(toolbar, color);
            }
        }
    }

    @RequiresApi (api = Build.VERSION_CODES.KITKAT)
    private void setStatusBarColor(View toolbar, int color) {
        Window window = getWindow();
        // A translucent status bar lets the window draw beneath it. The coloured view added to the
        // decor then shows as the status bar colour.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        StatusBarUtil.addStatusBarView((ViewGroup) window.getDecorView(), color);
        // StatusBarUtil.addStatusBarHeight is applied to the toolbar only when one is given.
        if (toolbar != null) {
            StatusBarUtil.addStatusBarHeight(this, toolbar);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // An empty title hides the custom TextView instead of leaving a blank strip.
        if (titleInToolbar && toolbarTitle != null) {
            toolbarTitle.setText(title);
            toolbarTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        } else {
            super.setTitle(title);
        }
    }

    /**
     * Reads back from wherever setTitle wrote.
     */
    public CharSequence getToolbarTitle() {
        if (titleInToolbar && toolbarTitle != null) {
            return toolbarTitle.getText();
        } else {
            return getTitle();
        }
    }

    public void setToolbarTextColor(@ColorRes int resId) {
        if (toolbarTitle != null) {
            toolbarTitle.setTextColor(ContextCompat.getColor(this, resId));
        }
    }

    /**
     * Paints the status bar and then tries the icon mode. The return value only reports whether
     * the mode could be set.
     */
    public boolean setStatusBarColorAndMode(@ColorInt int color, boolean dark) {
        StatusBarUtil.setStatusBarColor(this, color);
        return applyStatusBarMode(dark);
    }

    /**
     *
     * @param dark true for dark color
     * @return true for change the status bar mode, false for not support
     */
    public boolean applyStatusBarMode(boolean dark) {
        // Returns true only when StatusBarUtil switches the icon mode. The translucent fallback on
        // API 19–22 still returns false.
        boolean update = false;
        if (StatusBarUtil.setStatusBarDarkMode(this, dark)) {
            update = true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            StatusBarUtil.setTranslucentStatusBar(this, dark);
        }
        return update;
    }

    /**
     * A light colorPrimaryDark asks for dark icons, a dark one for light icons.
     */
    public void applyStatusBarFromTheme() {
        TypedArray a = obtainStyledAttributes(null, new int[]{R.attr.colorPrimaryDark});
        int color = a.getColor(0, Color.BLACK);
        a.recycle();
        applyStatusBarMode(ColorUtils.isLight(color));
    }

    protected void setStatusBarLightMode(boolean dark) {
        StatusBarUtil.setTranslucentStatusBar(this, dark);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With home-as-up enabled and shouldFinishOnHome false (the default), home finishes the
        // screen with its exit transition. The item is still passed to super.
        if (homeAsUp && item.getItemId() == android.R.id.home && !shouldFinishOnHome()) {
            ActivityCompat.finishAfterTransition(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Page start and end are keyed by class name so the pair in onPause matches.
        MobclickAgent.onPageStart(this.getClass().getName());
        MobclickAgent.onResume(this);
        StatService.onResume(this);
        // Checked on every resume, so a pending pop message shows on whichever screen resumes
        // next.
        showPopDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        MobclickAgent.onPageEnd(this.getClass().getName());
        MobclickAgent.onPause(this);
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any waiting dialog is dismissed so it does not outlive the activity.
        dismissDialog();
        if (shouldRegisterEvents()) {
            App.getInstance().getCommonManager().unregister(this);
        }
    }

    @Deprecated
    public void showLoadingDialog() {
        showWaitingDialog(getString(R.string.dialog_loading), true, null);
    }

    @Deprecated
    public void showLoadingDialog(@StringRes int messageId) {
        showWaitingDialog(getString(messageId), true, null);
    }

    @Deprecated
    public void showLoadingDialog(String message) {
        showWaitingDialog(message, true, null);
    }

    @Override
    public void showProgressRes(@StringRes int messageId, boolean cancelable) {
        showWaitingDialog(getString(messageId), cancelable, null);
    }

    @Override
    public void showMessage(CharSequence message, boolean cancelable) {
        showWaitingDialog(message, cancelable, null);
    }

    @Override
    public void showMessageRes(@StringRes int messageId, @Nullable DialogInterface.OnCancelListener cancelListener) {
        showWaitingDialog(getString(messageId), true, cancelListener);
    }

    @Override
    public void showMessage(CharSequence message, @Nullable DialogInterface.OnCancelListener cancelListener) {
        showWaitingDialog(message, true, cancelListener);
    }

    /**
     * The dialog is built once. cancelable and cancelListener take effect only at creation, and
     * later calls reuse the first dialog with just a new message. The message update is posted, is
     * skipped once finishing, and has its exceptions printed rather than thrown.
     */
    protected void showWaitingDialog(final CharSequence message, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        if(waitingDialog == null){
            waitingDialog = new ProgressDialogHelper(BaseActivity.this, cancelable, cancelListener);
        }
        final ProgressDialogHelper dialog = waitingDialog;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isFinishing())dialog.setMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void dismissDialog() {
        BikeLogger.logDebug("bici_bike", this.getClass() + " closeWaitingDialog ====== " + waitingDialog);
        // The field is cleared at once so the next showWaitingDialog builds a fresh dialog, while
        // the posted task dismisses the captured old one.
        final ProgressDialogHelper dialog = waitingDialog;
        waitingDialog = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(dialog != null){
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void initPopup() {
        if (popupHandle == null) {
            // When the window closes on its own, this clears the handle through dismissPopup so
            // the next showPopup creates a new popup.
            popupHandle = PopupWindowUtil.createPopup(this, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (popupHandle != null && !popupHandle.isShowing()) {
                        dismissPopup();
                    }
                }
            });
        }
    }

    public void showPopup(String message) {
        this.showPopup(message, true);
    }

    /**
     * Focusability is reapplied on every call, because the handle may be reused from an earlier
     * show.
     */
    public void showPopup(String message, boolean focusable) {
        this.initPopup();
        if (popupHandle != null) {
            popupHandle.setFocusable(focusable);
            PopupWindowUtil.showPopup(this, popupHandle, message);
        }
    }

    public void showEmptyPopup() {
        showPopup("");
    }

    public void dismissPopup() {
        // The handle is cleared now, so a showPopup before the dismiss runs gets a new popup.
        final PopupWindowUtil.PopupHandle popup = popupHandle;
        popupHandle = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (popup != null) {
                    PopupWindowUtil.dismiss(popup);
                }
            }
        });

    }

    public void showPopDialog(){
        // A stored token opens PopDialogActivity with pop_type 1 and the token as msg_id. The
        // token is then cleared, so the dialog opens once per token.
        String token = App.getInstance().getToken();
        if(token != null) {
            Intent intent = new Intent(BaseActivity.this, PopDialogActivity.class);
            intent.putExtra("pop_type", 1);
            intent.putExtra("msg_id", App.getInstance().getToken());
            // NEW_TASK is added to the intent before it is started from this activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            App.getInstance().setToken(null);
        }
    }


    public boolean isPortraitOnly() {
        return true;
    }

    @Override
    public Activity getNavActivity() {
        return this;
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    public void showMessage(final CharSequence message) {
        // Empty messages are ignored. Off the main thread, the short toast is posted through
        // runOnUiThread.
        if (TextUtils.isEmpty(message)) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void showToastRes(@StringRes int messageId) {
        // Resolves the string and shows it through showMessage, as a short toast.
        showMessage(getString(messageId));
    }

    @Override
    public void showToast(final CharSequence message) {
        // Same as showMessage, but with a long toast.
        if (TextUtils.isEmpty(message)) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseActivity.this, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void showProgressRes(@StringRes int messageId) {
        // Despite its name, this overload shows a long toast rather than a dialog.
        showToast(getString(messageId));
    }

    // ------------------------------------ EventService start -------------------------------------

    public void sendEvent(@IdRes int id) {
        // Each shorter overload fills missing ints with 0, objects with null and the delay with 0,
        // then calls the six-argument form.
        sendEvent(id, 0, 0, null, null, 0);
    }

    public void sendEvent(@IdRes int id, Bundle extra) {
        sendEvent(id, 0, 0, null, extra, 0);
    }

    public void sendEvent(@IdRes int id, Object obj) {
        sendEvent(id, 0, 0, obj, null, 0);
    }

    public void sendEvent(@IdRes int id, int argv1, int argv2) {
        sendEvent(id, argv1, argv2, null, null, 0);
    }

    public void sendEvent(@IdRes int id, int argv1, int argv2, Bundle extra) {
        sendEvent(id, argv1, argv2, null, extra, 0);
    }

    public void sendEvent(@IdRes int id, int argv1, int argv2, Object obj) {
        sendEvent(id, argv1, argv2, obj, null, 0);
    }

    public void sendEvent(@IdRes int id, int argv1, int argv2, Object obj, Bundle extra) {
        sendEvent(id, argv1, argv2, obj, extra, 0);
    }

    public void sendEvent(@IdRes int id, long delayed) {
        sendEvent(id, 0, 0, null, null, delayed);
    }

    public void sendEvent(@IdRes int id, Bundle extra, long delayed) {
        sendEvent(id, 0, 0, null, extra, delayed);
    }

    public void sendEvent(@IdRes int id, Object obj, long delayed) {
        sendEvent(id, 0, 0, obj, null, delayed);
    }

    public void sendEvent(@IdRes int id, int argv1, int argv2, long delayed) {
        sendEvent(id, argv1, argv2, null, null, delayed);
    }

    public void sendEvent(@IdRes int id, int argv1, int argv2, Bundle extra, long delayed) {
        sendEvent(id, argv1, argv2, null, extra, delayed);
    }

    public void sendEvent(@IdRes int id, int argv1, int argv2, Object obj, long delayed) {
        sendEvent(id, argv1, argv2, obj, null, delayed);
    }

    public void sendEvent(@IdRes int id, int argv1, int argv2, Object obj, Bundle extra, long delayed) {
        // Every overload ends here, posting through the app's common manager with the given delay.
        App.getInstance().getCommonManager().post(id, argv1, argv2, obj, extra, delayed);
    }

    public void cancelEvent(@IdRes int id) {
        // Removes pending events with this id; the overload below also matches on obj.
        App.getInstance().getCommonManager().removeEvent(id);
    }

    public void cancelEvent(@IdRes int id, Object obj) {
        App.getInstance().getCommonManager().removeEvent(id, obj);
    }

    @Override
    public boolean onEvent(int event, int argv1, int argv2, Object obj, Bundle extra) {
        // By default no event is consumed; subclasses that register override this.
        return false;
    }
    // ------------------------------------ EventService end ---------------------------------------
    protected boolean shouldRegisterEvents() {
        // Registration is off by default. Overriding this to return true makes onCreate register
        // and onDestroy unregister.
        return false;
    }

    protected boolean shouldFinishOnHome() {
        return false;
    }

}
