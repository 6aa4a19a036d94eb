/*
 * Builds a centred waiting popup in code (a spinner above a message on a translucent dark panel)
 * and shows, updates and dismisses it for an activity. createPopup makes the popup and sets its
 * dismiss listener. showPopup sets the text and shows it once, and dismissPopup closes it only
 * while it is showing.
 */
package im.xingzhe.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The waiting popup of the base screens: a spinner with a message, in the middle of the window.
 */
public class PopupWindowUtil {

    public static class PopupHolder extends PopupWindow {
        /**
         * showPopup sets this on every call, so a popup that is already showing just changes its
         * text.
         */
        final TextView messageView;

        PopupHolder(Activity activity) {
            super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            int padding = DensityUtil2.dp2px(activity, 16);
            layout.setPadding(padding, padding, padding, padding);
            // 0xCC000000 is black at about 80% opacity.
            layout.setBackgroundColor(0xCC000000);
            layout.addView(new ProgressBar(activity));
            messageView = new TextView(activity);
            messageView.setTextColor(Color.WHITE);
            layout.addView(messageView);
            setContentView(layout);
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Adds nothing to PopupHolder; createPopup hands out this type, and dismiss accepts only it.
     */
    public static class PopupHandle extends PopupHolder {
        PopupHandle(Activity activity) {
            super(activity);
        }
    }

    public static PopupHandle createPopup(Activity activity, PopupWindow.OnDismissListener listener) {
        PopupHandle popup = new PopupHandle(activity);
        popup.setOnDismissListener(listener);
        return popup;
    }

    public static void showPopup(Activity activity, PopupHolder popup, String message) {
        // Nothing happens for a null or finishing activity, whose window can no longer take a
        // popup.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        popup.messageView.setText(message);
        if (!popup.isShowing()) {
            // The decor view supplies the window token, and CENTER with no offset places the popup
            // in the middle of the window.
            popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    public static void dismissPopup(PopupHolder popup) {
        // BaseFragment posts a dismiss from the popup's own dismiss listener too; that one finds the holder gone.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public static void dismiss(PopupHandle popup) {
        dismissPopup(popup);
    }
}
