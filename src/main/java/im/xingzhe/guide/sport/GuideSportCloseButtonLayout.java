/*
 * Guide page that places its description panel centred horizontally over the target's visible
 * rectangle, with the panel's bottom edge on the target's top edge. The panel is looked up once
 * after inflation. Each layout pass then reads the target's global visible rect again. When no
 * target is set, the pass returns early and the panel is not positioned.
 */
package im.xingzhe.guide.sport;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import im.xingzhe.R;
import im.xingzhe.guide.GuideTarget;
import im.xingzhe.guide.GuideWidgetFrameLayout;

public class GuideSportCloseButtonLayout extends GuideWidgetFrameLayout {

    private View descContainer;
    private View hideButton;

    /**
     * Reused on every layout pass so that layout does not allocate.
     */
    private final Rect targetRect = new Rect();

    public GuideSportCloseButtonLayout(@NonNull Context context) {
        super(context);
    }

    public GuideSportCloseButtonLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideSportCloseButtonLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public GuideSportCloseButtonLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must be resolved before the first layout that has a target, because onLayout positions
        // this view.
        descContainer = findViewById(R.id.guide_sport_hide_btn_desc_container);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        GuideTarget target = getTarget();
        if (target == null) {
            return;
        }
        // The offset is not needed, so null is passed. The window-coordinate rect is used directly
        // as this layout's coordinates.
        target.measure(targetRect, null);

        // Example: target left 100 and width 400 with a panel width of 200 give left = 100 + (400
        // - 200) / 2 = 200. A panel wider than the target makes the difference negative, so it
        // overhangs both sides equally.
        int left = targetRect.left + (targetRect.width() - descContainer.getMeasuredWidth()) / 2;
        int top = targetRect.top - descContainer.getMeasuredHeight();

        descContainer.layout(left, top, left + descContainer.getMeasuredWidth(), top + descContainer.getMeasuredHeight());
    }

}
