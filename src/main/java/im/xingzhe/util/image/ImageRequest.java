/*
 * Collects the context, URL, suffix, placeholder, load mode and corner radius through chained
 * setters, then starts a load when one of the ImageView methods is called. Each load rebuilds the
 * final URL with buildUrl and hands it to a lazily created GlideImageEngine. The mode-based
 * methods pick loadWithPlaceholder, loadCircle or loadRounded, while the options methods ignore
 * loadMode, placeholder and cornerRadius.
 */
package im.xingzhe.util.image;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;
import android.text.TextUtils;
import android.widget.ImageView;

import im.xingzhe.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 用来构建图片加载条件
 */

public class ImageRequest implements ImageLoader2{

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MODE_PLACEHOLDER, MODE_CIRCLE, MODE_ROUNDED})
    private @interface LoadModeDef{}
    public static final int MODE_PLACEHOLDER = 0;
    public static final int MODE_CIRCLE = 1;
    public static final int MODE_ROUNDED = 2;

    private Context context;
    private String url;

    @DrawableRes
    private int placeholder = R.drawable.xingzhe_default_icon;
    @LoadModeDef
    private int loadMode = MODE_PLACEHOLDER;
    /**
     * Stays -1 until cornerRadius is called; only MODE_ROUNDED reads it, and it passes the value
     * on unchanged.
     */
    private int cornerRadius = -1;
    private ImageEngine engine;// 图片加载引擎
    private String suffix = null;

    /**
     * Only stores the URL, the same as url does; nothing loads until an ImageView overload is
     * called.
     */
    public ImageRequest load(String url) {
        return url(url);
    }

    public ImageRequest context(Context context) {
        this.context = context;
        return this;
    }

    public ImageRequest url(String url) {
        this.url = url;
        return this;
    }

    public ImageRequest placeholder(@DrawableRes int placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public ImageRequest loadMode(@LoadModeDef int loadMode) {
        this.loadMode = loadMode;
        return this;
    }

    public ImageRequest cornerRadius(int radius) {
        this.cornerRadius = radius;
        return this;
    }

    public ImageRequest suffix(String suffix) {
        this.suffix = suffix;
        return this;
    }

    /**
     * Created on first use and kept, so repeated loads from one request share one engine.
     */
    private ImageEngine getEngine() {
        if (engine == null) {
            engine = new GlideImageEngine();
        }
        return engine;
    }

    private String buildUrl(String url, String suffix) {
        if (TextUtils.isEmpty(url) || url.contains("!") || url.contains("file://") || TextUtils.isEmpty(suffix)) {
            return url;
        } else {
            return url + suffix;
        }
    }

    @Override
    public void load(ImageView imageView) {
        loadWithListener(imageView, null);
    }

    @Override
    public void loadWithListener(ImageView imageView, LoadListener loadListener) {
        // When no context was set, the view's context is stored in the field, so later loads from
        // this request keep using that first context.
        if (context == null) {
            context = imageView.getContext();
        }
        // A loadMode other than the three constants matches no case and loads nothing.
        switch (loadMode) {
            case MODE_PLACEHOLDER:
                getEngine().loadWithPlaceholder(context, buildUrl(url, suffix), imageView, placeholder, loadListener);
                break;
            case MODE_CIRCLE:
                getEngine().loadCircle(context, buildUrl(url, suffix), imageView, placeholder, loadListener);
                break;
            case MODE_ROUNDED:
                getEngine().loadRounded(context, buildUrl(url, suffix), imageView, cornerRadius, placeholder, loadListener);
                break;
        }
    }

    @Override
    public void loadWithOptions(ImageView imageView, DisplayOptions displayOptions) {
        loadWithOptionsAndListener(imageView, displayOptions, null);
    }

    @Override
    public void loadWithOptionsAndListener(ImageView imageView, DisplayOptions displayOptions, LoadListener loadListener) {
        if (context == null) {
            context = imageView.getContext();
        }
        getEngine().loadWithOptions(context, buildUrl(url, suffix), imageView, displayOptions, loadListener);
    }
}
