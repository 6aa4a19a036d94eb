/*
 * Holds per-request image display settings that DisplayOptionsBuilder fills and
 * GlideImageEngine.createRequestWithOptions reads. Drawable fields use -1 to mean not set, and the
 * engine skips those. scaleType and cacheStrategy start at 0, which no constant uses, so the
 * engine's switches then leave Glide's own defaults in place. The engine applies transformation
 * first, then transformations, and uses scaleType only when both are null. Instances have no
 * setters, so every value comes from build().
 */
package im.xingzhe.util.image;

import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;

import com.bumptech.glide.load.Transformation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DisplayOptions {
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SCALE_CENTER_CROP, SCALE_CENTER_INSIDE, SCALE_FIT_CENTER, SCALE_CIRCLE_CROP})
    private @interface ScaleTypeDef{}
    /**
     * Each scale constant maps to centerCrop, centerInside, fitCenter or circleCrop in the engine,
     * and takes effect only when no transformation or transformations are set.
     */
    public static final int SCALE_CENTER_CROP = 1;
    public static final int SCALE_CENTER_INSIDE = 2;
    public static final int SCALE_FIT_CENTER = 3;
    public static final int SCALE_CIRCLE_CROP = 4;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CACHE_ALL, CACHE_NONE, CACHE_DATA, CACHE_RESOURCE, CACHE_AUTOMATIC})
    private @interface CacheStrategyDef{}
    /**
     * Each cache constant selects the DiskCacheStrategy of the same name in the engine; the
     * default of 0 selects none and keeps Glide's default.
     */
    public static final int CACHE_ALL = 1;
    public static final int CACHE_NONE = 2;
    public static final int CACHE_DATA = 3;
    public static final int CACHE_RESOURCE = 4;
    public static final int CACHE_AUTOMATIC = 5;

    private int error;

    private int placeholder;

    private int fallback;

    private int scaleType;

    // 数组与单个图片变换互斥
    private Transformation<Bitmap> transformation;

    private Transformation[] transformations;

    private boolean skipMemoryCache;

    private int cacheStrategy;

    public static DisplayOptionsBuilder builder() {
        return new DisplayOptionsBuilder();
    }

    public int getError() {
        return error;
    }

    public int getPlaceholder() {
        return placeholder;
    }

    public int getFallback() {
        return fallback;
    }

    public boolean isSkipMemoryCache() {
        return skipMemoryCache;
    }

    public int getScaleType() {
        return scaleType;
    }

    public Transformation[] getTransformations() {
        return transformations;
    }

    public Transformation getTransformation() {
        return transformation;
    }

    public int getCacheStrategy() {
        return cacheStrategy;
    }

    public static class DisplayOptionsBuilder {
        /**
         * -1 marks a drawable as unset; createRequestWithOptions calls placeholder, error or
         * fallback only for values other than -1.
         */
        private int error = -1;
        private int placeholder = -1;
        private int fallback = -1;
        private boolean skipMemoryCache;
        private int scaleType;
        // 数组与单个图片变换互斥
        private Transformation transformation = null;
        private Transformation[] transformations = null;
        private int cacheStrategy;


        public DisplayOptionsBuilder placeholder(@DrawableRes int placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public DisplayOptionsBuilder error(@DrawableRes int error) {
            this.error = error;
            return this;
        }

        public DisplayOptionsBuilder fallback(@DrawableRes int fallback) {
            this.fallback = fallback;
            return this;
        }

        public DisplayOptionsBuilder skipMemoryCache(boolean skipMemoryCache) {
            this.skipMemoryCache = skipMemoryCache;
            return this;
        }

        public DisplayOptionsBuilder scaleType(int scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public DisplayOptionsBuilder transformation(Transformation transformation) {
            this.transformation = transformation;
            return this;
        }

        /**
         * Called with no arguments, this stores an empty but non-null array, which still takes the
         * engine's transforms branch and so suppresses scaleType.
         */
        public DisplayOptionsBuilder transformations(Transformation<Bitmap>... transformations) {
            this.transformations = transformations;
            return this;
        }

        public DisplayOptionsBuilder cacheStrategy(int cacheStrategy) {
            this.cacheStrategy = cacheStrategy;
            return this;
        }

        /**
         * Copies each builder field into a new instance, and the transformations array is shared
         * by reference rather than copied. The builder keeps its values, so it can build further
         * instances.
         */
        public DisplayOptions build() {
            DisplayOptions displayOptions = new DisplayOptions();
            displayOptions.placeholder = this.placeholder;
            displayOptions.error = this.error;
            displayOptions.fallback = this.fallback;
            displayOptions.skipMemoryCache = this.skipMemoryCache;
            displayOptions.scaleType = this.scaleType;
            displayOptions.transformation = this.transformation;
            displayOptions.transformations = this.transformations;
            displayOptions.cacheStrategy = this.cacheStrategy;
            return displayOptions;
        }

    }
}
