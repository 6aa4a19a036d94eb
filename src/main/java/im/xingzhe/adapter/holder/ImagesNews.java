/*
 * Base holder for club news items with pictures, shown either in a grid of ImageViews (the photo
 * wall) or as one image sized to its bitmap once loaded. Subclasses call bindPhotoWall or
 * bindSingleImage while binding and hidePhotosFrom to blank unused grid cells; each returns early
 * if its optional view is absent. Each shown picture gets a Pair tag and the inherited
 * imageClickListener.
 */
package im.xingzhe.adapter.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.InjectView;
import butterknife.Optional;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.adapter.ClubNewsAdapter2;
import im.xingzhe.model.json.club.ClubNews;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.ImageLoader3;

import java.lang.ref.WeakReference;

/**
 * 图片新鲜事
 */
abstract class ImagesNews extends BaseClubNews {

    /**
     * Shared loader options: the default news image shows while loading, on failure and for an
     * empty URI, and results are cached in memory and on disk.
     */
    private static final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.ic_default_news_img)
            .showImageOnFail(R.drawable.ic_default_news_img)
            .showImageOnLoading(R.drawable.ic_default_news_img)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    @InjectView(R.id.ct_photo_wall)
    @Optional
    ViewGroup photoWall;

    @InjectView(R.id.iv_news_photo10)
    @Optional
    ImageView singleImage;

    ViewGroup getPhotoWall() {
        return photoWall;
    }

    ImageView getTypeLabel() {
        return singleImage;
    }

    ImagesNews(Context context, ViewGroup parent, ClubNewsAdapter2.ClubNewsListener listener) {
        super(context, parent, listener);
    }

    /**
     * Shows and loads one cell per URL but leaves cells past urls.length as they were; with 3 URLs
     * and 9 cells, cells 0 to 2 load and cells 3 to 8 need hidePhotosFrom(3) to be cleared.
     */
    void bindPhotoWall(ClubNews clubNews, String[] urls) {
        photoWall = photoWall != null ? photoWall : getPhotoWall();
        if (photoWall == null) {
            return;
        }

        // Null or empty input returns before the wall is made visible.
        if (urls == null || urls.length <= 0) {
            return;
        }

        // show photo wall
        photoWall.setVisibility(View.VISIBLE);
        final int childCount = photoWall.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ImageView itemIv = (ImageView) photoWall.getChildAt(i);
            if (i < urls.length) {
                // set image click event
                itemIv.setTag(new Pair<>(i, clubNews.getPicUrl()));
                itemIv.setOnClickListener(imageClickListener);

                itemIv.setVisibility(View.VISIBLE);
                // The filter code is 8 when the news time is 0 or less, and 12 otherwise.
                int filterCode = clubNews.getTime() <= 0L ? 8 : 12;
                ImageLoader3.getInstance().displayImage(urls[i], itemIv, displayOptions, filterCode);
            }
        }
    }

    /**
     * Loads through a listener rather than straight into the view, so the listener can size the
     * view before showing the bitmap.
     */
    void bindSingleImage(ClubNews clubNews, String url) {
        singleImage = singleImage != null ? singleImage : getTypeLabel();
        if (singleImage == null) {
            return;
        }

        singleImage.setTag(new Pair<>(0, url));
        singleImage.setOnClickListener(imageClickListener);

        singleImage.setVisibility(View.VISIBLE);
        // Clears any bitmap left from a recycled row before the new load finishes.
        singleImage.setImageResource(0);
        // Positive-time items request the URL with "!club.big" appended.
        if (clubNews.getTime() > 0L) {
            url += "!club.big";
        }
        ImageLoader.getInstance().loadImage(url, null, displayOptions, new ImageSizingListener(singleImage));
    }

    /**
     * Resets cells from index begin onward; a begin at or past the child count does nothing.
     */
    void hidePhotosFrom(int begin) {
        if (photoWall == null) {
            return;
        }

        final int childCount = photoWall.getChildCount();
        for (int i = begin; i < childCount; i++) {
            ImageView itemIv = (ImageView) photoWall.getChildAt(i);
            resetImage(itemIv);
        }
    }

    /**
     * Hides the cell and drops its image, tag and click listener so a recycled cell shows nothing
     * stale.
     */
    void resetImage(ImageView imageView) {
        imageView.setImageResource(0);
        imageView.setVisibility(View.GONE);
        imageView.setTag(null);
        imageView.setOnClickListener(null);
    }

    /**
     * Holds the view weakly so a pending load does not keep a discarded row alive.
     */
    private static class ImageSizingListener extends SimpleImageLoadingListener {
        private int minHeight;
        private int maxHeight;
        private WeakReference<ImageView> imageRef;

        ImageSizingListener(ImageView imageView) {
            imageRef = new WeakReference<>(imageView);

            minHeight = DensityUtil2.dp2px(App.getInstance(), 100.0f);
            maxHeight = DensityUtil2.dp2px(App.getInstance(), 180.0f);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            int bitmapWidth = loadedImage.getWidth();
            int bitmapHeight = loadedImage.getHeight();
            ImageView imageView = imageRef.get();
            // If the view has been collected, the bitmap is dropped.
            if (imageView == null) {
                return;
            }

            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // Short bitmaps widen in proportion and are center-cropped: with minHeight 300 px, a
            // 400x150 bitmap gives scale 2.0 and width 800 px, with height left as wrap content.
            if (bitmapHeight < minHeight) {
                // scale image width to fill area
                float scale = (float) minHeight / (float) bitmapHeight;
                params.width = (int) ((float) bitmapWidth * scale);
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                // normal
                imageView.setScaleType(ImageView.ScaleType.FIT_START);
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            imageView.setImageBitmap(loadedImage);
        }
    }
}
