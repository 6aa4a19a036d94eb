/*
 * Runs the splash screen. It asks for location, storage and phone-state permissions, then starts
 * app services and the presenter, and waits for showLaunchBanner to hand it a banner. A null
 * banner goes straight on. An image banner is shown from its local file, and a banner of type 2300
 * plays a muted packaged video; each has a one-second countdown in countText that ends in
 * goToMain. goToMain only acts once bannerReceived and mayEnterMain are both true, so a skip, a
 * banner click or the end of the countdown each sets mayEnterMain first. onDestroy cancels the
 * pending image load, handler tasks, permission subscription and video.
 */
package im.xingzhe.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.chat.jump.IntentJumper;
import im.xingzhe.model.database.LaunchBanner;
import im.xingzhe.mvp.presetner.LaunchPresenter;
import im.xingzhe.mvp.presetner.compare.CollapsiblePresenter;
import im.xingzhe.mvp.view.activity.MainTabActivity;
import im.xingzhe.mvp.view.compare.LaunchBannerView;
import im.xingzhe.util.AppInitializer;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.ImageLoader3;
import im.xingzhe.view.CustomerVideoView;
import im.xingzhe.view.StyledAlertDialogBuilder;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;

public class LaunchActivity extends FragmentActivity implements View.OnClickListener, LaunchBannerView{

    private ImageView bannerView = null;

    /**
     * Main-thread handler that carries the startApp delay and every countdown tick; onDestroy
     * clears all its callbacks so no tick can reach goToMain after the activity is gone.
     */
    private Handler handler = new Handler();

    /**
     * Set only in showLaunchBanner; until then goToMain returns without doing anything, even when
     * mayEnterMain is already true.
     */
    private boolean bannerReceived = false;

    /**
     * Second gate for goToMain; every path that means to leave (countdown end, skip, banner click,
     * image failure, missing file, null banner) sets it to true just before calling goToMain.
     */
    private boolean mayEnterMain = false;

    private CollapsiblePresenter presenter;

    /**
     * Permission-request subscription, kept so onDestroy can dispose it if the activity is
     * destroyed before a result arrives.
     */
    Disposable disposable;

    /**
     * One tick per second: it decrements countdown and either leaves or refreshes the label and
     * reschedules itself. With countdown 3, the ticks at 1 s and 2 s show 2 and 1, and the tick at
     * 3 s reaches 0 and enters the main screen.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown <= 0) {
                mayEnterMain = true;
                goToMain(false);
            } else {
                countText.setText(getString(R.string.launch_jump_second, countdown));
                handler.postDelayed(countdownTask, 1000);
            }
        }
    };

    /**
     * Image banner kept for onClick, which builds the banner's target intent from it; it stays
     * null for video banners and when no banner arrives.
     */
    private LaunchBanner banner;

    private TextView countText;
    private int countdown;

    private VideoView videoView;

    /**
     * Set when the user leaves for the system app settings from the permission dialog; onStart
     * consumes it on return to continue startup.
     */
    private boolean returnedFromSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        BikeLogger.logBike("LaunchActivity onCreate === ");

        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and above, OR-ing SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION into the current
            // flags lets the layout extend behind the navigation bar without dropping flags
            // already set.
            int option = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            window.getDecorView().setSystemUiVisibility(option);
        }

        bannerView = (ImageView) findViewById(R.id.iv_launch);
        countText = (TextView) findViewById(R.id.count_text);
        countText.setOnClickListener(this);
        // The presenter is created before the permission request so startApp can call it as soon
        // as permissions resolve.
        presenter = new LaunchPresenter(this);

        requestPermissions();
    }

    /**
     * Startup after permissions: expand runs at once, collapse runs 50 ms later only if bannerView
     * has not been cleared by onDestroy, and AppInitializer gets the application context rather
     * than this activity.
     */
    private void startApp() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bannerView == null) {
                    return;
                }
                presenter.collapse();

            }
        }, 50L);
        presenter.expand();
        AppInitializer.initialize(getApplicationContext());
    }



    /**
     * RxPermissions emits one Boolean for the whole set of requested permissions. Granting, or
     * pressing Cancel in the denial dialog, leads to initServices and startApp, while the settings
     * button defers them to onStart.
     */
    private void requestPermissions() {
        new com.tbruyelle.rxpermissions2.RxPermissions(this)
                .request(
                        "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_PHONE_STATE" // 读取手机信息
                )
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        handlePermissionResult((Boolean) o);
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    public void handlePermissionResult(Boolean granted) {
                        if (granted) {
                            App.getInstance().initServices();
                            startApp();
                        } else {
                            // 缺少权限
                            new StyledAlertDialogBuilder(LaunchActivity.this)
                                    .setTitle(R.string.permission_prompt)
                                    .setMessage(R.string.permission_content)
                                    .setPositiveButton(R.string.dialog_btn_goto_setting, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            IntentJumper.openAppSettings((Context) LaunchActivity.this);
                                            // Raised after opening settings so that onStart,
                                            // called when the user comes back, resumes startup
                                            // instead of leaving the splash waiting.
                                            returnedFromSettings = true;
                                        }
                                    }).setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            App.getInstance().initServices();
                                            startApp();
                                        }
                                    }).show();
                        }
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (returnedFromSettings) {
            // Cleared before use so a later onStart, such as after switching back from another
            // app, does not initialize services and start the presenter a second time.
            returnedFromSettings = false;
            App.getInstance().initServices();
            startApp();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BikeLogger.logBike("LaunchActivity onResume === ");
        // Resumes a video banner stopped while the activity was in the background; videoView is
        // null unless playVideo ran.
        if (videoView != null && !videoView.isPlaying()) {
            videoView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bannerView != null) {
            try {
                // Cancels any image load still aimed at bannerView and drops its drawable; nulling
                // bannerView also makes the delayed collapse in startApp return early.
                ImageLoader.getInstance().cancelDisplayTask(bannerView);
                bannerView.setImageDrawable(null);
                bannerView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (presenter != null) {
            presenter.toggle();
        }

        if (disposable != null) {
            disposable.dispose();
        }

        if (videoView != null) {
            try {
                videoView.stopPlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.gc();
        BikeLogger.logBike("LaunchActivity onDestroy ");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        BikeLogger.logDebug("bici_bike", "[LaunchActivity] onLowMemory");
    }

    private synchronized void goToMain(boolean showIntro) {
        goToMain(showIntro, (Intent[]) null);
    }

    /**
     * Builds the MainTabActivity intent, copying the launch intent's action, extras and data so
     * whatever the app was opened with is passed on, and sets show_intro. With extra intents,
     * startActivities puts the main screen first and the extras above it, so backing out of a
     * banner's page lands on the main screen; either way this activity finishes.
     */
    private synchronized void goToMain(boolean showIntro, Intent... other) {
        // Both flags must be true: bannerReceived shows the banner decision is done and
        // mayEnterMain that a caller chose to leave.
        if (!bannerReceived || !mayEnterMain) {
            return;
        }
        final Intent intent = new Intent(this, MainTabActivity.class);
        intent.putExtra("show_intro", showIntro);
        if (getIntent().getAction() != null) {
            intent.setAction(getIntent().getAction());
        }
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        if (getIntent().getData() != null) {
            intent.setData(getIntent().getData());
        }
        if (other != null && other.length > 0) {
            int otherLength = other.length;
            Intent[] intents = new Intent[otherLength + 1];
            intents[0] = intent;
            System.arraycopy(other, 0, intents, 1, otherLength);
            startActivities(intents);
        } else {
            startActivity(intent);
        }
        finish();
    }

    /**
     * Shows an image banner from its downloaded file; when the file is absent, or the load fails
     * or is cancelled, it enters the main screen at once instead of counting down.
     */
    private void showBanner(final ImageView imageView, final LaunchBanner launchBanner) {
        if (launchBanner == null) {
            return;
        }
        BikeLogger.logInfo("launch", "show banner= " + launchBanner.getServerId());
        File bannerFile = launchBanner.getBannerImageFile();
        if (bannerFile.exists()) {
            // RGB_565 with no memory cache keeps this one-time full-screen bitmap small and out of
            // the in-memory cache, while disk caching stays on.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheInMemory(false)
                    .cacheOnDisk(true).build();
            ImageLoader3.getInstance().display("file://" + bannerFile.getAbsolutePath(), imageView, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    mayEnterMain = true;
                    goToMain(false);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // The image view only becomes clickable once the banner is drawn, so a click
                    // never targets an empty view.
                    imageView.setOnClickListener(LaunchActivity.this);
                    // 3秒后进入主界面
                    countdown = 3;
                    countText.setText(getString(R.string.launch_jump_second, countdown));
                    countText.setVisibility(View.VISIBLE);

                    handler.postDelayed(countdownTask, 1000);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    mayEnterMain = true;
                    goToMain(false);
                }
            }, 8);
        } else {
            mayEnterMain = true;
            goToMain(false);
        }
    }

    @Override
    public void showLaunchBanner(LaunchBanner launchBanner) {
        bannerReceived = true;
        if (launchBanner == null) {
            mayEnterMain = true;
            goToMain(false);
        } else {
            // Type 2300 carries a link in bannerUrl rather than an image file, and only the image
            // branch stores the banner, so onClick does nothing for the image view when a video
            // banner is shown.
            if (launchBanner.getType() == 2300) {
                // 视频广告的bannerUrl 存储的是 链接地址
                playVideo(launchBanner.getBannerUrl());
            } else {
                // 普通图片广告
                this.banner = launchBanner;
                showBanner(bannerView, banner);
            }

        }
    }

    private void playVideo(final String url) {
        // Created with the application context and inserted at index 0 of rl_video, so it fills
        // that layout centered beneath its other children.
        videoView = new CustomerVideoView(getApplicationContext());

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(layoutParams);

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_video);
        rl.addView(videoView, 0);

        // The video comes from a resource packaged with the app; url is used only as the click
        // target below.
        String path = "android.resource://" + getPackageName() + "/2131623941";
        videoView.setVideoURI(Uri.parse(path));
        videoView.start();
        videoView.setVisibility(View.VISIBLE);
        // The volume is set to zero on the prepared player, so the video always plays silently.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setVolume(0, 0);
            }
        });
        // Tapping anywhere on the video layout stops the countdown and opens WebActivity with the
        // link on top of the main screen through goToMain.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LaunchActivity.this, WebActivity.class);
                intent.putExtra("web_url", url);
                intent.putExtra("title", "");
                intent.putExtra("can_share", true);
                handler.removeCallbacks(countdownTask);
                mayEnterMain = true;
                goToMain(false, intent);
            }
        });

        // Video banners count down from 5 instead of 3, so the first tick shows 4 after one second
        // and the main screen opens after five.
        countdown = 5;
        countText.setText(getString(R.string.launch_jump_second, countdown));
        countText.setVisibility(View.VISIBLE);
        handler.postDelayed(countdownTask, 1000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_launch:
                if (banner != null) {
                    Intent intent = IntentJumper.createBannerIntent(this, banner);
                    // When the banner yields no intent the countdown keeps running and only the
                    // click event is recorded.
                    if (intent != null) {
                        handler.removeCallbacks(countdownTask);
                        mayEnterMain = true;
                        goToMain(false, intent);
                    }
                }
                MobclickAgent.onEventValue(getApplicationContext(), "v20_start_ad_click", null, 1);
                break;

            case R.id.count_text:
                // Removing the pending tick first keeps countdownTask from calling goToMain again
                // after finish.
                handler.removeCallbacks(countdownTask);
                mayEnterMain = true;
                goToMain(false);

                MobclickAgent.onEventValue(getApplicationContext(), "v20_start_ad_close", null, 1);
                break;
        }
    }

    @Override
    public Activity getLaunchActivity() {
        return this;
    }
}
