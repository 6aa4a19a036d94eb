/*
 * Shows one web page in a full-screen WebView. The address and an optional toolbar title both come
 * from the launching intent, and the toolbar is hidden when no title is given. Links open inside
 * the same WebView, and JavaScript is enabled.
 */
package im.xingzhe.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;

public class CommonWebActivity extends BaseActivity {

    @InjectView(R.id.webView)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web);
        ButterKnife.inject(this);
        // initToolbar(true) returns the toolbar so it can be hidden below when the title is
        // missing.
        Toolbar toolbar = initToolbar(true);

        String title = getIntent().getStringExtra("title");
        // Null and empty titles both count as missing.
        if (TextUtils.isEmpty(title)) {
            toolbar.setVisibility(View.GONE);
        } else {
            setTitle(title);
        }

        String webUrl = getIntent().getStringExtra("web_url");

        webView = (WebView) findViewById(R.id.webView);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());      //解决在webview内打开链接而不是系统浏览器
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(webUrl);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
