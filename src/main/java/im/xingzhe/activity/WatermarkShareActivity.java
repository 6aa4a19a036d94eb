/*
 * Shows one image, passed as a Uri in the intent, in a zoomable view, and lets the user share it
 * or close the screen. onCreate postpones the enter transition until the image loader reports a
 * result. onImageLoaded then resumes the transition and eases the view to a slightly reduced
 * scale. Share buttons call shareImage with a per-button type code. shareImage decodes the image
 * off the main thread and hands the bitmap to the share helper back on the main thread.
 */
package im.xingzhe.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import im.xingzhe.R;
import im.xingzhe.util.ImageLoader3;
import im.xingzhe.util.ImageUtils;
import im.xingzhe.util.ShareUtils;
import im.xingzhe.util.FileUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import uk.co.senab.photoview.PhotoView;

public class WatermarkShareActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.watermark_view)
    PhotoView watermarkView;

    /**
     * 显示的图片 ImageUri
     */
    private Uri imageUri;

    /**
     * The same drawable is used as placeholder while loading, on failure and for an empty uri.
     * RGB_565 with power-of-two sampling keeps decoded bitmaps small.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.summary_default_map)
            .showImageOnFail(R.drawable.summary_default_map)
            .showImageOnLoading(R.drawable.summary_default_map)
            .displayer(new FadeInBitmapDisplayer(300))
            .bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watermark_share_layout);
        ButterKnife.inject(this);
        initToolbar(true);
        Intent intent = getIntent();
        imageUri = intent.getParcelableExtra("image_uri");
        // Postponed so the entry animation waits for the image. The complete, failure and cancel
        // callbacks all resume it through onImageLoaded, so the transition is not left stalled
        // when loading fails.
        ActivityCompat.postponeEnterTransition(this);
        ImageLoadingListener listener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                onImageLoaded();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                onImageLoaded();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                onImageLoaded();
            }
        };
        ImageLoader3.getInstance().displayImage(imageUri.toString(), watermarkView, displayOptions, listener, 8);
    }

    private void onImageLoaded() {
        // The minimum scale equals the animated target below, so the image settles just under full
        // size and cannot be pinched smaller than that.
        watermarkView.setMinimumScale(0.95f);
        // The transition starts from the view's message queue. The 400 ms delay below lets the
        // entry animation run before the zoom animates.
        watermarkView.post(new Runnable() {
            @Override
            public void run() {
                ActivityCompat.startPostponedEnterTransition(WatermarkShareActivity.this);
                watermarkView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        watermarkView.setScale(0.95f, true);
                    }
                }, 400);
            }
        });
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * type is the code chosen in onClick and is passed unchanged to ShareUtils.shareBitmap. The
     * Integer emitted into the stream is not read by the mapping.
     */
    private void shareImage(final int type) {
        Observable.just(Integer.valueOf(type))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Integer, Observable<Bitmap>>() {
                    @Override
                    public Observable<Bitmap> call(Integer integer) {
                        // Runs on the io scheduler because of subscribeOn. Any thrown error goes
                        // to the error action, which only prints the stack trace.
                        return Observable.just(ImageUtils.decodeBitmapFromUri(540, 540, getApplicationContext(), imageUri));
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        String filename = FileUtils.getFileName(WatermarkShareActivity.this, imageUri);
                        ShareUtils.shareBitmap(WatermarkShareActivity.this, bitmap, filename, type);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        // Shown right after subscribing, before decoding finishes, because the work runs
        // asynchronously.
        showToastRes(R.string.dialog_content_processing);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.share_item_wechat:
                shareImage(2);

                break;
            case R.id.share_item_circle:
                shareImage(3);

                break;
            case R.id.share_item_QQ:
                shareImage(0);

                break;
            case R.id.share_item_QQ_zone:
                shareImage(1);

                break;
            case R.id.share_item_weibo:
                shareImage(4);

                break;
            case R.id.share_finish_btn:
                // Only the finish button closes the screen and reports RESULT_OK. The share
                // buttons leave the activity open.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
