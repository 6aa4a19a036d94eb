/*
 * Wraps Universal Image Loader's singleton. Every displayImage, display and load overload ends in
 * ImageLoader.getInstance().displayImage, with either a shared options object or options built
 * around a placeholder drawable. The trailing type argument is accepted but dropped. The class
 * also clears views, reads bitmaps from the memory cache and appends style suffixes to urls.
 */
package im.xingzhe.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

/**
 * The app's Universal Image Loader front. The int after the options is the caller's image type
 * (avatar, photo, map, ...); the url is loaded as given. An int in place of the options is a
 * placeholder drawable (0: none).
 */
public class ImageLoader3 {

    /**
     * All ten constants share the value 0; they differ only in name.
     */
    public static final int PLACEHOLDER = 0;
    public static final int DEFAULT_PLACEHOLDER = 0;
    public static final int PHOTO_PLACEHOLDER = 0;
    public static final int PLACE_PLACEHOLDER = 0;
    public static final int PREVIEW_PLACEHOLDER = 0;
    public static final int THUMB_PLACEHOLDER = 0;
    public static final int DEFAULT_PLACE_IMAGE = 0;
    public static final int TYPE_MAP = 0;
    public static final int TYPE_PHOTO = 0;
    public static final int defaultPlaceholder = 0;

    /**
     * DEFAULT_OPTIONS must stay declared above AVATAR_OPTIONS. Static fields initialise in order,
     * and placeholderOptions clones DEFAULT_OPTIONS, which would still be null if the order were
     * swapped.
     */
    public static final DisplayImageOptions DEFAULT_OPTIONS = options();
    /**
     * Avatars show the default avatar drawable while loading, for an empty url and on failure.
     */
    public static final DisplayImageOptions AVATAR_OPTIONS = placeholderOptions(im.xingzhe.R.drawable.ease_default_avatar);
    /**
     * These names all refer to the same DEFAULT_OPTIONS object: memory and disk caching, no
     * placeholder.
     */
    public static final DisplayImageOptions COVER_OPTIONS = DEFAULT_OPTIONS;
    public static final DisplayImageOptions DEFAULT_MAP_OPTIONS = DEFAULT_OPTIONS;
    public static final DisplayImageOptions DISPLAY_OPTIONS = DEFAULT_OPTIONS;
    public static final DisplayImageOptions ICON_OPTIONS = DEFAULT_OPTIONS;
    public static final DisplayImageOptions LOGO_OPTIONS = DEFAULT_OPTIONS;
    public static final DisplayImageOptions OPTIONS_CAR_SHOP = DEFAULT_OPTIONS;
    public static final DisplayImageOptions OPTIONS_CLUB_AVATAR = DEFAULT_OPTIONS;
    public static final DisplayImageOptions OPTIONS_POI_IMAGE = DEFAULT_OPTIONS;
    public static final DisplayImageOptions PHOTO_OPTIONS = DEFAULT_OPTIONS;
    public static final DisplayImageOptions defaultDisplayOptions = DEFAULT_OPTIONS;
    public static final DisplayImageOptions defaultOptions = DEFAULT_OPTIONS;
    public static final DisplayImageOptions displayOptions = DEFAULT_OPTIONS;
    public static final DisplayImageOptions imageOptions = DEFAULT_OPTIONS;

    /**
     * The instance holds no state; all work goes through the library's own singleton, which has to
     * be initialised before any display call.
     */
    private static final ImageLoader3 INSTANCE = new ImageLoader3();

    public static ImageLoader3 getInstance() {
        return INSTANCE;
    }

    private static DisplayImageOptions options() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    private static DisplayImageOptions placeholderOptions(int placeholder) {
        // One drawable covers loading, an empty url and a failed load; everything else, including
        // caching, comes from DEFAULT_OPTIONS.
        return new DisplayImageOptions.Builder().cloneFrom(DEFAULT_OPTIONS).showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder).showImageOnFail(placeholder).build();
    }

    public void displayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, DEFAULT_OPTIONS);
    }

    public void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    public void displayImage(String url, ImageView imageView, DisplayImageOptions options, int type) {
        // type is ignored, so only the options decide how the image appears.
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    public void displayImage(String url, ImageView imageView, int placeholder, int type) {
        // A new options object is built on each call.
        ImageLoader.getInstance().displayImage(url, imageView, placeholderOptions(placeholder));
    }

    public void displayImage(String url, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener, int type) {
        ImageLoader.getInstance().displayImage(url, imageView, options, listener);
    }

    public void display(String url, ImageView imageView, DisplayImageOptions options, int type) {
        displayImage(url, imageView, options, type);
    }

    public void display(String url, ImageView imageView, int placeholder, int type) {
        displayImage(url, imageView, placeholder, type);
    }

    public void display(String url, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageView, options, listener);
    }

    public void display(String url, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener, int type) {
        displayImage(url, imageView, options, listener, type);
    }

    public void load(String url, ImageView imageView, DisplayImageOptions options, int type) {
        displayImage(url, imageView, options, type);
    }

    public void load(String url, ImageView imageView, int placeholder, int type) {
        displayImage(url, imageView, placeholder, type);
    }

    public void clear(ImageView imageView) {
        // Cancelling first stops a pending load from setting its bitmap after the view has been
        // cleared.
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        imageView.setImageDrawable(null);
    }

    /** From the memory cache only; null when not there. */
    public Bitmap getCachedBitmap(String url) {
        // The library's memory cache keys include the target size, so one url can have several
        // bitmaps; the first one found is returned.
        List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache());
        return cached.isEmpty() ? null : cached.get(0);
    }

    /** The url with the image server's style suffix (such as "!avatar"). */
    public String buildUrl(String url, String suffix) {
        // Null or empty urls come back unchanged. For example, "a.jpg" with "!avatar" gives
        // "a.jpg!avatar".
        return TextUtils.isEmpty(url) ? url : url + suffix;
    }

    public String buildThumbUrl(String url, String suffix) {
        // Thumbnails use the same suffix rule as buildUrl.
        return buildUrl(url, suffix);
    }
}
