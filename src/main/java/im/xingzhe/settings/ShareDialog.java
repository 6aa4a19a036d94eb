/*
 * Shows a caller-supplied view as a full-width dialog docked to the bottom of the screen.
 * createDialog must run before show, since show does nothing while no content view is set.
 */
package im.xingzhe.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import im.xingzhe.R;

/**
 * 分享dialog
 */
public class ShareDialog {
    private static final String TAG = "ShareDialogMgr";
    private Context context;
    private View contentView;
    private AlertDialog dialog;

    public ShareDialog(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new dialog and replaces the stored one, so dismiss and isShowing act only
     * on the latest dialog.
     */
    public void createDialog(View content) {
        contentView = content;
        dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).create();
    }

    public View getContentView() {
        return contentView;
    }

    public void show(boolean animation) {
        if (contentView != null) {
            dialog.show();
            Window window = dialog.getWindow();

            // The size, gravity and content are applied after show() has been called on the
            // dialog.
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.BOTTOM;

            window.setContentView(contentView);
            window.setAttributes(layoutParams);
            // The slide animation is used only when the caller asks for it.
            if(animation) {
                window.setWindowAnimations(R.style.Animation_SlideUpDown);
            }
        }
    }

    /**
     * Does nothing if createDialog has not been called yet; isShowing likewise returns false then.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog == null ? false : dialog.isShowing();
    }
}
