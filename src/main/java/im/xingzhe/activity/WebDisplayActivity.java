/*
 * Shows a shared web page with a toolbar menu to open it in the browser or share it. onCreate
 * requires the "web_title" and "web_url" extras and finishes at once without them; otherwise it
 * installs the base class's page and chrome clients, loads the URL and builds the share dialog
 * once. The share menu item, shown with a more icon, opens a popup that leads to openInBrowser or
 * the share dialog. The share listener built in the instance initializer packs the page into an
 * ArticleInfo for ShareUtils.
 */
package im.xingzhe.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.chat.domain.ArticleInfo;
import im.xingzhe.settings.ShareDialog;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.BitmapUtils;
import im.xingzhe.util.ShareUtils;
import im.xingzhe.view.PopupMenuHelper;
import im.xingzhe.view.ShareView;

public class WebDisplayActivity extends WebBaseActivity {

    private String shareTitle;
    private String shareUrl;
    private String shareIconUrl;
    private String shareContent;

    private ShareView.OnShareItemClickListener shareListener;
    private ShareDialog shareDialog;
    private boolean sharing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        shareTitle = intent.getStringExtra("web_title");
        shareUrl = intent.getStringExtra("web_url");
        shareIconUrl = intent.getStringExtra("share_icon_url");
        shareContent = intent.getStringExtra("share_content");

        // Returns right after finish, so the WebView is left unconfigured and nothing is loaded.
        if (shareTitle == null || shareUrl == null) {
            finish();
            return;
        }

        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new PageViewClient());
        webView.loadUrl(shareUrl);

        shareDialog = new ShareDialog(this);
        ShareView shareView = new ShareView(this);
        // shareListener is assigned by the instance initializer when the activity is constructed,
        // so it is already set here.
        shareView.setShareItemClickListener(shareListener);
        shareDialog.createDialog(shareView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The base menu hides the share item; here it is shown again with the more icon and acts
        // as the popup trigger.
        setShareItemVisible(true, ContextCompat.getDrawable(this, R.drawable.nav_more));
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK so share flows started here receive them; the base
        // call still handles file chooser results.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int itemId = item.getItemId();
        if (R.id.action_share == itemId) {
            showPopupMenu();
        }
        // Returns true for every item, including ones this screen does not handle.
        return true;
    }

    private void showPopupMenu() {
        PopupMenuHelper popupMenu = new PopupMenuHelper(this, toolbar, Gravity.END);
        popupMenu.inflate(R.menu.menu_message_web_display);
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenuHelper.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.browse: {
                        openInBrowser(shareUrl);
                        break;
                    }
                    case R.id.share:
                        showShareDialog();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Hands the URL to any app that handles a VIEW intent.
     */
    public void openInBrowser(String url) {
        BikeLogger.logDebug("hh", "url = " + url);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    private void showShareDialog() {
        if (!shareDialog.isShowing()) {
            shareDialog.show(true);
        }
    }

    /**
     * Scales the bitmap down so it fits 720 wide or 2800 tall, whichever limit is reached first,
     * and never scales it up. A 1440x2000 bitmap has ratio 0.72, above 720/2800, so the scale is
     * 720/1440 = 0.5. A 500x4000 bitmap has ratio 0.125, so the scale is 2800/4000 = 0.7. A
     * 300x400 bitmap gets 2.4, which is capped to 1.
     */
    private Bitmap compressBitmap(Bitmap oldBitmap) {
        float scale;
        float oldRatio = (float) oldBitmap.getWidth() / oldBitmap.getHeight();
        if (oldRatio > 720f / 2800) {
            scale = 720f / oldBitmap.getWidth();
        } else {
            scale = 2800f / oldBitmap.getHeight();
        }
        scale = scale > 1 ? 1 : scale;
        return BitmapUtils.scaleByRatio(oldBitmap, scale);
    }

    {
        shareListener = new ShareView.OnShareItemClickListener() {
            @Override
            public void onItemSelected(int index) {
                // The sharing flag drops a second selection while one is being handled; it is
                // reset before the dialog closes.
                if (sharing) return;
                sharing = true;
                App.getInstance().showToast("正在处理...");

                ArticleInfo article = new ArticleInfo();
                article.setTitle(shareTitle);
                article.setUrl(shareUrl);
                article.setContent(shareContent);
                article.setIconUrl(shareIconUrl);
                ShareUtils.shareChatMessage(WebDisplayActivity.this, article, index);

                // Shares of medal pages under the fixed site also record an analytics event with
                // value 1.
                if (shareUrl.startsWith("http://www.webapp.example/app_medal")) {
                    MobclickAgent.onEventValue(WebDisplayActivity.this, "v20_share_already_get_medal", null, 1);
                }

                sharing = false;
                shareDialog.dismiss();
            }
        };
    }
}
