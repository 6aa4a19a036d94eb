/*
 * Hosts the web login page in a WebView with JavaScript enabled and returns the login result to
 * the caller. The page calls the "app" bridge's getLoginResult with a JSON string. That string is
 * put in the result intent as "data" with RESULT_OK, and the screen finishes; IgpsActivity reads
 * that extra. Pull-to-refresh reloads the same page, and the spinner stops when any page finishes
 * loading.
 */
package im.xingzhe.igps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.mvp.view.activity.BaseViewActivity;

public class IgpsAuthActivity extends BaseViewActivity implements SwipeRefreshLayout.OnRefreshListener {

    WebView webView;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_igsport_auth);

        webView = (WebView) findViewById(R.id.wvAuth);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new AuthJsInterface(), "app");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.device_igsport_bind_account);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Posting defers the first load until the layout is attached, so the refresh spinner can
        // show and refreshLayout is already assigned when onPageFinished uses it.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                webView.loadUrl(IgpsConstants.LOGIN_AUTH_URL);
            }
        });

    }

    @Override
    public void onRefresh() {
        webView.loadUrl(IgpsConstants.LOGIN_AUTH_URL);
    }

    class AuthJsInterface {
        public AuthJsInterface() {
        }

        @JavascriptInterface
        public void getLoginResult(String json) {
            Intent intent = new Intent();
            intent.putExtra("data", json);
            setResult(RESULT_OK, intent);
            finish();
        }

    }
}
