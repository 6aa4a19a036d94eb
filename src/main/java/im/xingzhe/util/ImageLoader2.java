/*
 * Deprecated image loading front that builds Glide requests for an ImageView, optionally appending
 * a URL suffix, a placeholder and a circle or rounded-corner transform. Each display method
 * follows the same path: appendSuffix adjusts the URL, loadRequest or loadRequestWithPlaceholder
 * checks the view's Context and builds a request, an optional transform is applied, and the result
 * is bound with into. When the Context belongs to a finishing or destroyed Activity the builder is
 * null and the call does nothing. A single shared instance, from getInstance, holds no per-call
 * state.
 */
package im.xingzhe.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import im.xingzhe.R;
import im.xingzhe.common.image.GlideUtils;

@Deprecated
public class ImageLoader2 {

    /**
     * Lazily created by getInstance and shared by all callers.
     */
    private static ImageLoader2 instance;

    /**
     * Size codes accepted by displayBySize; each maps to one URL suffix or to none.
     */
    public static final int SIZE_THUMBNAIL = 0;
    public static final int SIZE_MEDIUM = 1;
    public static final int SIZE_SMALL = 2;
    public static final int SIZE_ORIGINAL = 3;

    private ImageLoader2(){}

    /**
     * Double-checked creation: the unsynchronized test skips the lock once the instance exists,
     * and the second test inside the lock prevents two threads from both creating one.
     */
    public static ImageLoader2 getInstance(){
        if(instance == null){
            synchronized (ImageLoader2.class){
                if(instance == null){
                    instance = new ImageLoader2();
                }
            }
        }
        return instance;
    }

    /**
     * All four sizes use the medal placeholder; thumbnail, medium and small append their own
     * suffix, and original loads the URL unchanged. Any other size code loads nothing.
     */
    public void displayBySize(String url, ImageView imageView, int size){
        switch (size){
            case SIZE_THUMBNAIL:
                url = appendSuffix(url, "!/both/160x160/quality/75");
                displayWithPlaceholder(url, imageView, R.drawable.medal_defalut);
                break;
            case SIZE_MEDIUM:
                url = appendSuffix(url, "!/both/380x380/quality/75");
                displayWithPlaceholder(url, imageView, R.drawable.medal_defalut);
                break;
            case SIZE_SMALL:
                displayWithPlaceholder(appendSuffix(url, "!medal.S"), imageView, R.drawable.medal_defalut);
                break;
            case SIZE_ORIGINAL:
                displayWithPlaceholder(url, imageView, R.drawable.medal_defalut);
                break;
        }

    }

    /**
     * Without an explicit placeholder the default app icon is used for placeholder, error and
     * fallback.
     */
    public void display(String url, ImageView imageView){
        RequestBuilder<Drawable> requestBuilder = loadRequest(url, imageView.getContext());
        if (requestBuilder != null) {
            requestBuilder.into(imageView);
        }
    }

    public void displayWithSuffix(String url, ImageView imageView, String suffix){
        url = appendSuffix(url, suffix);
        RequestBuilder<Drawable> requestBuilder = loadRequest(url, imageView.getContext());
        if (requestBuilder != null) {
            requestBuilder.into(imageView);
        }
    }

    public void displayWithPlaceholder(String url, ImageView imageView, int placeholderId){
        RequestBuilder<Drawable> requestBuilder = loadRequestWithPlaceholder(url, placeholderId, imageView.getContext());
        if (requestBuilder != null) {
            requestBuilder.into(imageView);
        }
    }

    public void displayWithSuffixAndPlaceholder(String url, ImageView imageView, String suffix, int placeholderId){
        url = appendSuffix(url, suffix);
        RequestBuilder<Drawable> requestBuilder = loadRequestWithPlaceholder(url, placeholderId, imageView.getContext());
        if (requestBuilder != null) {
            requestBuilder.into(imageView);
        }
    }

    public void displayRounded(String url, ImageView imageView, int radius){
        RequestBuilder<Drawable> requestBuilder = loadRequest(url, imageView.getContext());
        if (requestBuilder != null) {
            // The transform options are applied after the placeholder options, so both the
            // placeholders and the rounded corners take effect.
            requestBuilder.apply(roundedTransform(radius)).into(imageView);
        }
    }

    public void displayRoundedWithSuffix(String url, ImageView imageView, int radius, String suffix){
        url = appendSuffix(url, suffix);
        RequestBuilder<Drawable> requestBuilder = loadRequest(url, imageView.getContext());
        if (requestBuilder != null) {
            requestBuilder.apply(roundedTransform(radius)).into(imageView);
        }
    }

    public void displayRoundedWithPlaceholder(String url, ImageView imageView, int radius, int placeholderId){
        RequestBuilder<Drawable> requestBuilder = loadRequestWithPlaceholder(url, placeholderId, imageView.getContext());
        if (requestBuilder != null) {
            requestBuilder.apply(roundedTransform(radius)).into(imageView);
        }
    }

    public void displayRoundedWithSuffixAndPlaceholder(String url, ImageView imageView, int radius,
                                                       String suffix, int placeholderId){
        url = appendSuffix(url, suffix);
        RequestBuilder<Drawable> requestBuilder = loadRequestWithPlaceholder(url, placeholderId, imageView.getContext());
        if (requestBuilder != null) {
            requestBuilder.apply(roundedTransform(radius)).into(imageView);
        }
    }

    public void displayCircle(String url, ImageView imageView){
        RequestBuilder<Drawable> requestBuilder = loadRequest(url, imageView.getContext());
        if (requestBuilder != null) {
            // CircleCrop crops the image to a circle that fits the view.
            requestBuilder.apply(circleTransform()).into(imageView);
        }
    }

    public void displayCircleWithSuffix(String url, ImageView imageView, String suffix){
        url = appendSuffix(url, suffix);
        RequestBuilder<Drawable> requestBuilder = loadRequest(url, imageView.getContext());
        if (requestBuilder != null) {
            requestBuilder.apply(circleTransform()).into(imageView);
        }
    }

    public void displayCircleWithPlaceholder(String url, ImageView imageView, int placeholderId){
        RequestBuilder<Drawable> requestBuilder = loadRequestWithPlaceholder(url, placeholderId, imageView.getContext());
        if (requestBuilder != null) {
            requestBuilder.apply(circleTransform()).into(imageView);
        }
    }

    public void displayCircleWithSuffixAndPlaceholder(String url, ImageView imageView,
                                                      String suffix, int placeholderId){
        url = appendSuffix(url, suffix);
        RequestBuilder<Drawable> requestBuilder = loadRequestWithPlaceholder(url, placeholderId, imageView.getContext());
        if (requestBuilder != null) {
            requestBuilder.apply(circleTransform()).into(imageView);
        }
    }

    @Nullable
    private RequestBuilder<Drawable> loadRequest(String url, Context context){
        // Delegates with the default app icon as the placeholder.
        return loadRequestWithPlaceholder(url, R.drawable.xingzhe_default_icon, context);
    }

    @Nullable
    private RequestBuilder<Drawable> loadRequestWithPlaceholder(String url, int placeholderId, Context context){
        // Returning null here is what makes every display method a no-op for an invalid Context.
        if (!isContextValid(context)) {
            return null;
        }
        // One drawable serves as placeholder while loading, as error image on failure and as
        // fallback for a null URL; DiskCacheStrategy.ALL caches both the source and the
        // transformed result.
        RequestBuilder<Drawable> requestBuilder = GlideUtils.with(context)
                .load(url)
                .apply(new RequestOptions().placeholder(placeholderId).error(placeholderId)
                        .fallback(placeholderId).diskCacheStrategy(DiskCacheStrategy.ALL));
        return requestBuilder;
    }

    @Nullable
    private RequestBuilder<Drawable> loadRequestForView(String url, int placeholderId, ImageView imageView){
        Context context = imageView.getContext();
        if (!isContextValid(context)) {
            return null;
        }
        // Unlike loadRequestWithPlaceholder, the request is tied to the view rather than to its
        // Context; the Context check still applies.
        RequestBuilder<Drawable> requestBuilder = GlideUtils.with(imageView)
                .load(url)
                .apply(new RequestOptions().placeholder(placeholderId).error(placeholderId)
                        .fallback(placeholderId).diskCacheStrategy(DiskCacheStrategy.ALL));
        return requestBuilder;
    }

    private RequestOptions circleTransform(){
        return applyTransform(new CircleCrop());
    }

    private RequestOptions roundedTransform(int radius){
        return applyTransform(new RoundedCorners(radius));
    }

    private RequestOptions applyTransform(Transformation<Bitmap> transformation){
        return new RequestOptions().transform(transformation);
    }

    private String appendSuffix(String url, String suffix){
        if(TextUtils.isEmpty(url)
                || url.contains("!")
                || url.contains("file://")){
            //添加了后缀或本地路径不添加后缀
            return url;
        }
        return url + suffix;
    }

    /**
     * 检测Context是否有效
     *
     * @param context
     * @return 是否有效
     */
    public static boolean isContextValid(Context context) {
        // Only Activities are checked for lifecycle; any other non-null Context, such as the
        // application, counts as valid.
        if (context == null) {
            return false;
        }

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // isDestroyed exists only from API 17, so older systems rely on isFinishing alone.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())
                    || activity.isFinishing()) {
                return false;
            }
        }

        return true;
    }
}
