/*
 * Static helpers that tint view backgrounds, ImageView images and drawables, and that render a
 * view into a drawable snapshot. On API 21 and above the tint goes through the platform tint list.
 * Below it, tintDrawable wraps the drawable with DrawableCompat, mutates it, tints it and restores
 * its bounds before it is set back on the view. createSnapshot measures and lays out a view
 * itself, then copies its drawing cache into a BitmapDrawable.
 */
package im.xingzhe.util.ui;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ViewTints {

    /**
     * 设置背景色着色
     * @param view
     * @param color
     */
    public static void setTint(View view, @ColorInt int color) {
        // On Lollipop and later the background keeps its own drawable and only gets a tint list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setBackgroundTintList(ColorStateList.valueOf(color));
        } else {
            // Older versions replace the background with a wrapped, tinted copy; a null background
            // stays null.
            Drawable background = view.getBackground();
            Drawable dr = tintDrawable(background, color);
            // setBackground exists from Jelly Bean; earlier versions use the older
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(dr);
            } else {
                view.setBackgroundDrawable(dr);
            }
        }
    }

    /**
     * 设置背景色着色
     * @param view
     * @param colorStateList
     */
    public static void setTint(View view, ColorStateList colorStateList) {
        // Same split as the single-color setTint, with a state list instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setBackgroundTintList(colorStateList);
        } else {
            Drawable background = view.getBackground();
            Drawable dr = tintDrawable(background, colorStateList);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(dr);
            } else {
                view.setBackgroundDrawable(dr);
            }
        }
    }

    /**
     * 设置背景，自动兼容下背景着色
     * @param view
     * @param drawable
     */
    public static void setBackgroundCompat(View view, Drawable drawable) {
        // Clears any tint left by setTint, so it does not color the new background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setBackgroundTintList(null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * 图片着色
     * @param imageView
     * @param color
     */
    public static void setImageTint(ImageView imageView, @ColorInt int color) {
        // On Lollipop and later the image drawable is tinted in place, so the ImageView must
        // already hold a drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = imageView.getDrawable();

            drawable.setTint(color);
        } else {
            Drawable drawable = imageView.getDrawable();

            // Below Lollipop a null drawable passes through tintDrawable unchanged, so the image
            // is set to null.
            imageView.setImageDrawable(tintDrawable(drawable, color));
        }
    }

    /**
     * 图片着色
     * @param imageView
     * @param colorStateList
     */
    public static void setImageTint(ImageView imageView, ColorStateList colorStateList) {
        // The drawable must be non-null on Lollipop and later; older versions swap in a wrapped,
        // tinted copy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = imageView.getDrawable();
            drawable.setTintList(colorStateList);
        } else {
            Drawable drawable = imageView.getDrawable();

            imageView.setImageDrawable(tintDrawable(drawable, colorStateList));
        }
    }

    /**
     * Drawable着色，返回着色后的Drawable副本
     * @param drawable
     * @param color
     */
    public static Drawable tintDrawable(Drawable drawable,
                                           @ColorInt int color) {
        // Null is returned as is, so callers can pass a missing drawable straight through.
        if (drawable == null) {
            return null;
        }
        // A fully transparent color counts as "no tint" and returns the original drawable, neither
        // wrapped nor mutated.
        if (color == Color.TRANSPARENT) {
            return drawable;
        }
        Rect origin = drawable.getBounds(); // backup rect before tint
        // mutate gives the wrapper its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapped.mutate(), color);
        wrapped.setBounds(origin);
        return wrapped;
    }

    /**
     * Drawable着色
     * @param drawable
     * @param colorStateList
     */
    public static Drawable tintDrawable(Drawable drawable,
                                        ColorStateList colorStateList) {
        // Unlike the color overload, there is no early return that skips tinting; any state list,
        // including null, is applied.
        if (drawable == null) {
            return null;
        }

        Rect origin = drawable.getBounds(); // backup rect before tint
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrapped.mutate(), colorStateList);
        wrapped.setBounds(origin);
        return wrapped;
    }

    /**
     * 给定一个View对象，返回一个Drawable快照
     * <p>关键代码：
     * measure、layout、drawable、destroyDrawingCache</p>
     * @param view
     * @return
     */
    public static Drawable createSnapshot(View view) {
        // Measure specs come from the layout params. A positive size is exact, and MATCH_PARENT,
        // WRAP_CONTENT or missing params are unspecified.
        int width = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            // Example: a width of 200 px gives an EXACTLY spec of 200. Zero width and any other
            // negative value keep the UNSPECIFIED default.
            if (lp.width > 0) {
                width = View.MeasureSpec.makeMeasureSpec(lp.width,
                        View.MeasureSpec.EXACTLY);
            } else if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                width = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
            } else if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                width = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
            }

            if (lp.height > 0) {
                height = View.MeasureSpec.makeMeasureSpec(lp.height,
                        View.MeasureSpec.EXACTLY);
            } else if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                height = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
            } else if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                height = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
            }
        }

        // layout params may not be provided
        view.measure(width, height);

        // measure before layout
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // draw cache
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();

        // Copies the cache bitmap so the drawable stays usable after destroyDrawingCache frees the
        // cache below.
        Drawable drawable = new BitmapDrawable(view.getResources(), Bitmap.createBitmap(bitmap));


        // free memory
        view.destroyDrawingCache();

        return drawable;
    }

}
