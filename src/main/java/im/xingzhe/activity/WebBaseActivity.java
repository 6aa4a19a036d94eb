/*
 * Base screen that hosts a WebView with a toolbar, a two-layer progress bar, file chooser support
 * and download prompts. onCreate reads the display flags from the intent and configures the
 * WebView, but it installs no page or chrome client and loads nothing; subclasses install
 * PageViewClient and ChromeClient and load the page. Page start shows the bar and starts a tick
 * loop on MessageHandler that sweeps the primary progress under the secondary progress, which
 * animateProgress moves forward with the load until page finish animates it to 100 and hides the
 * bar. Back and home step back through WebView history before leaving the screen, and file chooser
 * callbacks stay in fields until onActivityResult delivers the picked files.
 */
package im.xingzhe.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import im.xingzhe.R;
import im.xingzhe.model.database.BiciCookie;
import im.xingzhe.service.DownloadService;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.text.TextSpanUtils;
import im.xingzhe.view.StyledAlertDialogBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

public class WebBaseActivity extends BaseActivity {

    private static final String LOG_TAG = "WebBaseActivity";

    /**
     * Request code shared by chooseFile and the result handling in onActivityResult.
     */
    private static final int REQUEST_FILE_CHOOSER = 1;

    /**
     * Message codes handled by MessageHandler: a repeating 80 ms sweep tick, and a deferred
     * secondary-progress animation with its target in arg1 and its finished flag in arg2.
     */
    private static final int PROGRESS_TICK = 1;
    private static final int MSG_PROGRESS_ANIMATE = 2;

    /**
     * Created in onCreate and used by the page client and animateProgress, so those must only run
     * after onCreate.
     */
    protected MessageHandler messageHandler;

    @InjectView(R.id.webView)
    WebView webView;
    @InjectView(R.id.web_progress)
    ProgressBar progressBar;

    /**
     * Filled from intent extras in onCreate. canToolbar hides the toolbar, homeBackable sets the
     * home arrow on each page start, and proSource falls back to its default when the extra is
     * missing or empty.
     */
    protected String url;
    protected boolean canShare;
    protected boolean canToolbar = true;
    protected boolean homeBackable = true;
    protected String proSource = "headline_button";

    /**
     * Set in onCreateOptionsMenu; until the menu is built it stays null and the share setters do
     * nothing.
     */
    MenuItem shareItem;

    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.toolbar_page_close)
    TextView closeView;

    /**
     * The most recent secondary-progress animator, and the listener that re-posts a queued target
     * when it ends; only one pending listener is kept.
     */
    private ObjectAnimator progressAnimator;
    private Animator.AnimatorListener progressListener;

    /**
     * Asks before each download. The file name is guessed from the URL, Content-Disposition and
     * MIME type. The size shown is formatted bytes when contentLength is positive, or a fixed
     * unknown-size text when it is zero or negative.
     */
    protected DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            BikeLogger.logInfo(LOG_TAG, "onDownloadStart: url = " + url + ", contentDisposition=" + contentDisposition + ", mimetype=" + mimetype + ", contentLength=" + contentLength + ", userAgent=" + userAgent);
            final String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
            String msg;
            if (contentLength > 0) {
                msg = Formatter.formatFileSize(getApplicationContext(), contentLength);
            } else {
                msg = getString(R.string.web_download_dialog_unknown_size);
            }
            new StyledAlertDialogBuilder(WebBaseActivity.this)
                    .setTitle(R.string.dialog_prompt)
                    .setMessage(getString(R.string.web_download_dialog_msg, fileName, msg))
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Saves under a download folder on external storage. The path goes
                            // through getUniqueFilePath, and the original URL is handed to
                            // DownloadService rather than loaded in the WebView.
                            String save2Path = FileUtils.buildExternalDirectoryPath(new String[]{"download"}) + File.separator + fileName;
                            DownloadService.startDownload(getApplicationContext(), url, FileUtils.getUniqueFilePath(save2Path), false);
                        }
                    }).show();
        }
    };

    /**
     * Pending chooser callbacks. filePathCallback serves the single-Uri openFileChooser calls and
     * fileCallback serves onShowFileChooser's Uri array. Each is cleared after one value is
     * delivered.
     */
    private ValueCallback filePathCallback;
    private ValueCallback fileCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutId can be overridden, but the layout must still contain every id injected next,
        // since each is looked up as required.
        setContentView(getLayoutId());
        ButterKnife.inject(this);
        initToolbar(true);
        // Only stored here; this class never loads it.
        url = getIntent().getStringExtra("web_url");
        canShare = getIntent().getBooleanExtra("can_share", true);
        canToolbar = getIntent().getBooleanExtra("can_toolbar", true);
        homeBackable = getIntent().getBooleanExtra("homeBackable", true);
        proSource = getIntent().getStringExtra("pro_source");
        if (TextUtils.isEmpty(proSource)) {
            proSource = "headline_button";
        }
        if (!canToolbar) {
            toolbar.setVisibility(View.GONE);
        }

        // If the WebView has no title yet, the intent's "title" extra is used, and when that is
        // empty too a fixed fallback string.
        String title = webView.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = getIntent().getStringExtra("title");
            if (TextUtils.isEmpty(title)) {
                title = "应用";
            }
        }
        setTitle(title);
        // Must exist before any page callback runs, since onPageStarted posts the first progress
        // tick to it.
        messageHandler = new MessageHandler(this);

        if (webView != null) {
            // The cache is cleared and no-cache mode is set, so each load is fetched fresh rather
            // than reused from an earlier visit.
            webView.clearCache(true);

            webView.setDownloadListener(downloadListener);

            final WebSettings webSettings = webView.getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Mixed-content mode exists only from API 21, hence the version check; compatibility
            // mode lets HTTPS pages load some HTTP resources.
            if (Build.VERSION.SDK_INT >= 21) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSaveFormData(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            // Appends a fixed app marker to the default user agent; trim avoids a doubled space
            // before it.
            String userAgent = webSettings.getUserAgentString().trim() + " RideApp/3.8.5";
            webSettings.setUserAgentString(userAgent);

            bindLongClickListener();
        }
    }

    private void syncSessionCookie(String url) {
        String domain = null;
        final BiciCookie biciCookie = BiciCookie.getByName("sessionid");
        if (biciCookie != null) {
            try {
                final URL urlObject = new URL(url);
                domain = urlObject.getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            final String strCookie = biciCookie.getName() + "=" + biciCookie.getValue() + ";domain=" + domain;
            BikeLogger.logDebug("zdf", "strCookie set for domain = " + domain);
            CookieManager.getInstance().setCookie(domain, strCookie);
        }
    }

    /**
     * Only URLs under one fixed site prefix get the session cookie; other pages load without it.
     * It runs on every page start, so links followed inside that site keep the session in sync.
     */
    private void syncCookiesForUrl(String url) {
        if (url != null && url.startsWith("http://www.webapp.example/")) {
            syncSessionCookie(url);
            CookieManager.getInstance().setAcceptCookie(true);
        }
    }

    /**
     * Has no effect until onCreateOptionsMenu has set shareItem; a null icon keeps the current
     * one.
     */
    protected void setShareItemVisible(boolean visible, Drawable shareIcon) {
        if (shareItem != null) {
            shareItem.setVisible(visible);
            if (shareIcon != null) {
                shareItem.setIcon(shareIcon);
            }
        }
    }

    /**
     * Shows or hides the toolbar's back button, with the given icon when one is given.
     */
    protected void updateBackButton(boolean enabled, Drawable drawable) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
            if (drawable != null) {
                getSupportActionBar().setHomeAsUpIndicator(drawable);
            }
        }
    }

    protected void setShareItemVisible(boolean visible) {
        setShareItemVisible(visible, null);
    }

    /**
     * A null or empty state falls back to the can_share intent flag. Otherwise only the exact
     * string "true" shows the item, so "TRUE" or "1" hide it.
     */
    protected void updateShareState(String shareState) {
        if (TextSpanUtils.isEmptyOrNull(shareState)) {
            setShareItemVisible(canShare);
        } else {
            boolean share = "true".equals(shareState);
            setShareItemVisible(share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share item starts hidden; subclasses or updateShareState make it visible.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        shareItem = menu.findItem(R.id.action_share);
        shareItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @OnClick(R.id.toolbar_page_close)
    protected void pageClose() {
        ActivityCompat.finishAfterTransition(this);
    }

    /**
     * Home steps back through the WebView history before leaving. The close button is shown either
     * way, so once the user has gone back they can leave in one tap instead of walking back
     * through every page. Returns true after going back; with no history it defers to the base
     * class.
     */
    @Override
    protected boolean shouldFinishOnHome() {
        if (closeView != null) {
            closeView.setVisibility(View.VISIBLE);
        }
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.shouldFinishOnHome();
        }
    }

    /**
     * Same as the home case: back walks the WebView history and only leaves the screen once there
     * is nothing left to go back to.
     */
    @Override
    public void onBackPressed() {
        if (closeView != null) {
            closeView.setVisibility(View.VISIBLE);
        }
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending tick and animate messages, so the handler loop stops and no queued message
        // touches views that are being torn down.
        messageHandler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.removeAllViews();
            try {
                webView.clearFormData();
                webView.clearHistory();
                // The WebView is detached from its parent before destroy. Errors during this
                // cleanup are only printed, and the field is nulled afterwards so later null
                // checks skip it.
                final ViewParent viewParent = webView.getParent();
                if (viewParent != null) {
                    ((ViewGroup) viewParent).removeView(webView);
                }
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            webView = null;
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive; once the
     * activity is gone, each message is ignored.
     */
    static class MessageHandler extends Handler {

        private WeakReference<WebBaseActivity> activityRef;

        public MessageHandler(WebBaseActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WebBaseActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                // Sweeps the primary progress under the secondary one: each 80 ms tick adds a
                // tenth of the secondary value and wraps to 0 on reaching it. With secondary 50,
                // the primary goes 0, 5, ..., 45, then 50 wraps to 0. A secondary below 10 gives a
                // step of 0, so the primary stays put. The loop reschedules itself only while the
                // bar is visible, so hiding the bar ends it.
                case PROGRESS_TICK :
                    if (activity.progressBar != null && activity.progressBar.getVisibility() == View.VISIBLE) {
                        int progress = activity.progressBar.getProgress();
                        int sec = activity.progressBar.getSecondaryProgress();
                        if (sec > progress) {
                            progress += (sec / 10);
                            if (progress >= sec) {
                                progress = 0;
                            }
                        }
                        activity.progressBar.setProgress(progress);
                        sendMessageDelayed(obtainMessage(PROGRESS_TICK), 80);
                    }
                    break;
                // Runs a target deferred by animateProgress, but only if it is still ahead of the
                // current secondary value, so the bar never animates backward.
                case MSG_PROGRESS_ANIMATE :
                    if (activity.progressBar != null && activity.progressBar.getVisibility() == View.VISIBLE) {
                        int secondaryProgress = activity.progressBar.getSecondaryProgress();
                        if (secondaryProgress < msg.arg1) {
                            activity.animateProgress(msg.arg1, msg.arg2 != 0);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Long presses go to onLongClickHit with the WebView's hit test result, and its return value
     * decides whether the press is consumed.
     */
    private void bindLongClickListener() {

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return onLongClickHit(webView.getHitTestResult());
            }
        });
    }

    /**
     * Animates the secondary progress from its current value to the target over 400 ms. If an
     * animation is still running, the target is not started now. Instead a listener replaces any
     * earlier pending one and, when the running animation ends, posts the target as
     * MSG_PROGRESS_ANIMATE, so only the latest target is kept. For example, targets 30 and then 60
     * arriving during one animation leave only 60 queued.
     */
    private void animateProgress(final int progress, final boolean finished) {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            // Re-post the target once the running animation ends
            if (progressListener != null) {
                progressAnimator.removeListener(progressListener);
            }
            progressListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Clearing queued animate messages first keeps at most one pending target in
                    // the queue.
                    messageHandler.removeMessages(MSG_PROGRESS_ANIMATE);
                    messageHandler.obtainMessage(MSG_PROGRESS_ANIMATE, progress, finished ? 1 : 0).sendToTarget();
                }
            };
            progressAnimator.addListener(progressListener);
            return;
        }

        int defaultSecondary = progressBar.getSecondaryProgress();

        progressAnimator = ObjectAnimator
                .ofInt(progressBar, "secondaryProgress", defaultSecondary, progress)
                .setDuration(400);
        BikeLogger.logInfo(LOG_TAG, "animToProgress: end = " + finished + " progress = " + progress);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        // The final step hides the bar once it reaches its target, and the tick loop then stops on
        // its next run because the bar is no longer visible.
        if (finished) {
            if (progressListener != null) {
                // 删除非结束listener
                progressAnimator.removeListener(progressListener);
                progressListener = null;
            }
            progressAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    progressBar.setVisibility(View.GONE);
                    BikeLogger.logInfo(LOG_TAG, "onAnimationEnd: " + progress);
                }
            });
        }
        progressAnimator.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled only when a chooser request is pending; a cancelled pick or missing data gives a
        // null Uri.
        if (requestCode == REQUEST_FILE_CHOOSER && (filePathCallback != null || fileCallback != null)) {
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            // The array callback takes precedence. The single-Uri callback is used only when it is
            // the one pending, and it is cleared so it receives exactly one value.
            if (fileCallback != null) {
                handleFileChooserResult(requestCode, resultCode, data);
            } else if (filePathCallback != null) {
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
            }
        }
    }

    /**
     * Builds the Uri array for onShowFileChooser. It is null when the pick was cancelled or
     * returned no data. Otherwise it holds the clip items, or a single Uri parsed from the data
     * string when one is present, which then replaces the clip list.
     */
    @TargetApi(21)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER) {
            return;
        }

        if (fileCallback == null) {
            return;
        }

        Uri[] results = null;

        // Check that the response is a good one
        if (resultCode == RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();

                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }

        // Called even when results is null, so the WebView is told the pick has ended.
        fileCallback.onReceiveValue(results);
        fileCallback = null;
    }

    @LayoutRes
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    /**
     * Hook for subclasses; the default does not consume long presses.
     */
    protected boolean onLongClickHit(WebView.HitTestResult result) {
        return false;
    }

    /**
     * Page lifecycle client; this class does not install it, and WebDisplayActivity sets it in its
     * onCreate.
     */
    protected class PageViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            BikeLogger.logVerbose("zdf", "onPageStarted: " + url);
            BikeLogger.logVerbose("zdf", "onPageStarted: title = " + webView.getTitle());
            // Syncs the session cookie on every page start, which covers links followed inside the
            // site.
            syncCookiesForUrl(url);

            if (!TextUtils.isEmpty(webView.getTitle())) {
                setTitle(webView.getTitle());
            }
            updateBackButton(homeBackable, null);

            // Both layers reset to 0 for the new page. The tick loop starts only when the bar was
            // hidden, so a page start while the bar is already showing does not start a second
            // loop.
            if (progressBar != null) {
                progressBar.setProgress(0);
                progressBar.setSecondaryProgress(0);
                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                    messageHandler.obtainMessage(PROGRESS_TICK).sendToTarget();
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            BikeLogger.logVerbose("zdf", "onPageFinished: " + url);
            BikeLogger.logVerbose("zdf", "onPageFinished: title = " + webView.getTitle());

            if (!TextUtils.isEmpty(webView.getTitle())) {
                setTitle(webView.getTitle());
            }

            // Animates to 100 with the finished flag, which hides the bar afterwards, and stops
            // the tick loop.
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                animateProgress(100, true);
                messageHandler.removeMessages(PROGRESS_TICK);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            BikeLogger.logVerbose("zdf", "shouldOverrideUrlLoading: " + url);
            // Returning true keeps the WebView from loading the link, and if no app can handle it
            // the link is simply ignored. http and https links return false and load in the
            // WebView. The checks are case sensitive, so "HTTP:" counts as a non-web link.
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                // Non-http links are handed to an app that can open them
                Intent uriIntent = new Intent(Intent.ACTION_VIEW);
                uriIntent.setData(Uri.parse(url));
                if (uriIntent.resolveActivity(getPackageManager()) != null) {
                    try {
                        startActivity(uriIntent);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Chrome client for load progress, titles and file uploads; WebDisplayActivity installs it.
     */
    protected class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (progressBar == null) {
                return;
            }

            // Only intermediate values move the bar: 0 is covered by the reset in onPageStarted,
            // and 100 by onPageFinished.
            if (progressBar.getVisibility() == View.VISIBLE
                    && newProgress > 0 && newProgress < 100) {
                animateProgress(newProgress, false);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            BikeLogger.logVerbose("zdf", "onReceivedTitle: " + title);
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }
        }

        /**
         * The openFileChooser overloads are not part of the public WebChromeClient API; older
         * WebView versions call them by signature. All three fill the single-Uri callback.
         */
        public void openFileChooser(ValueCallback callback) {
            filePathCallback = callback;
            chooseFile();
        }

        public void openFileChooser(ValueCallback callback, String acceptType) {
            filePathCallback = callback;
            chooseFile(acceptType);
        }

        public void openFileChooser(ValueCallback callback, String acceptType, String capture) {
            filePathCallback = callback;
            chooseFile(acceptType);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
            // Returning true tells the WebView the callback will be invoked, which
            // onActivityResult does.
            fileCallback = callback;
            chooseFile(fileChooserParams.getAcceptTypes());
            return true;
        }

        private void chooseFile(String... acceptTypes) {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);

            if (acceptTypes != null && acceptTypes.length > 0) {
                String mimeType = acceptTypes[0];
                for (int index = 1; index < acceptTypes.length ; index++) {
                    if (!TextUtils.isEmpty(acceptTypes[index])) {
                        mimeType += "," + acceptTypes[index];
                    }
                }
                if (TextUtils.isEmpty(mimeType)) {
                    mimeType = "*/*";
                } else if (mimeType.contains(",")) {
                    i.putExtra(Intent.EXTRA_MIME_TYPES, mimeType.replaceAll("^[\\s,]+", "").split("\\s*,\\s*"));
                    mimeType = "*/*";
                }

                i.setType(mimeType);
                BikeLogger.logInfo(LOG_TAG, "accept types = " + mimeType);
            }

            startActivityForResult(Intent.createChooser(i, "请选择"), REQUEST_FILE_CHOOSER);
        }
    }

}
