/*
 * Shows either one photo or a swipeable set, as the launching intent chooses. A photo_url extra
 * opens a single zoomable PhotoView; otherwise photo_url_array, positioned at cur_index, fills
 * photoViewPager. default_img, falling back to event_thumb_default, is the placeholder in both
 * modes. A tap closes the screen through the shared-element transition, and a long press offers to
 * save the image, which reloads it through ImageLoader and writes it under the external images
 * directory.
 */
package im.xingzhe.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.ShareUtils;
import im.xingzhe.view.PhotoViewPager;
import im.xingzhe.view.StyledAlertDialogBuilder;

import uk.co.senab.photoview.PhotoView;

/**
 * 查看照片
 */
public class PhotoViewerActivity extends BaseActivity {

    @InjectView(R.id.main_layout)
    RelativeLayout mainLayout;
    @InjectView(R.id.photo_view_pager)
    PhotoViewPager photoViewPager;

    /**
     * Drawable resource read from the default_img extra in onCreate. showImage and the pager use
     * it as the placeholder, so it must be set before either runs.
     */
    @DrawableRes
    int defaultImageRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);
        ButterKnife.inject(this);

        final String photoUrl = getIntent().getStringExtra("photo_url");
        defaultImageRes = getIntent().getIntExtra("default_img", R.drawable.event_thumb_default);
        // photo_url takes precedence; if it is absent and the array is null or empty, nothing is
        // loaded.
        if (photoUrl != null) {
            showImage(photoUrl);
        }else {
            final int index = getIntent().getIntExtra("cur_index", 0);
            final String[] photoUrls = getIntent().getStringArrayExtra("photo_url_array");
            if (photoUrls != null && photoUrls.length > 0) {
                photoViewPager.setDefaultDrawable(defaultImageRes);
                photoViewPager.setImages(this, photoUrls, true);
                photoViewPager.setCurIndex(index);
                photoViewPager.setOnItemClickListener(new PhotoViewPager.ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        ActivityCompat.finishAfterTransition(PhotoViewerActivity.this);
                    }

                    @Override
                    public void onPhotoTap(int position) {
                        ActivityCompat.finishAfterTransition(PhotoViewerActivity.this);
                    }

                    @Override
                    public void onItemLongClick(int position) {
                        // position indexes photoUrls, which lines up with the pager because the
                        // same array was passed to setImages.
                        String imageUrl = photoUrls[position];
                        showSaveDialog(imageUrl);
                    }
                });
                // Counts loads in flight so that overlapping pages share one popup. The popup
                // appears only if a load is still running 300 ms after the latest start, and it
                // closes once the count drops to zero.
                photoViewPager.setImageLoadingListener(new ImageLoadingListener() {
                    int loadingCount = 0;

                    // 延迟显示加载提示，避免加载很快时闪烁
                    Runnable delayedHideTask = new Runnable() {

                        @Override
                        public void run() {
                            if (loadingCount > 0) {
                                showPopup("", false);
                            }
                        }
                    };

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        loadingCount++;
                        // Each start reschedules the task, so a burst of quick starts shows the
                        // popup at most once, 300 ms after the last start.
                        handler.removeCallbacks(delayedHideTask);
                        handler.postDelayed(delayedHideTask, 300);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        onLoadDone();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        onLoadDone();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        onLoadDone();
                    }

                    private void onLoadDone(){
                        // Removing the task here means a load that ends within 300 ms never shows
                        // the popup.
                        handler.removeCallbacks(delayedHideTask);
                        loadingCount--;
                        if (loadingCount <= 0){
                            dismissPopup();
                        }
                    }
                });
            }
        }
    }

    private void showImage(final String url){
        DisplayImageOptions options = new DisplayImageOptions.Builder().
                showImageOnLoading(defaultImageRes).
                showImageForEmptyUri(defaultImageRes).
                showImageOnFail(defaultImageRes).
                cacheInMemory(true).
                cacheOnDisk(true).
                considerExifParams(true).
                build();

        // PhotoView provides pinch zoom in single-photo mode. In addView, -1 and -1 are
        // MATCH_PARENT for width and height.
        final ImageView view = new PhotoView(this);
        // setTransitionName exists only from API 21; the shared-element transition pairs views by
        // this name.
        if (Build.VERSION.SDK_INT >= 21) {
            view.setTransitionName("imageView");
        }

        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mainLayout.addView(view, -1, -1);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.finishAfterTransition(PhotoViewerActivity.this);
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showSaveDialog(url);
                return true;
            }
        });

        // loadImage does not bind to view, so the callbacks set the bitmap, or
        // xingzhe_default_icon on failure, themselves and close the popup in every outcome.
        ImageLoader.getInstance().loadImage(url, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                showEmptyPopup();
            }

            @Override
            public void onLoadingFailed(String s, View targetView, FailReason failReason) {
                dismissPopup();
                view.setImageResource(R.drawable.xingzhe_default_icon);
            }

            @Override
            public void onLoadingComplete(String s, View targetView, Bitmap bitmap) {
                dismissPopup();
                view.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                dismissPopup();
            }
        });
    }

    /**
     * Offers a single option; index 0 is the only case handled, and it passes the same URL to
     * saveImage.
     */
    private void showSaveDialog(final String url) {
        final CharSequence[] items = {"保存到手机"};
        StyledAlertDialogBuilder dialog = new StyledAlertDialogBuilder(this);

        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i){
                    case 0:
                        saveImage(url);
                        break;
                }
            }
        }).show();
    }

    /**
     * Loads the bitmap again by URL instead of reading it from a view, so it works in both modes.
     * With cacheInMemory and cacheOnDisk set, the load can be served from a cache.
     */
    private void saveImage(String imageUrl) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().
                cacheInMemory(true).
                cacheOnDisk(true).
                considerExifParams(true).
                build();

        ImageLoader.getInstance().loadImage(imageUrl, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        App.getInstance().showMessage("图像保存失败");
                    }
                });
            }

            @Override
            public void onLoadingComplete(String url, View view, final Bitmap bitmap) {
                final String path = FileUtils.buildExternalDirectoryPath(new String[]{"images/"});
                // Without an external directory, nothing is saved and no message is shown.
                if (path == null) {
                    return;
                }
                // Files are named by the current time in milliseconds, as images/<millis>.jpg, so
                // saves made in different milliseconds get distinct names.
                final String fileName = System.currentTimeMillis() + ".jpg";
                final String filePath = path + fileName;
                ShareUtils.saveBitmapAndNotify(PhotoViewerActivity.this, bitmap, path, fileName);

                // The toast and the failure message go through runOnUiThread because the listener
                // may be called off the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PhotoViewerActivity.this, String.format("图片已保存至 \"%s\"", filePath), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }
}
