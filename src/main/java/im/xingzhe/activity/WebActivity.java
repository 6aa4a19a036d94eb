/*
 * Hosts a web page in a WebView and connects it to native sharing, image saving, login and in-app
 * payment. Page scripts call into the JsBridge registered as "control", and after each page load
 * the activity calls page functions such as sendShare2Native, sendPic2Native, sendTitle2Native and
 * sendContent2Native to collect share settings. Share state lives in fields (shareType,
 * localImagePath, thumbUrl, shareTitle, shareContent, sharing) that the share dialog listener
 * reads and then resets to link mode. Payments go through the WeChat or Alipay SDKs, and a
 * pro-permission reload follows a successful payment; finish() on a pro page waits for that reload
 * before closing.
 */
package im.xingzhe.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.baidu.mapapi.model.LatLng;
import com.baidu.tts.loopj.Base64;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.ShareDialog;
import im.xingzhe.model.database.ProPerms;
import im.xingzhe.mvp.repository.ProPermsRepository;
import im.xingzhe.mvp.view.activity.AccountNumLoginActivity;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.service.DownloadService;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.BitmapUtils;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.JsonUtils;
import im.xingzhe.util.PayResult;
import im.xingzhe.util.ShareUtils;
import im.xingzhe.util.text.TextSpanUtils;
import im.xingzhe.view.ShareView;
import im.xingzhe.view.StyledAlertDialogBuilder;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * Extends WebBaseActivity: webView, url, messageHandler, homeBackable, proSource and
 * updateShareState are used here but not declared in this class.
 */
public class WebActivity extends WebBaseActivity {

    /**
     * Link mode: the page is shared as a link built from shareTitle, shareContent, a thumbnail and
     * the current page URL.
     */
    private static final int SHARE_MODE_DEFAULT = 1;
    /**
     * Screenshot mode: set by the page's share() call, so the listener captures the WebView as a
     * bitmap.
     */
    private static final int SHARE_MODE_SCREENSHOT = 2;
    /**
     * Local image mode: set by syncSessionCookie, so the listener shares the file at
     * localImagePath.
     */
    private static final int SHARE_MODE_LOCAL_IMAGE = 3;

    /**
     * Set from the page's answer to sendShare2Native or from isNeedShare; only the exact string
     * "true" makes it true.
     */
    private boolean needShare;

    /**
     * The three share fields are filled asynchronously by evaluateJavascript callbacks or JsBridge
     * calls, so they can still be null when a share starts.
     */
    private String thumbUrl;
    private String shareTitle;
    private String shareContent;
    /**
     * Type codes the page passes as the first argument of JsBridge.pay.
     */
    public static final int PAY_WECHAT = 0;
    public static final int PAY_ALIPAY = 1;

    //本地分享图片
    private String localImagePath;

    /**
     * Non-null only while registered: between onStart and onStop. The null check also keeps it
     * from being registered twice.
     */
    private WebActivity.DownloadReceiver downloadReceiver;
    /**
     * Set when a save request also asked to share; the receiver opens the share dialog for a
     * finished download only while this is true.
     */
    private boolean waitingDownload;

    /**
     * Holds the raw payParams string of the most recent pay() call from the page.
     */
    public static String lastPayParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // webView and url are used right after this call, so they must be ready once
        // super.onCreate returns.
        super.onCreate(savedInstanceState);
        webView.setWebChromeClient(bindLongClickListener());
        webView.setWebViewClient(createWebViewClient());
        // Methods of the bridge object become callable from page scripts as control.<method>;
        // WebView runs them on its own background thread, not the UI thread.
        webView.addJavascriptInterface(new JsBridge(), "control");
        webView.loadUrl(url);
        shareHelper = new ShareDialog(this);
        ShareView shareView = new ShareView(this);
        shareView.setItems(new int[]{0, 1, 2, 3, 4, 9, 7});
        shareView.setShareItemClickListener(shareListener);
        // The dialog is created once and reused; onShareClicked, JsBridge.share and
        // syncSessionCookie only show it.
        shareHelper.createDialog(shareView);
    }

    protected ChromeClient bindLongClickListener() {
        // Protected factory so a subclass can supply a different chrome client.
        return new ChromeClient();
    }

    protected PageViewClient createWebViewClient() {
        return new PageViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Waits 500 ms after the page finishes before asking it for share info, which
                // gives page scripts time to run; requestShareInfo returns at once if the activity
                // is finishing.
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestShareInfo();
                    }
                }, 500L);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                BikeLogger.logVerbose("WebShare", "onLoadResource, url = " + url);
                // Plain substring tests, so a URL such as "a.jpg?w=200" also counts as an image.
                if (url.contains(".png") || url.contains(".jpg") || url.contains(".jpeg")) {
                    // The key is the page URL, not the resource URL, and only the first image seen
                    // on each page is kept. Link sharing uses it as a fallback thumbnail.
                    if (!imageMap.containsKey(view.getUrl())) {
                        BikeLogger.logVerbose("WebShare", "onLoadResource imageMap.put, view.getUrl() = " + view.getUrl() + ", url = " + url);
                        imageMap.put(view.getUrl(), url);
                    }
                }
            }
        };
    }

    private void registerDownloadReceiver() {
        // Makes registration idempotent across repeated onStart calls.
        if (downloadReceiver != null) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        // The action must match the one DownloadReceiver.onReceive checks.
        intentFilter.addAction("im.xingzhe.download_completed");
        downloadReceiver = new DownloadReceiver(this);
        registerReceiver(downloadReceiver, intentFilter);
    }

    private void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with onStop: a download that finishes while the activity is stopped will not open
        // the share dialog.
        registerDownloadReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterDownloadReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The wechat_pay_success flag is consumed once: it is cleared before the reload so the
        // next resume does not reload again. Pro pages also refresh permissions.
        if(((BaseSharedPreference) AppSettings.getInstance()).getBoolean("wechat_pay_success", false) && webView != null && url != null) {
            ((BaseSharedPreference) AppSettings.getInstance()).putValue("wechat_pay_success", Boolean.valueOf(false));
            if(url.contains("http://cyclingapp.example/app_pro/#/")) {
                loadProPerms();
            }
            webView.loadUrl(url);
        }
    }

    @Override
    public void finish() {
        // Without a url there is no page that could need a permission refresh, so the activity
        // closes at once.
        if(url == null || url.equals("")) {
            super.finish();
        } else if(url.contains("http://cyclingapp.example/app_pro/#/") && App.getInstance().getCurrentUser() != null) {
            // A payment on the page may have changed the perms: the page closes once they are reloaded.
            closing = true;
            loadProPerms();
        } else {
            super.finish();
        }
    }

    /**
     * Empty hook for subclasses. It is called with the chosen share target only when the listener
     * runs to its end, not on its early returns.
     */
    protected void onShareCompleted(int type){}

    /**
     * Static, holding the activity through a WeakReference so the receiver keeps no strong link to
     * it; onReceive therefore has to allow for a null activity.
     */
    private static class DownloadReceiver extends BroadcastReceiver {

        WeakReference<WebActivity> activityRef;

        DownloadReceiver(WebActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            WebActivity activity = activityRef.get();
            String action = intent.getAction();

            if ("im.xingzhe.download_completed".equals(action)) {
                // Path of the downloaded file; an empty or null path makes syncSessionCookie
                // return without changes.
                String targetPath = intent.getStringExtra("im.xingzhe.output_path");
                // Downloads started with share=false only save the file and never open the dialog.
                if (activity != null && activity.waitingDownload) {
                    activity.syncSessionCookie(targetPath);
                }
            }
        }
    }

    /**
     * Maps each page URL to the first image URL loaded on that page; written in onLoadResource and
     * read by the share listener.
     */
    Map<String,String> imageMap = new HashMap<>();

    private Subscription proPermsSubscription;
    /**
     * Set only by finish(); when true, the end of a permission load closes the activity.
     */
    private boolean closing;

    /**
     * Does nothing when no user is logged in, so finish() checks the user before setting closing.
     */
    private void loadProPerms() {
        if(App.getInstance().getCurrentUser() != null) {
            proPermsSubscription = new ProPermsRepository()
                    .loadProPerms()
                    .observeOn(Schedulers.io()).subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // The error path also goes through handlePerms, so a closing activity still
                    // finishes when the load fails.
                    handlePerms(null);
                }

                @Override
                public void onNext(Object o) {
                    ProPerms perms = (ProPerms)o;
                    handlePerms(perms);
                }

                public void handlePerms(ProPerms perms) {
                    // The repository has stored them in place of the old ones (ProPerms.getProPerms).
                    if (closing) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Calls the base finish directly; calling this class's finish()
                                // would start another reload instead of closing.
                                WebActivity.super.finish();
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending permission load so its callbacks do not run after destruction.
        if(proPermsSubscription != null) {
            proPermsSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected boolean shouldFinishOnHome() {
        // When homeBackable is false the activity stays open on the home action; otherwise the
        // base class decides.
        if(homeBackable){
            return super.shouldFinishOnHome();
        } else {
            return false;
        }
    }

    @Override
    protected boolean onLongClickHit(WebView.HitTestResult result) {
        // Only long presses on images are consumed; returning false leaves other hit types to the
        // default handling.
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
            final String imageUrl = result.getExtra();
            syncCookiesForUrl(imageUrl);
            return true;
        }
        return false;
    }

    private void syncCookiesForUrl(final String imageUrl) {
        // Item index 0 saves and index 1 saves then shares; this order must match the switch
        // below.
        final CharSequence[] items = {getString(R.string.save), getString(R.string.share_image)};
        new StyledAlertDialogBuilder(this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                saveOrShareImage(imageUrl, false);
                                break;
                            case 1:
                                saveOrShareImage(imageUrl, true);
                                break;
                        }
                    }
                }).show();
    }

    private void saveOrShareImage(String url, boolean share) {
        // An empty directory path means there is nowhere to save, so nothing happens.
        String targetDir = FileUtils.buildExternalDirectoryPath("download");
        if (TextUtils.isEmpty(targetDir)) {
            return;
        }
        // 允许base64图片
        final Pattern pattern = Pattern.compile("^data:image/(.*);base64,(.*)");
        Matcher matcher = pattern.matcher(url);
        if (matcher.matches()) {
            String ext = matcher.group(1);
            String dataBase64 = matcher.group(2);
            byte[] data = Base64.decode(dataBase64, 0);
            // The current time in milliseconds names the file, for example 1700000000000.png, so
            // repeated saves get distinct names.
            File targetFile = new File(targetDir, System.currentTimeMillis() + "." + ext);
            // Rejects names that resolve outside the download directory, for example an extension
            // that contains "../".
            if (!isInsideDirectory(new File(targetDir), targetFile)) {
                return;
            }
            FileUtils.writeBytes(data, targetFile.getAbsolutePath());
            if (share) {
                // The data image is written synchronously, so the share dialog can open at once
                // without waiting for a download broadcast.
                syncSessionCookie(targetFile.getAbsolutePath());
            }
        } else {
            String filename = FileUtils.getFileName(url);
            // A name that resolves upward, for example "../x.png", fails the check below and
            // nothing is downloaded.
            File targetFile = new File(targetDir, filename);
            if (!isInsideDirectory(new File(targetDir), targetFile)) {
                return;
            }
            // Set before the download starts so the completion broadcast sees whether sharing was
            // requested.
            waitingDownload = share;
            DownloadService.startDownload(this, url, targetFile.getAbsolutePath());
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks. The separator is added so that base "/a/download"
     * does not accept "/a/download2/x", and the directory itself does not count as inside. Any
     * IOException counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (R.id.action_share == id) {
            // The share item is handled here and still passed on to super.
            onShareClicked();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Switches sharing to local image mode for imagePath and opens the dialog if hidden; an empty
     * path leaves all share state unchanged.
     */
    void syncSessionCookie(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        shareType = SHARE_MODE_LOCAL_IMAGE;
        localImagePath = imagePath;
        if (!shareHelper.isShowing()) {
            shareHelper.show(true);
        }
    }

    void onShareClicked() {
        // Refreshes share info before the login check; the results arrive asynchronously, possibly
        // while the dialog is already open.
        fetchPageShareInfo();
        // Logged-out users are sent to login instead of seeing the dialog.
        if (App.getInstance().getCurrentUser() == null) {
            App.getInstance().redirectToLogin();
            return;
        }
        if (!shareHelper.isShowing()) {
            shareHelper.show(true);
        }
    }

    /**
     * Returns null on both branches; the real results arrive through callbacks or JsBridge calls.
     */
    public String requestShareInfo() {
        if (this.isFinishing() || webView == null) {
            return null;
        } else {
            // evaluateJavascript exists from KitKat (API 19) on. Older versions only run a
            // javascript: URL with no return value, so the page must report back through
            // JsBridge.isNeedShare.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.webView.evaluateJavascript("sendShare2Native()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // evaluateJavascript returns the result JSON-encoded, so a string comes
                        // back quoted: "\"true\"" becomes "true" once the quotes are removed.
                        value = value.replace("\"", "");
                        BikeLogger.logVerbose("WebShare", "evaluateJavascript, sendShare2Native, value=" + value);
                        WebActivity.this.needShare = "true".equals(value);
                        updateShareState(value);
                    }
                });
            } else {
                this.webView.loadUrl("javascript:sendShare2Native(param)");
                // No value is available on this path, so the share state is updated with null.
                updateShareState(null);
            }
            // Title, content and thumbnail are refreshed on every call, so each page load updates
            // them.
            fetchPageShareInfo();
            return null;
        }
    }

    /**
     * Three independent asynchronous evaluations; the fields are updated in whatever order their
     * callbacks arrive.
     */
    private void fetchPageShareInfo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.webView.evaluateJavascript("sendPic2Native()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    value = value.replace("\"", "");
                    BikeLogger.logVerbose("WebShare", "evaluateJavascript, sendPic2Native, value=" + value);
                    // Stored as returned, apart from the removed quotes; an empty value makes the
                    // link share fall back to imageMap.
                    thumbUrl = value;
                }
            });
            this.webView.evaluateJavascript("sendTitle2Native()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    value = value.replace("\"", "");
                    BikeLogger.logVerbose("WebShare", "evaluateJavascript, sendTitle2Native, value=" + value);
                    // For the page whose title equals this fixed string, an empty result falls
                    // back to fixed text; on other pages it falls back to the page title.
                    if (webView.getTitle().equals("骑途商城")) {
                        shareTitle = TextSpanUtils.isEmptyOrNull(value) ? "发现一家好店：骑途商城" : value;
                    } else {
                        shareTitle = TextSpanUtils.isEmptyOrNull(value) ? webView.getTitle() : value;
                    }
                }
            });
            this.webView.evaluateJavascript("sendContent2Native()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    value = value.replace("\"", "");
                    BikeLogger.logVerbose("WebShare", "evaluateJavascript, sendContent2Native, value=" + value);
                    if (webView.getTitle().equals("骑途商城")) {
                        // Same fallback rule as the title: fixed text for that one page title, the
                        // page title elsewhere.
                        shareContent = TextSpanUtils.isEmptyOrNull(value) ? "一家很棒的骑行装备店" : value;
                    } else {
                        shareContent = TextSpanUtils.isEmptyOrNull(value) ? webView.getTitle() : value;
                    }
                }
            });
        } else {
            // Results on this path arrive only if the page calls back getThumbUrl, getShareTitle
            // and getShareContent.
            this.webView.loadUrl("javascript:sendPic2Native(param)");
            this.webView.loadUrl("javascript:sendTitle2Native(param)");
            this.webView.loadUrl("javascript:sendContent2Native(param)");
        }
    }

    private void startWechatPay(String payId) {
        // The server order for payId is copied field by field into a PayReq and handed to the
        // WeChat app. The outcome is not handled here; onResume reacts to the wechat_pay_success
        // flag.
        ApiClient2.getWeixinOrder(new BaseCallback() {
            @Override
            public void onSuccess(String responseString) throws JSONException {
                JSONObject json = new JSONObject(responseString);
                PayReq req = new PayReq();
                req.appId = JsonUtils.getString("appid", json);
                req.partnerId = JsonUtils.getString("partnerid", json);
                req.packageValue = JsonUtils.getString("package", json);
                req.nonceStr = JsonUtils.getString("noncestr", json);
                req.timeStamp = JsonUtils.getString("timestamp", json);
                req.prepayId = JsonUtils.getString("prepayid", json);
                req.sign = JsonUtils.getString("sign", json);
                Boolean result = App.getInstance().wxApi.sendReq(req);
            }
        }, payId);
    }

    private void startAlipayPay(String payId) {

        // The order from the server is turned into an Alipay order string; a null result from
        // buildAlipayParams skips payment.
        ApiClient2.getCompetitionOrder(new BaseCallback() {

            @Override
            public void onSuccess(String responseString) throws JSONException {
                String payInfo = buildAlipayParams(responseString);
                BikeLogger.logVerbose("WebShare", "payByAlipay, payInfo = " + payInfo);
                if (payInfo != null) {
                    final PayTask alipay = new PayTask(WebActivity.this);
                    // 调用支付接口，获取支付结果
                    Map<String, String> result = alipay.payV2(payInfo, true);
                    onAlipayResult(result);
                }
            }
        },payId);
    }



    /**
     * Runs on the UI thread because it shows toasts and may start a permission load.
     */
    public void onAlipayResult(final Map<String, String> result) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PayResult payResult = new PayResult(result);
                String resultInfo = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultInfo, "9000")) {
                    App.getInstance().showToast("支付成功...");
                    loadProPerms();
                } else if (TextUtils.equals(resultInfo, "8000")) {
                    App.getInstance().showToast("正在支付...");
                } else {
                    // 其他值判断为支付失败
                    App.getInstance().showToast("支付失败...");
                }
            }
        });

    }

    /**
     * Builds parameter&sign="<encoded sign>"&sign_type="<type>". Example: parameter "a=1", sign
     * "x+y", type "RSA" gives a=1&sign="x%2By"&sign_type="RSA". Invalid JSON returns null.
     */
    private String buildAlipayParams(String payParams) {

        JSONObject json =null;
        try {
            json = new JSONObject(payParams);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        String parameter=JsonUtils.getString("parameter", json);
        String sign=JsonUtils.getString("sign", json);
        String sign_type=JsonUtils.getString("sign_type", json);

        try {
            // UTF-8 is always supported in Java, so the catch is not reached in practice; if it
            // were, the sign would stay unencoded.
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String orderInfo = parameter+"&sign=\"" + sign + "\"";
        orderInfo += "&sign_type=\"" + sign_type + "\"";
        return orderInfo;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from toNativeLogin; the page reloads only if the user is logged in
        // afterward.
        if (requestCode == 1 && App.getInstance().isLoggedIn()) {
            webView.reload();
        }
    }

    /**
     * Methods here run on WebView's background thread; those that touch the WebView post their
     * work to it.
     */
    public class JsBridge{
        @JavascriptInterface
        public boolean pay(int type, String payParams) {
            // Stored before dispatch, even when the payment cannot start.
            lastPayParam = payParams;

            // Returns false when WeChat is missing or too old, so the page can offer another way
            // to pay; returns true in all other cases, including unknown types, which do nothing.
            switch (type) {
                case PAY_WECHAT:
                    if (App.getInstance().wxApi.isWXAppInstalled()) {
                        // Compares the API level supported by the installed WeChat app with the
                        // minimum the SDK needs for payment.
                        if (App.getInstance().wxApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
                            startWechatPay(payParams);
                        } else {
                            App.getInstance().showToast("您当前的微信版本不支持支付,为您推荐扫码支付..");
                            return false;
                        }
                    } else {
                        App.getInstance().showToast("您还未安装微信客户端，为您推荐扫码支付..");
                        return false;
                    }
                    break;
                case PAY_ALIPAY:
                    startAlipayPay(payParams);
                    break;
                default:
                    break;
            }
            return true;
        }

        @JavascriptInterface
        public void getThumbUrl(String thumbUrl) {
            // Quotes are removed the same way as for evaluateJavascript results.
            WebActivity.this.thumbUrl = thumbUrl.replace("\"", "");
        }

        @JavascriptInterface
        public void getShareTitle(final String title) {
            // Posted to the WebView because getTitle must run on the UI thread, not on the bridge
            // thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    WebActivity.this.shareTitle = TextSpanUtils.isEmptyOrNull(title) ? webView.getTitle() : title;
                }
            });
        }

        @JavascriptInterface
        public void getShareContent(String content) {
            // Stored exactly as given, with no fallback and no quote removal.
            WebActivity.this.shareContent = content;
        }

        @JavascriptInterface
        public void isNeedShare(String needToShare) {
            // Same rule as the evaluateJavascript path: only "true" enables sharing.
            WebActivity.this.needShare = "true".equals(needToShare);
            WebActivity.this.updateShareState(needToShare);
        }

        @JavascriptInterface
        public void share() {
            if (App.getInstance().getCurrentUser() == null) {
                App.getInstance().redirectToLogin();
                return;
            }
            // Login is required first; then the next share captures a screenshot of the page.
            WebActivity.this.shareType = SHARE_MODE_SCREENSHOT;
            if (!WebActivity.this.shareHelper.isShowing()) {
                WebActivity.this.shareHelper.show(true);
            }
        }

        @JavascriptInterface
        public String getAppLocation() {
            LatLng loc = AppSettings.getInstance().getCurLocation();
            // Longitude comes first, for example "116.4,39.9".
            return loc.longitude + "," + loc.latitude;
        }

        @JavascriptInterface
        public void toNativeLogin() {
            Intent intent = new Intent(WebActivity.this, AccountNumLoginActivity.class);
            // Request code 1 ties the result to the reload in onActivityResult.
            startActivityForResult(intent, 1);
        }

        @JavascriptInterface
        public void toThirdApp(String packageName, final String fallbackUrl) {
            PackageManager pm = WebActivity.this.getPackageManager();
            // Null when the package is not installed or has no launch activity; the fallback URL
            // is then loaded in this WebView on the UI thread.
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            if (intent == null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(fallbackUrl);
                    }
                });
            } else {
                WebActivity.this.startActivity(intent);
            }
        }

        @JavascriptInterface
        public String getProSource() {
            // Hands the page the proSource value inherited from the base class.
            return WebActivity.this.proSource;
        }
    }

    /**
     * Guards against a second tap starting another share before the first one is processed; every
     * exit path of the listener resets it.
     */
    private boolean sharing = false;
    private int shareType = SHARE_MODE_DEFAULT;
    ShareView.OnShareItemClickListener shareListener = new ShareView.OnShareItemClickListener() {
        @Override
        public void onItemSelected(int type) {
            if (sharing) {
                return;
            }
            sharing = true;
            // shareType decides what is sent: a screenshot, the local image file, or a link.
            switch (shareType) {
                case SHARE_MODE_SCREENSHOT: {
                    // Captures the WebView as it is currently rendered.
                    Bitmap bitmap = BitmapUtils.captureWebView(webView);
                    ShareUtils.shareBitmapToWeChat(WebActivity.this, bitmap, type);
                    break;
                }
                case SHARE_MODE_LOCAL_IMAGE: {
                    // A missing path or file resets to link mode and closes the dialog without
                    // reporting the share or calling onShareCompleted.
                    if (TextUtils.isEmpty(localImagePath)) {
                        shareType = SHARE_MODE_DEFAULT;
                        localImagePath = null;
                        sharing = false;
                        shareHelper.dismiss();
                        return;
                    }
                    File file = new File(localImagePath);
                    if (!file.exists()) {
                        shareType = SHARE_MODE_DEFAULT;
                        localImagePath = null;
                        sharing = false;
                        shareHelper.dismiss();
                        return;
                    }
                    Bitmap outBitmap = null;
                    // 1080 is passed both when decoding and when scaling (rotation 0); if either
                    // step returns null nothing is sent, but reporting and reset still run.
                    Bitmap bitmap = BitmapUtils.decodeSampledBitmap(Uri.fromFile(file), 1080);
                    if (bitmap != null) {
                        outBitmap = BitmapUtils.scaleAndRotate(bitmap, 1080, 0);
                    }
                    if (outBitmap != null) {
                        ShareUtils.shareBitmapToWeChat(WebActivity.this, outBitmap, type);
                    }
                    break;
                }
                default: {
                    // An empty page thumbnail falls back to the first image recorded for this page
                    // URL in imageMap.
                    String picUrl = thumbUrl;
                    BikeLogger.logVerbose("WebShare", "ShareView, shareThumbUrl = " + thumbUrl);
                    if(TextSpanUtils.isEmptyOrNull(picUrl)){
                        picUrl = imageMap.get(webView.getUrl());
                    }
                    BikeLogger.logVerbose("WebShare", "ShareView, thumbUrl = " + picUrl + ", webView.getTitle() = "
                            + webView.getTitle() + ", webView.getUrl() = " + webView.getUrl());
                    ShareUtils.shareLink(WebActivity.this, shareTitle, shareContent, picUrl,
                            webView.getUrl(), type);
                    break;
                }
            }
            // The server report and the analytics event happen only when the page URL is known;
            // the event is chosen by URL prefix, and the first match wins.
            if(webView.getUrl() != null) {
                ApiClient2.shareLink(new BaseCallback() {
                    @Override
                    public void onSuccess(String responseString) throws JSONException {
                        BikeLogger.logVerbose("WebShare", "payByAlipay, payInfo = " + responseString);
                    }
                }, webView.getUrl());

                if(webView.getUrl().contains("http://www.cyclingapp.example/news/")) {
                    MobclickAgent.onEventValue(WebActivity.this,"v20_share_xingzhe_news",null,1);
                } else if(webView.getUrl().contains("http://www.cyclingapp.example/competitions/#/")) {
                    MobclickAgent.onEventValue(WebActivity.this,"v20_share_competition_list",null,1);
                } else if(webView.getUrl().contains("http://www.cyclingapp.example/competitions/detail/")) {
                    MobclickAgent.onEventValue(WebActivity.this,"v20_share_competition_detail",null,1);
                }
            }

            // Resets to link mode so the next share is a link unless the page or a saved image
            // changes the mode again.
            shareType = SHARE_MODE_DEFAULT;
            localImagePath = null;
            sharing = false;
            shareHelper.dismiss();
            onShareCompleted(type);
        }
    };

    /**
     * Created in onCreate and reused for every share until the activity is destroyed.
     */
    private ShareDialog shareHelper;
}
