/*
 * Popup screens that close with the exit animations of their own theme. onCreate reads the close
 * animations once, and finish applies them each time the screen closes.
 */
package im.xingzhe.activity.popup;

import android.content.res.TypedArray;
import android.os.Bundle;

import im.xingzhe.activity.BaseActivity;

/**
 * 广告弹层 退出动画设置
 */
public class BasePopupActivity extends BaseActivity {

    protected int closeEnterAnim;
    protected int closeExitAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int[] attrsArray = new int[] {
                android.R.attr.windowAnimationStyle
        };
        // Two-step theme lookup: first the style named by windowAnimationStyle, then the close
        // enter and exit animations inside that style. Any attribute that is not found resolves to
        // 0.
        TypedArray typedArray = getTheme().obtainStyledAttributes(attrsArray);
        int windowAnimationStyleResId = typedArray.getResourceId(0, 0);
        typedArray.recycle();

        typedArray = getTheme().obtainStyledAttributes(
                windowAnimationStyleResId,
                new int[] {
                        android.R.attr.activityCloseEnterAnimation,
                        android.R.attr.activityCloseExitAnimation
                });
        closeEnterAnim = typedArray.getResourceId(0, 0);
        closeExitAnim = typedArray.getResourceId(1, 0);
        typedArray.recycle();
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish() to replace the close transition. When both ids are 0, no
        // animation plays.
        overridePendingTransition(closeEnterAnim, closeExitAnim);
    }

}
