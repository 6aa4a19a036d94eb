/*
 * Lays out children like a LinearLayout but drops the left, top and right system window insets,
 * passing only the bottom inset on to the default inset handling.
 */
package im.xingzhe.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.LinearLayout;

public class NonInsetsLinearLayout extends LinearLayout {

    public NonInsetsLinearLayout(Context context) {
        super(context);
    }

    public NonInsetsLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NonInsetsLinearLayout(Context context, @Nullable AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(
            api = 21
    )
    public NonInsetsLinearLayout(Context context, AttributeSet attrs, int defStyleAttr,
                                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Declared final so subclasses keep this behavior. WindowInsets exists only from API 20, so
     * older devices get the insets back untouched. E.g. insets (0, 24, 0, 48) become (0, 0, 0,
     * 48).
     */
    @Override
    public final WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= 20) {
            return super.onApplyWindowInsets(insets.replaceSystemWindowInsets(0,0, 0,
                    insets.getSystemWindowInsetBottom()));
        } else {
            return insets;
        }
    }

}
