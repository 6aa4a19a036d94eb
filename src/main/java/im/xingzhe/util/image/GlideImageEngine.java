/*
 * Turns image requests into Glide loads targeting an ImageView. Each public load method builds a
 * RequestBuilder from GlideUtils.with(context).load(url), attaches a listener that forwards
 * Glide's success or failure to the optional LoadListener, and then calls into(imageView). The
 * placeholder-based paths go through createRequest, which uses one drawable for placeholder, error
 * and fallback and caches all data on disk; loadRounded and loadCircle then apply one extra bitmap
 * transform on top. loadWithOptions instead maps a DisplayOptions onto RequestOptions in
 * createRequestWithOptions. The class keeps no state, so a single instance can serve any number of
 * requests.
 */
package im.xingzhe.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import im.xingzhe.common.image.GlideUtils;

/**
 * glide图片加载器
 */
public class GlideImageEngine implements ImageEngine {

    /**
     * Builds the request from displayOptions and starts it; a null displayOptions loads with empty
     * RequestOptions.
     */
    @Override
    public void loadWithOptions(Context context, String url, ImageView imageView, DisplayOptions displayOptions, LoadListener loadListener) {
        RequestBuilder builder =
                createRequestWithOptions(context, url, imageView, displayOptions, loadListener);
        builder.into(imageView);
    }

    @Override
    public void loadWithPlaceholder(final Context context, String url, final ImageView imageView, int placeholder, LoadListener loadListener) {
        final RequestBuilder request =
                createRequest(context, url, imageView, placeholder, loadListener);
        request.into(imageView);
    }

    /**
     * apply merges the rounded-corner transform into the options createRequest already set, so the
     * placeholder and disk cache settings are kept.
     */
    @Override
    public void loadRounded(Context context, String url, final ImageView imageView, int radius, int placeholder, LoadListener loadListener) {
        final RequestBuilder request =
                createRequest(context, url, imageView, placeholder, loadListener);
        final RequestOptions requestOptions = roundedOptions(radius);
        request.apply(requestOptions).into(imageView);
    }

    @Override
    public void loadCircle(Context context, String url, ImageView imageView, int placeholder, LoadListener loadListener) {
        final RequestBuilder request =
                createRequest(context, url, imageView, placeholder, loadListener);
        final RequestOptions requestOptions = circleOptions();
        request.apply(requestOptions).into(imageView);
    }

    /**
     * Hands the view to clear on whatever GlideUtils.with returns for this context.
     */
    @Override
    public void clear(Context context, View view) {
        GlideUtils.with(context).clear(view);
    }

    /**
     * The same drawable is reused as error, shown when the load fails, and as fallback, shown for
     * a null model, so a bad or null url still shows the placeholder.
     */
    private RequestBuilder createRequest(final Context context, final String url,
                                                       final ImageView imageView,
                                                       final int placeholder,
                                                       final LoadListener loadListener) {
        return GlideUtils.with(context)
                .load(url)
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder).fallback(placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (loadListener != null) {
                            loadListener.onLoadFailed(url, imageView);
                        }
                        // Returning false lets Glide continue its default handling, so the error
                        // drawable is still set on the target after the listener has run.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (loadListener != null) {
                            loadListener.onLoadSuccess(url, imageView);
                        }
                        // Returning false again leaves it to Glide to put the loaded drawable into
                        // the target; the listener only observes the result.
                        return false;
                    }
                });
    }

    private RequestBuilder createRequestWithOptions(final Context context, final String url,
                                                                  final ImageView imageView,
                                                                  final DisplayOptions displayOptions,
                                                                  final LoadListener loadListener) {
        // Starts empty, so each setting below is opt-in and anything left unset keeps Glide's
        // default.
        final RequestOptions requestOptions = new RequestOptions();
        if (displayOptions != null) {
            int placeHolder = displayOptions.getPlaceholder();
            if (placeHolder != -1) {
                requestOptions.placeholder(placeHolder);
            }
            int error = displayOptions.getError();
            if (error != -1) {
                requestOptions.error(error);
            }
            int fallback = displayOptions.getFallback();
            if (fallback != -1) {
                requestOptions.fallback(fallback);
            }
            // Priority runs from the single transformation, to the transformations array, to
            // scaleType; only one of the three is applied.
            Transformation transformation = displayOptions.getTransformation();
            if (transformation != null) {
                requestOptions.transform(transformation);
            } else {
                Transformation[] transformations = displayOptions.getTransformations();// 数组与单变换变量互斥
                if (transformations != null) {
                    requestOptions.transforms(transformations);
                } else {
                    // A scaleType of 0, or any value that is not a constant, matches no case and
                    // adds no scaling.
                    switch (displayOptions.getScaleType()) {
                        case DisplayOptions.SCALE_CENTER_CROP:
                            requestOptions.centerCrop();
                            break;
                        case DisplayOptions.SCALE_CENTER_INSIDE:
                            requestOptions.centerInside();
                            break;
                        case DisplayOptions.SCALE_FIT_CENTER:
                            requestOptions.fitCenter();
                            break;
                        case DisplayOptions.SCALE_CIRCLE_CROP:
                            requestOptions.circleCrop();
                            break;
                    }
                }
            }
            // This is applied unconditionally, so the builder default of false explicitly turns
            // memory caching on.
            requestOptions.skipMemoryCache(displayOptions.isSkipMemoryCache());// 是否跳过内存缓存
            // A cacheStrategy of 0 or an unknown value leaves the disk strategy unset, whereas
            // createRequest forces DiskCacheStrategy.ALL.
            switch (displayOptions.getCacheStrategy()) {
                case DisplayOptions.CACHE_ALL:
                    requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
                    break;
                case DisplayOptions.CACHE_AUTOMATIC:
                    requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                    break;
                case DisplayOptions.CACHE_DATA:
                    requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
                    break;
                case DisplayOptions.CACHE_NONE:
                    requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
                    break;
                case DisplayOptions.CACHE_RESOURCE:
                    requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                    break;
            }
        }
        // The listener matches createRequest's: it reports the url passed in, after any suffix was
        // added, together with the target view, and returns false so Glide still updates the view.
        return GlideUtils.with(context)
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (loadListener != null) {
                            loadListener.onLoadFailed(url, imageView);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (loadListener != null) {
                            loadListener.onLoadSuccess(url, imageView);
                        }
                        return false;
                    }
                })
                .apply(requestOptions);
    }

    private RequestOptions circleOptions() {
        final Transformation<Bitmap> transform = new CircleCrop();
        return transformOptions(transform);
    }


    /**
     * The radius goes straight to Glide's RoundedCorners, in pixels.
     */
    private RequestOptions roundedOptions(int radius) {
        final Transformation<Bitmap> transform = new RoundedCorners(radius);
        return transformOptions(transform);
    }

    /**
     * Wraps a single bitmap transform in new RequestOptions so it can be merged into a request
     * with apply. circleOptions and roundedOptions build a new transform on each call.
     */
    private RequestOptions transformOptions(Transformation<Bitmap> transformation) {
        return new RequestOptions().transform(transformation);
    }


}
