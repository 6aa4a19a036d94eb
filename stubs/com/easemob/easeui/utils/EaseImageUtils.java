// Stand-in for EaseUI, the Easemob chat UI kit (com.easemob.easeui), not served by any registry: local paths and decoding of chat images.
package com.easemob.easeui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.easemob.util.PathUtil;

import java.io.File;

public class EaseImageUtils {
    /** Where the image with the given remote URL is kept on this device. */
    public static String getImagePath(String remoteUrl) {
        return new File(PathUtil.getInstance().getImagePath(), nameOf(remoteUrl)).getAbsolutePath();
    }

    /** Where the thumbnail of the given image is kept on this device. */
    public static String getThumbnailImagePath(String thumbRemoteUrl) {
        return new File(PathUtil.getInstance().getImagePath(), "th" + nameOf(thumbRemoteUrl)).getAbsolutePath();
    }

    private static String nameOf(String url) {
        return url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
    }

    /** Decodes the image, sampled down to about the given size. */
    public static Bitmap decodeScaleImage(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
