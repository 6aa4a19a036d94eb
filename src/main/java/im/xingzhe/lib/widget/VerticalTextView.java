/*
 * Shows TextView text turned a quarter turn so it reads bottom to top. It measures and lays out
 * the text with width and height swapped, then rotates the canvas when drawing.
 */
package im.xingzhe.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Region;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

public class VerticalTextView extends AppCompatTextView {

    private final boolean rotateText;

    public VerticalTextView(Context context) {
        this(context, null);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int gravity = getGravity();
        if ((Gravity.isVertical(gravity)) && ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM)) {
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            rotateText = false;
        } else {
            rotateText = true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures the text as if the height limits were the width limits, then reports the result
        // swapped, so a long label asks for height rather than width.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Keeps the stored frame unrotated: a frame 40 wide and 200 tall is stored as 200 wide and
        // 40 tall, matching the text layout.
        return super.setFrame(l, t, l + (b - t), t + (r - l));
    }

    @Override
    public void draw(Canvas canvas) {
        // Shifts down by the unrotated width, then rotates counterclockwise, so the text starts at
        // the bottom-left and runs upward. REPLACE sets the clip to the view's bounds, dropping
        // the parent's clip.
        canvas.translate(0, getWidth());
        canvas.rotate(-90);
        canvas.clipRect(0, 0, getWidth(), getHeight(), Region.Op.REPLACE);
        super.draw(canvas);
    }
}
