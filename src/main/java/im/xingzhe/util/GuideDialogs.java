/*
 * Works out once per launch whether the app has just been upgraded, and shows one-time prompts
 * that depend on that result. checkNeedUpgrade compares the running version code with the one
 * saved in AppSettings, then overwrites the saved value. It leaves the result in the static fields
 * needUpgrade and latestVersion. showUpgradeDialog, showSegmentDialog and showFollowGuideDialog
 * only read those fields, so checkUpgradeDialog (or checkNeedUpgrade) must run before them. When
 * latestVersion is 0, treated as a fresh install, the segment and follow prompts are marked as
 * shown without ever appearing.
 */
package im.xingzhe.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.GuideActivity;
import im.xingzhe.activity.LushuListActivity;
import im.xingzhe.activity.relation.FriendSearchActivity;
import im.xingzhe.model.database.User;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.view.StyledAlertDialogBuilder;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideDialogs {

    /**
     * Written only by checkUpgradeDialog; showUpgradeDialog reads it, so calling checkNeedUpgrade
     * alone never sets it.
     */
    private static boolean needUpgrade;
    /**
     * Version code saved by the previous run, or 1 for the old-install case below; 0 means no
     * saved code and no stored user id.
     */
    private static int latestVersion;


    /**
     * 检查更新弹窗
     */
    public static boolean checkUpgradeDialog(Activity activity) {
        // Must run before showUpgradeDialog, which returns early unless both static fields were
        // set by this step.
        needUpgrade = checkNeedUpgrade();
        showUpgradeDialog(activity);
        return needUpgrade;
    }

    public static boolean checkNeedUpgrade() {
        int currentVersion = App.getInstance().getVersionCode();
        GuideDialogs.latestVersion = AppSettings.getInstance().getVersionCode();
        AppSettings.getInstance().setVersionCode(currentVersion);

        //第一次安装老版本
        if(GuideDialogs.latestVersion == 0 && AppSettings.getInstance().getUserId() > 0) {
            // A non-zero value lets the later prompts appear, and any current code above 1 then
            // counts as an upgrade.
            GuideDialogs.latestVersion = 1;
        }

        return currentVersion > GuideDialogs.latestVersion;
    }

    public static void showUpgradeDialog(final Activity activity) {

        // Nothing is shown without an upgrade or on a fresh install, where latestVersion stays 0.
        if (!needUpgrade || latestVersion == 0)
            return;

        View upgradeView = LayoutInflater.from(activity).inflate(R.layout.new_version_dialog_view, null);
        WebView webView = (WebView) upgradeView.findViewById(R.id.webView);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes the notes page load from the network each time the dialog opens.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl("http://docs.example/document/474");

        // The dialog is held in a final local so the button listener below can dismiss it.
        final AlertDialog dialog = new StyledAlertDialogBuilder(activity)
                .setView(upgradeView)
                .show();

        TextView tvTitle = (TextView) upgradeView.findViewById(R.id.tvTitle);
        tvTitle.setText(activity.getString(R.string.app_upgrade_doc_title, "3.8.5"));
        View tvKnown = upgradeView.findViewById(R.id.tvKnown);
        tvKnown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public static final int STEP_THREE = 3;
    public static final int STEP_FOUR = 4;

    /**
     * Only STEP_FOUR is handled; every other step, STEP_THREE included, returns false. It returns
     * true only on the first call, because the settings flag is set right after the guide activity
     * starts.
     */
    public static boolean showGuideForStep(Activity activity, int step) {
        boolean result = false;

        switch (step) {
            case STEP_FOUR:

                if (!AppSettings.getInstance().isShowGuideWatermark()) {
                    result = true;
                    GuideActivity.startGuideForResult(activity, 81, 10);
                    AppSettings.getInstance().setShowGuideWatermark(true);
                }
                break;
        }

        return result;
    }

    public static void showSegmentDialog(final Context context) {
        // Shown only once, and only after an upgrade. On a fresh install the else branch sets the
        // flag, so the prompt never appears later either.
        if (!AppSettings.getInstance().isShowSegmentPrompt() && latestVersion != 0) {

            // The refresh runs asynchronously, and the dialog is shown without waiting for it.
            refreshUserSegmentCount();

            View segmentView = LayoutInflater.from(context).inflate(R.layout.segment_dialog_view, null);
            final AlertDialog dialog = new StyledAlertDialogBuilder(context).setView(segmentView).show();
            segmentView.findViewById(R.id.tvGoTo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSegmentList(context);
                    dialog.dismiss();
                }
            });
            // The flag is set as soon as the dialog is shown, whether or not the user taps
            // through.
            AppSettings.getInstance().setShowSegmentPrompt(true);
        } else {
            if (latestVersion == 0) {
                AppSettings.getInstance().setShowSegmentPrompt(true);
            }
        }
    }

    public static void showFollowGuideDialog(final Context context){
        // Also requires a logged-in user. If the user is logged out after an upgrade, the flag
        // stays unset, so a later call can still show the guide.
        if (!AppSettings.getInstance().isShowFollowPrompt() && latestVersion != 0 && App.getInstance().isLoggedIn()) {
            View followGuide = LayoutInflater.from(context).inflate(R.layout.dialog_follow_guide, null);

            final AlertDialog dialog = new StyledAlertDialogBuilder(context).setView(followGuide).show();

            followGuide.findViewById(R.id.tvGoTo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFriendSearch(context);
                    dialog.dismiss();
                }
            });
            AppSettings.getInstance().setShowFollowPrompt(true);
        } else {
            // Same fresh-install rule as the segment prompt: mark the guide as seen so it is never
            // shown.
            if (latestVersion == 0) {
                AppSettings.getInstance().setShowFollowPrompt(true);
            }
        }
    }

    public static void openSegmentList(Context context) {
        Intent intent = new Intent(context, LushuListActivity.class);
        intent.putExtra("fragment_type", 5);
        intent.putExtra("extra_title", context.getString(R.string.str_lushu_title_segment));
        context.startActivity(intent);
    }

    public static void openFriendSearch(Context context){
        Intent intent = new Intent(context, FriendSearchActivity.class);
        context.startActivity(intent);
    }

    /**
     * Does nothing without a current user. Callbacks run on the OkHttp callback thread. A failed
     * request only prints its stack trace.
     */
    private static void refreshUserSegmentCount() {
        final User user = App.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }

        ApiClient2.getAccountInfo(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check, so it is logged for every response,
                // including error responses.
                String body = response.body().string();
                BikeLogger.logDebug("response", " response : " + response + " body : " + body);

                try {
                    JSONObject json = new JSONObject(body);
                    // The segment count is saved only for HTTP 200 with a body that parses as
                    // JSON; malformed JSON is printed and ignored.
                    if (response.code() == 200) {
                        // A whole User is built from the response only to read its segment count;
                        // the other fields of the stored user are left as they were.
                        user.setSegmentCount(new User(json).getSegmentCount());
                        user.save();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
