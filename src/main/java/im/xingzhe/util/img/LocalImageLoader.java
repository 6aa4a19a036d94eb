package im.xingzhe.util.img;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The images decoded from local files are held in the image loader's memory cache.
 */
public class LocalImageLoader {

    /** Frees the decoded images (the app runs low on memory). */
    public static void release() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
    }
}
