package im.xingzhe.util.shape;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorRes;
import android.support.annotation.IntDef;
import android.view.View;

import im.xingzhe.util.DensityUtil2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 提供一种生成Shape的快捷方式 <br/>
 */

public class ShapeBuilder {

    public static final int RECTANGLE = 0;
    public static final int OVAL = 1;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({RECTANGLE, OVAL})
    public @interface ShapeMarker {
    }

    private static final String TAG = "XzShape";

    Context context;

    private int shapeType = RECTANGLE;

    private int strokeWidth = 1;
    private int strokeColor;
    private int color;

    private float cornerRadius = 0;

    private boolean hasStroke;
    private boolean hasColor;
    private boolean hasCornerRadius;

    /**
     * 生成一个圆角矩形Drawable.
     *
     * @param context 上下文.
     */
    public ShapeBuilder(Context context) {
        this.context = context;
    }

    /**
     * 生成指定类型，圆角矩形或者椭圆形Drawawble.
     *
     * @param context 上下文.
     * @param type    圆角矩形或者椭圆形标记.
     */
    public ShapeBuilder(Context context, @ShapeMarker int type) {
        this.context = context;
        this.shapeType = type;
    }

    /**
     * 通过color资源设置背景颜色.
     *
     * @param colorRes 颜色资源ID.
     * @return ShapeBuilder自身, 用于链式调用.
     */
    public ShapeBuilder setColorRes(@ColorRes int colorRes) {
        hasColor = true;
        this.color = context.getResources().getColor(colorRes);
        return this;
    }

    /**
     * 通过color设置背景颜色.
     *
     * @param color 颜色值.
     * @return ShapeBuilder自身, 用于链式调用.
     */
    public ShapeBuilder setColor(int color) {
        hasColor = true;
        this.color = color;
        return this;
    }

    /**
     * 通过color字符串设置背景颜色.
     *
     * @param color 颜色字符串, 例如: "#ffcc00".
     * @return ShapeBuilder自身, 用于链式调用.
     */
    public ShapeBuilder setColor(String color) {
        hasColor = true;
        this.color = Color.parseColor(color);
        return this;
    }

    /**
     * 通过color资源设置描边颜色和描边宽度.
     *
     * @param strokeWidth 描边线宽, 单位dp.
     * @param colorRes    颜色资源ID.
     * @return ShapeBuilder自身, 用于链式调用.
     */
    public ShapeBuilder setStrokeRes(int strokeWidth, @ColorRes int colorRes) {
        hasStroke = true;
        this.strokeWidth = strokeWidth;
        this.strokeColor = context.getResources().getColor(colorRes);
        return this;
    }

    /**
     * 通过color设置描边颜色和描边宽度.
     *
     * @param strokeWidth 描边线宽, 单位dp.
     * @param color       颜色值.
     * @return ShapeBuilder自身, 用于链式调用.
     */
    public ShapeBuilder setStroke(int strokeWidth, int color) {
        hasStroke = true;
        this.strokeWidth = strokeWidth;
        this.strokeColor = color;
        return this;
    }

    /**
     * 通过color设置描边颜色和描边宽度.
     *
     * @param strokeWidth 描边线宽, 单位dp.
     * @param color       颜色字符串, 例: "#ffcc00".
     * @return ShapeBuilder自身, 用于链式调用.
     */
    public ShapeBuilder setStroke(int strokeWidth, String color) {
        hasStroke = true;
        this.strokeWidth = strokeWidth;
        this.strokeColor = Color.parseColor(color);
        return this;
    }

    /**
     * 设置圆角半径.
     *
     * @param radius 圆角半径(px), 直接取px值.
     * @return ShapeBuilder自身, 用于链式调用.
     */
    public ShapeBuilder setCornerRadius(float radius) {
        hasCornerRadius = true;
        this.cornerRadius = radius;
        return this;
    }

    /**
     * 生成Drawable并设置给指定View.
     *
     * @param view 需要设置背景的<code>android.view.View</code>.
     */
    public void apply(View view) {
        Drawable drawable = createDrawable();
        view.setBackground(drawable);
    }

    /**
     * 生成背景Drawable.
     *
     * @return Drawable.
     */
    public Drawable build() {
        return createDrawable();
    }


    private Drawable createDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        if (shapeType == OVAL) {
            drawable.setShape(GradientDrawable.OVAL);
        } else {
            drawable.setShape(GradientDrawable.RECTANGLE);
        }

        if (hasCornerRadius) {
            drawable.setCornerRadius(cornerRadius);
        }

        if (hasColor) {
            drawable.setColor(color);
        }

        if (hasStroke) {
            drawable.setStroke(DensityUtil2.dp2px(strokeWidth), strokeColor);
        }
        return drawable;
    }

    // The same settings under the names the views call them by.

}
