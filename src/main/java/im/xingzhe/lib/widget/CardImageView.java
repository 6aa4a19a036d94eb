/*
 * Once it has a drawable, sizes itself from the width it is offered: square by default, or with
 * the drawable's own aspect ratio when the mode is MODE_ASPECT_RATIO.
 */
package im.xingzhe.lib.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CardImageView extends ImageView {

    public static final int MODE_ASPECT_RATIO = 0x01; // 按照图片的宽高比显示
    public static final int MODE_SQUARE = 0x02; // 按照正方形显示

    private int mode = MODE_SQUARE;

    public CardImageView(Context context) {
        super(context);
    }

    public CardImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable img = getDrawable();
        if (img != null) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height;
            if (mode == MODE_ASPECT_RATIO) {
                // For example, a width of 400 and an 800 x 600 drawable give a height of 400 * 600
                // / 800 = 300.
                height = width * img.getIntrinsicHeight() / img.getIntrinsicWidth();
            } else {
                height = width;
            }
            setMeasuredDimension(width, height);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int getMode() {
        return mode;
    }

    /**
     * Takes an int mode, not an ImageView.ScaleType, so it changes only the sizing mode; any value
     * other than MODE_ASPECT_RATIO measures square.
     */
    public void setScaleType(int type) {
        mode = type;
    }
}
