/*
 * Hosts one of several popup dialogs chosen by the "pop_type" intent extra. The article type
 * parses an article from a pushed JSON payload and shows it in a WebView dialog with a share
 * button; it may be followed by a medal guide dialog. The level-upgrade type stores the user's new
 * level and shows its benefits. Every dialog's dismiss listener finishes the activity, except when
 * an article dismissal leads on to the medal guide, so the activity lives only as long as its
 * dialogs. Share results return through onActivityResult to the share SDK.
 */
package im.xingzhe.activity.popup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.AddUserMedalPendantActivity;
import im.xingzhe.chat.domain.ArticleInfo;
import im.xingzhe.model.database.User;
import im.xingzhe.model.push.TransmitMessageExtra;
import im.xingzhe.mvp.view.activity.LevelPermissionActivity;
import im.xingzhe.settings.LevelManager;
import im.xingzhe.settings.ShareDialog;
import im.xingzhe.util.JsonUtils;
import im.xingzhe.util.ShareUtils;
import im.xingzhe.view.ShareView;
import im.xingzhe.view.StyledAlertDialogBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopDialogActivity extends Activity {

    /**
     * Values for "pop_type". Any other value, including the default 0 when the extra is absent,
     * finishes the activity at once.
     */
    public static final int TYPE_ARTICLE        = 0x1;
    public static final int TYPE_PLACEHOLDER    = 0x2;
    public static final int TYPE_LEVEL_UPGRADE  = 0x3;

    private ShareDialog shareDialog;
    private WebView webView;
    /**
     * Kept in a field so the share listener and the article dismiss listener can branch on the
     * type.
     */
    private int popType = 0;
    private ArticleInfo article = null;

    /**
     * Set while a share selection is being handled, so a second tap in that time is ignored.
     */
    private boolean sharing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pop_dialog);

        Intent intent = getIntent();
        popType = intent.getIntExtra("pop_type", 0);
        switch (popType) {
            case TYPE_ARTICLE:
                showArticleDialog();
                // Only the article type creates the share dialog; it stays hidden until the share
                // button is pressed.
                showShareDialog();
                break;
            case TYPE_PLACEHOLDER:
                // showPlaceholder does nothing, so this type shows only the activity's own layout.
                showPlaceholder();
                break;
            case TYPE_LEVEL_UPGRADE:
                showLevelUpgradeDialog();
                break;
            default:
                finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webView is set only on the article path, hence the null check. Removing child views
        // before destroy releases the page's views.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    private void showPlaceholder() {}

    private void showShareDialog() {
        shareDialog = new ShareDialog(this);
        ShareView shareView = new ShareView(this);
        shareView.setShareItemClickListener(shareListener);
        shareDialog.createDialog(shareView);
    }

    /**
     * For article popups, shares the article to the tapped position, then clears the flag and
     * dismisses the dialog. The placeholder type just clears the flag and dismisses; any other
     * type returns without dismissing.
     */
    private ShareView.OnShareItemClickListener shareListener = new ShareView.OnShareItemClickListener() {
        @Override
        public void onItemSelected(int position) {
            if (sharing) {
                return;
            }
            sharing = true;
            App.getInstance().showToast("正在处理...");

            switch (popType) {
                case TYPE_ARTICLE:
                    ShareUtils.shareChatMessage(PopDialogActivity.this, article, position);
                    break;
                case TYPE_PLACEHOLDER:
                    break;
                default:
                    return;
            }

            sharing = false;
            shareDialog.dismiss();
        }
    };

    /**
     * Reads the "extra_transmit" extra, unlike the other popups, parses its raw JSON and keeps the
     * first entry of the "article" array. Any exception is printed and leaves article null, which
     * closes the activity below.
     */
    private void showArticleDialog() {

        TransmitMessageExtra messageExtra = getIntent().getParcelableExtra("extra_transmit");
        if (messageExtra == null) {
            finish();
        }

        try {
            JSONObject json = new JSONObject(messageExtra.getRaw());
            JSONArray articleArray = JsonUtils.getJSONArray("article", json);
            if (articleArray != null && articleArray.length() > 0) {
                article = new ArticleInfo(articleArray.getJSONObject(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (article == null) {
            finish();
            return;
        }

        View articleView = View.inflate(this, R.layout.article_pop_view, null);
        final AlertDialog dialog = new StyledAlertDialogBuilder(this, R.style.AppTheme_NoBackground_AlertDialog)
                .setView(articleView)
                .show();
        // Outside taps are ignored, because dismissing either ends the activity or moves on to the
        // medal guide.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The medal guide follows only for article popups, and only when LevelManager
                // reports an empty medal slot for the current user.
                if (popType == TYPE_ARTICLE && LevelManager.getInstance()
                        .hasEmptyMedalPlace(App.getInstance().getCurrentUser())) {
                    showMedalGuideDialog();
                } else {
                    finish();
                }
            }
        });

        TextView titleTextView = (TextView) (articleView.findViewById(R.id.titleView));
        titleTextView.setText(article.getTitle());
        ImageView shareBtn = (ImageView) articleView.findViewById(R.id.shareBtn);
        shareBtn.setImageResource(R.drawable.ic_menu_share);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleShareDialog();
            }
        });

        webView = (WebView) articleView.findViewById(R.id.webView);
        webView.setWebChromeClient(new WebChromeClient());
        // With a WebViewClient set, links open inside this view rather than handing off to a
        // browser; JavaScript is enabled for the article page.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(article.getUrl());
    }

    private void showLevelUpgradeDialog() {

        TransmitMessageExtra transmit = getIntent().getParcelableExtra("extra_transmit_extra");
        if (transmit == null) {
            finish();
            return;
        }

        // Fallbacks if parsing throws: level keeps 1 and text keeps whatever had been set,
        // starting empty.
        int level = 1;
        String text = "";
        try {
            JSONObject json = new JSONObject(transmit.getRaw());
            String title = JsonUtils.getString("title", json);
            JSONArray benefit = JsonUtils.getJSONArray("benefit", json);
            level = JsonUtils.getInt("new_level", json);
            // 没有权益列表时显示标题
            text = title;
            // With benefits, the title is replaced by a header plus one benefit per line. For
            // example, ["A","B"] gives "获得：\r\nA\r\nB", with no trailing line break.
            if (benefit != null && benefit.length() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("获得：\r\n");
                for (int i = 0; i < benefit.length(); i++) {
                    stringBuilder.append(benefit.getString(i));
                    if (i < benefit.length() - 1) {
                        stringBuilder.append("\r\n");
                    }
                }
                text = stringBuilder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 更新用户的等级
        User currentUser = App.getInstance().getCurrentUser();
        // Without a current user the level is not stored, but the dialog is still shown.
        if (currentUser != null) {
            currentUser.setLevel(level);
            currentUser.save();
            LevelManager.getInstance().fetchLevelHP();
        }

        // 弹窗
        View view = View.inflate(this, R.layout.dialog_level_upgrade, null);
        // Not cancelable, so the back key cannot dismiss it. Dismissing in any other way finishes
        // the activity.
        final AlertDialog dialog = new StyledAlertDialogBuilder(this)
                .setView(view)
                .setCancelable(false)
                .show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvDesc = (TextView) view.findViewById(R.id.tvDesc);
        TextView tvGoTo = (TextView) view.findViewById(R.id.tvGoTo);

        // The dialog title is the formatted upgrade string with the parsed level filled in.
        tvTitle.setText(getString(R.string.mine_level_upgrade_dialog_title, level));
        tvDesc.setText(text);
        tvGoTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the level permission page, then dismisses, which finishes this activity
                // through the dismiss listener.
                Intent intent = new Intent(PopDialogActivity.this, LevelPermissionActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    /**
     * Shown only after an article popup. Any dismissal finishes the activity, and its button opens
     * AddUserMedalPendantActivity before dismissing.
     */
    private void showMedalGuideDialog() {

        View view = View.inflate(this, R.layout.dialog_medal_guide, null);

        final AlertDialog dialog = new StyledAlertDialogBuilder(this)
                .setView(view)
                .show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        view.findViewById(R.id.tvGoTo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PopDialogActivity.this, AddUserMedalPendantActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to UMShareAPI so that third-party share flows started from
        // this screen can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void toggleShareDialog() {
        // Only opens the share dialog; if it is already showing, nothing happens.
        if (!shareDialog.isShowing()) {
            shareDialog.show(true);
        }
    }
}
