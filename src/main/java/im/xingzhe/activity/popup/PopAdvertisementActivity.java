/*
 * Shows a pushed advertisement as a popup image. onCreate accepts only a PopAdItem extra, passes
 * the intent to AppInitializer, binds views, and loads the ad picture while a progress indicator
 * is shown. Tapping the picture opens the ad target through IntentJumper, while the cancel button
 * and back key just close the popup. Each of these three exits records an analytics event, and
 * closing uses the animations that BasePopupActivity reads from the theme.
 */
package im.xingzhe.activity.popup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.R;
import im.xingzhe.chat.jump.IntentJumper;
import im.xingzhe.model.push.TransmitMessageExtra;
import im.xingzhe.model.push.getui.PopAdItem;
import im.xingzhe.util.AppInitializer;
import im.xingzhe.util.DensityUtil2;

public class PopAdvertisementActivity extends BasePopupActivity {

    @InjectView(R.id.btn_cancel)
    ImageButton cancelBtn;
    @InjectView(R.id.iv_advertisement_image)
    ImageView advertisementImage;
    @InjectView(R.id.clpb_load_image)
    View progressBar;
    /**
     * Set once in onCreate from the launch intent and read again by gotoDetail.
     */
    private PopAdItem adItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        TransmitMessageExtra messageExtra = intent.getParcelableExtra("extra_transmit_extra");
        // The instanceof test also rejects null, so any extra that is missing or of another
        // TransmitMessageExtra subtype closes the popup.
        if (messageExtra == null || ! (messageExtra instanceof PopAdItem)) {
            finish();
            return;
        }
        adItem = (PopAdItem) messageExtra;

        AppInitializer.handleIntent(this, intent);

        setContentView(R.layout.activity_pop_advertisement);
        // Taps outside the window do not close it, so cancel, back or a content tap are the only
        // exits.
        setFinishOnTouchOutside(false);
        // Must follow setContentView, because views are looked up in the layout that was just
        // inflated.
        ButterKnife.inject(this);

        String picUrl = adItem.getPicUrl();
        // Appends a fixed suffix to the picture URL, so "a.jpg" becomes
        // "a.jpg!/both/600x800/quality/75".
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(picUrl)
                .append("!/both/")
                .append(600)
                .append("x")
                .append(800)
                .append("/quality/")
                .append(75);

        String url = urlBuilder.toString();

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.bg_pop_default_image);

        // Uses 10dp rounded corners converted to pixels, and the same default drawable while
        // loading, on an empty URI and on failure. Memory and disk caching are off, so each
        // showing fetches the image again.
        final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(DensityUtil2.dp2px(this, 10.0F)))
                .showImageForEmptyUri(drawable)
                .showImageOnFail(drawable)
                .showImageOnLoading(drawable)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .build();
        // Shows the progress view when loading starts and hides it on completion or failure.
        ImageLoader.getInstance().displayImage(url, advertisementImage, displayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showProgress();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                hideProgress();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                hideProgress();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @OnClick(R.id.pop_advertisement_content)
    void gotoDetail(View view) {
        // Opens the ad target before finishing; the click event is recorded after finish is
        // called.
        IntentJumper.openBanner(this, adItem);
        finish();
        MobclickAgent.onEventValue(getApplicationContext(), "v20_popview_click", null, 1);
    }

    private void showProgress() {
        // Both helpers post through runOnUiThread so the visibility change runs on the main
        // thread, whichever thread the loader calls back on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }
    private void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @OnClick(R.id.btn_cancel)
    public void onCancel(View view) {
        // Records the close event, then finishes with the theme's close animation.
        MobclickAgent.onEventValue(getApplicationContext(), "v20_popview_close", null, 1);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Records the same close event as the cancel button before the default back handling
        // finishes the activity.
        MobclickAgent.onEventValue(getApplicationContext(), "v20_popview_close", null, 1);
        super.onBackPressed();
    }
}
