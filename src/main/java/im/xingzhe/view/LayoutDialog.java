/*
 * Wraps any layout resource in an AppCompat alert-themed dialog sized to full width and content
 * height. It exposes the inflated root as view so callers can find and fill its children after
 * construction.
 */
package im.xingzhe.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import im.xingzhe.R;

/**
 * 显示layout的对话框
 */
public class LayoutDialog extends Dialog {

    int layoutRes;
    public View view;
    public Context context;

    public LayoutDialog(@NonNull Context context,
                        @LayoutRes int layoutRes) {

        super(context, R.style.Theme_AppCompat_Dialog_Alert);

        this.context = context;
        this.layoutRes = layoutRes;
        init();
    }

    private void init() {
        Window window = getWindow();
        assert window != null;
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = -1;
        attributes.height = -2;

        // Inflating with a null parent means the root's own XML layout width and height are not
        // applied.
        view = LayoutInflater.from(getContext()).inflate(this.layoutRes, null);
        setContentView(view);
    }
}
