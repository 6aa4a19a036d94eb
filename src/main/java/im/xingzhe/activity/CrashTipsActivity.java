/*
 * Opens a crash-tips page from an intent whose data URI uses a custom scheme. It rewrites that
 * scheme to http and loads the result in the WebView set up by WebBaseActivity.
 */
package im.xingzhe.activity;

import android.net.Uri;
import android.os.Bundle;

import im.xingzhe.util.BikeLogger;

public class CrashTipsActivity extends WebBaseActivity {

    private static final String LOG_TAG = "CrashTipsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView.setWebChromeClient(new WebBaseActivity.ChromeClient());
        webView.setWebViewClient(new WebBaseActivity.PageViewClient());

        Uri data = getIntent().getData();
        // Without intent data, nothing is loaded.
        if (data != null) {
            BikeLogger.logInfo(LOG_TAG, data.toString());
            // 把自定义 scheme 换成 http 后加载
            url = data.toString().replaceAll("cyclingsite.crash", "http");
            webView.loadUrl(url);
        }

    }
}
