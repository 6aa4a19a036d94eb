/*
 * Extends the AppCompat AlertDialog builder so that show() also recolours the negative and
 * positive buttons and can resize the window. Both steps run after super.show(), once the buttons
 * and window exist. Dialogs obtained through create() get neither.
 */
package im.xingzhe.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import im.xingzhe.util.DensityUtil2;

public class StyledAlertDialogBuilder extends AlertDialog.Builder {

    private int width = ViewGroup.LayoutParams.MATCH_PARENT;
    private int height = ViewGroup.LayoutParams.MATCH_PARENT;

    public StyledAlertDialogBuilder(Context context) {
        super(context);
    }

    public StyledAlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public AlertDialog show() {
        AlertDialog dialog = super.show();
        styleButtons(dialog);
        applySize(dialog);
        return dialog;
    }

    public StyledAlertDialogBuilder setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * Static so it can restyle dialogs from any builder; a button that was never configured comes
     * back null and is skipped.
     */
    public static void styleButtons(AlertDialog dialog) {
        Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negative != null) {
            ((LinearLayout.LayoutParams) negative.getLayoutParams()).setMargins(0, 0, DensityUtil2.dp2px(16f), 0);
            negative.setTextColor(Color.parseColor("#ff808080"));
        }

        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positive != null) {
            positive.setTextColor(Color.parseColor("#ff007ac2"));
        }
    }

    private void applySize(AlertDialog dialog) {
        // Only positive sizes are applied, so the MATCH_PARENT defaults change nothing;
        // setSize(600, MATCH_PARENT) sets a 600 px width and keeps the window's height.
        if (width <= 0 && height <= 0) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        if (height > 0) {
            params.height = height;
        }
        if (width > 0) {
            params.width = width;
        }
        window.setAttributes(params);

    }
}
