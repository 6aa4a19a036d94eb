/*
 * Loads a URL into an ImageView in one of four fixed forms. It turns the type into a URL suffix
 * and hands off to ImageRequest in its default placeholder mode. An unknown type matches no case
 * and loads nothing. TYPE_ORIGINAL passes a null suffix, which ImageRequest.buildUrl treats as
 * empty, so the URL is left unchanged.
 */
package im.xingzhe.util.image;

import android.content.Context;
import android.widget.ImageView;

import im.xingzhe.R;

public class ImageHelper {

    public static final int TYPE_SMALL = 0;
    public static final int TYPE_MEDIUM = 1;
    public static final int TYPE_MEDAL = 2;
    public static final int TYPE_ORIGINAL = 3;

    public static void load(Context mContext, String url, ImageView mImageView, int type) {
        switch (type) {
            case TYPE_SMALL:
                loadWithSuffix(mContext, url, mImageView, "!/both/160x160/quality/75");
                break;
            case TYPE_MEDIUM:
                loadWithSuffix(mContext, url, mImageView, "!/both/380x380/quality/75");
                break;
            case TYPE_MEDAL:
                loadWithSuffix(mContext, url, mImageView, "!medal.S");
                break;
            case TYPE_ORIGINAL:
                loadWithSuffix(mContext, url, mImageView, null);
                break;
        }
    }

    /**
     * All types share the same placeholder drawable, which the engine also shows on error and for
     * a null URL.
     */
    private static void loadWithSuffix(Context mContext, String url, ImageView mImageView, String suffix) {
        ImageRequest request =
                new ImageRequest();
        request.context(mContext)
                .url(url)
                .placeholder(R.drawable.medal_defalut)
                .suffix(suffix)
                .load(mImageView);
    }

}
