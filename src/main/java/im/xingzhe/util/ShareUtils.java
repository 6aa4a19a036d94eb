/*
 * Routes share requests for workouts, topics, events, route books, recommended route collections,
 * chat articles, links and bare bitmaps to one of several targets chosen by an integer code: 0 QQ,
 * 1 QZone, 2 WeChat session, 3 WeChat timeline, 4 Sina, 5 in-app chat, 6 local save, 7 system
 * chooser, 8 WebActivity, 9 clipboard. Most public entry points first call isShareTargetAvailable.
 * They then build one of three things: a system ACTION_SEND intent launched through
 * startShareChooser, a WeChat SDK request, or a Umeng ShareAction. Umeng actions carry a web card,
 * text with an image, or a mini-program card, and performShare runs them with a listener that
 * toasts the outcome. Helpers save bitmaps as PNG files, register them with the media store and
 * compose workout summaries with MessageFormat.
 */
package im.xingzhe.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.WebActivity;
import im.xingzhe.analytics.behavior.ModuleTracker;
import im.xingzhe.chat.domain.ArticleInfo;
import im.xingzhe.chat.ui.ShareConversationSelectListActivity;
import im.xingzhe.model.database.Event;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.json.RecommendationLushu;
import im.xingzhe.model.json.Topic;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;

/**
 * 社交分享工具类
 */
public class ShareUtils {


    /**
     * Takes the decor view's drawing cache and crops off the status bar, using the top of the
     * visible display frame as the status bar height. If the cache is shorter than the display,
     * the cache height bounds the crop so createBitmap stays inside the source. For example, a
     * cache 1800 rows tall, a display 1920 tall and a status bar of 60 give 1740 rows. Any
     * exception is toasted and returns null, so callers must handle a null bitmap.
     */
    public static Bitmap captureActivityScreen(Activity activity) {
        try {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int statusBarHeight = frame.top;

            int width = activity.getWindowManager().getDefaultDisplay().getWidth();
            int height = activity.getWindowManager().getDefaultDisplay().getHeight();

            View view = activity.getWindow().getDecorView();
            // The cache has to be enabled before getDrawingCache yields content; it is switched
            // off again only after the cropped bitmap has been created.
            view.setDrawingCacheEnabled(true);
            Bitmap b = view.getDrawingCache();
            Bitmap croppedBitmap = null;

            if (b.getHeight() < height) {
                croppedBitmap = Bitmap.createBitmap(b, 0, statusBarHeight, width, b.getHeight() - statusBarHeight);
            } else {
                croppedBitmap = Bitmap.createBitmap(b, 0, statusBarHeight, width, height - statusBarHeight);
            }
            view.setDrawingCacheEnabled(false);
            return croppedBitmap;
        } catch (Exception e) {
            Toast.makeText(activity, "" + e.toString(), Toast.LENGTH_LONG).show();
            return null;
        }
    }


    /**
     * Maps the share code to the identifier that SharePlatformUtils checks: QQ 0→2, QZone 1→3,
     * both WeChat codes 2 and 3→1, Sina 4→4. It toasts when that app is missing. Any other code,
     * such as 5, 6, 7, 8 or 9, is not checked and counts as available, which lets the chat, save,
     * chooser, web and clipboard paths proceed.
     */
    private static boolean isShareTargetAvailable(Activity activity, int type) {
        boolean ok = true;
        switch (type) {
            case 0: // QQ
                ok = SharePlatformUtils.isShareAppInstalled(activity, 2);
                if (!ok) App.getInstance().showToast("您还未安装QQ客户端");
                break;
            case 1: // QZone
                ok = SharePlatformUtils.isShareAppInstalled(activity, 3);
                if (!ok) App.getInstance().showToast("");
                break;
            case 2: // 微信好友
            case 3: // 微信朋友圈
                ok = SharePlatformUtils.isShareAppInstalled(activity, 1);
                if (!ok) App.getInstance().showToast("");
                break;
            case 4: // 新浪微博
                ok = SharePlatformUtils.isShareAppInstalled(activity, 4);
                if (!ok) App.getInstance().showToast("");
                break;
            default:
                break;
        }
        return ok;
    }


    /** A picture opened from a file: shared as the bitmap, the file name is not needed. */
    public static void shareBitmap(Activity activity, Bitmap bitmap, String fileName, int target) {
        shareBitmap(activity, bitmap, target);
    }

    /**
     * WeChat codes go straight to the WeChat SDK; the others use Umeng text-plus-image shares with
     * a per-target caption. Codes outside 0–4 pass the availability check but match no case, so
     * nothing is sent.
     */
    public static void shareBitmap(Activity activity, Bitmap bitmap, int target) {
        if (!isShareTargetAvailable(activity, target)) return;

        switch (target) {
            // Code 2 falls through to 3; the boolean selects the timeline for 3 and a chat session
            // for 2.
            case 2:

            case 3:
                shareImageToWeChat(bitmap, target == 3);
                break;
            case 0:
                // QQ gets a null caption, which shareTextImage skips. QZone gets a single space,
                // which is non-empty, so it is attached.
                shareTextImage(activity, null, new UMImage(activity, bitmap), SHARE_MEDIA.QQ);
                break;
            case 1:
                shareTextImage(activity, " ", new UMImage(activity, bitmap), SHARE_MEDIA.QZONE);
                break;
            case 4:
                shareTextImage(activity, "来自 @行者骑行软件", new UMImage(activity, bitmap), SHARE_MEDIA.SINA);
                break;
        }// end switch
    }


    /**
     * 根据参数把运动截图分享到不同平台
     */
    public static void shareWorkoutImage(Activity activity, Bitmap bitmap, IWorkout workout, String prefix, int target) {
        // Workout screenshot sharing, by target code. 8 opens the workout page in WebActivity, 7
        // saves the image and offers it through the system chooser, 2 and 3 go to WeChat, 0 and 4
        // go through shareWorkoutScreenshot, and 6 only saves locally.
        if (!isShareTargetAvailable(activity, target)) return;

        Intent shareIntent;
        switch (target) {
            case 8:
                Intent twdActivity = new Intent(activity, WebActivity.class);
                // The page address is workoutBaseUrl, then the workout's server id, then a slash.
                twdActivity.putExtra("web_url", workoutBaseUrl + workout.getServerId() + "/");
                activity.startActivity(twdActivity);
                return;
            case 7:
                // buildImageShareIntent recycles the bitmap after writing it, so the bitmap must
                // not be reused on this path.
                shareIntent = buildImageShareIntent(bitmap, workout, prefix);
                startShareChooser(activity, shareIntent);
                return;
            case 2:
            case 3:
                // 自己实现图片分享到微信
                shareImageToWeChat(bitmap, target == 3);
                return;
            case 0:
                shareWorkoutScreenshot(activity, bitmap, workout, target);
                return;
            case 1:
                // When the QZone package is installed, its publish activity is launched directly
                // with the saved image. Otherwise this falls back to a Umeng web card through
                // shareWorkoutScreenshot.
                if (AppUtils.isPackageInstalled(activity, qzonePackage)) {
                    shareIntent = buildImageShareIntent(bitmap, workout, prefix);
                    startIntentInPackage(activity, shareIntent, qzonePackage, qzoneActivityClass);
                    return;
                }
                shareWorkoutScreenshot(activity, bitmap, workout, target);
                break;
            case 4:
                shareWorkoutScreenshot(activity, bitmap, workout, target);
                return;
            case 6:
                // saveScreenshotAndShare only stores the PNG, toasts the resulting path and
                // recycles the bitmap; no share is launched for code 6.
                saveScreenshotAndShare(activity, bitmap, "local");
                return;
        }// end switch
    }


    /**
     * 话题的分享
     */
    public static void shareTopic(Activity activity, Topic topic, int shareMethod) {
        // Builds a web card for a topic. The availability check runs before the null check, so a
        // missing app is reported even when the topic is null.
        if (!isShareTargetAvailable(activity, shareMethod)) return;
        if (topic == null) return;

        String title = String.format(topicTitlePrefix, topic.getContent());
        String externalUrl = "" + topic.getServerId() + "/";
        String imageUrl = topic.getPhotoUrl();
        UMImage umImage;
        // Only a value starting with "http" is used as a picture. The photo field may hold several
        // addresses joined by semicolons; only the first is kept and "!eventSmall" is appended.
        // Anything else falls back to the bundled default icon.
        if (TextUtils.isEmpty(imageUrl) || !imageUrl.startsWith("http")) {
            umImage = new UMImage(activity, R.drawable.xingzhe_default_icon);
        } else {
            String[] split = topic.getPhotoUrl().split(";");
            imageUrl = split[0];
            umImage = new UMImage(activity, imageUrl+"!eventSmall");
        }

        // Timeline (3) puts defaultDescription in front of the card title. Sina (4) embeds the
        // link in the text through shareTextFormat. Code 7 sends plain text through the chooser
        // instead of a card.
        switch (shareMethod) {
            case 2:
                shareWithPlatform(activity, defaultDescription, title, externalUrl, umImage, shareMethod);
                break;
            case 3:
                shareWithPlatform(activity, defaultDescription + title, title, externalUrl, umImage, shareMethod);
                break;
            case 7:
                Intent intent = buildTextShareIntent(defaultDescription, String.format(shareTextFormat, title, externalUrl));
                startShareChooser(activity, intent);
                break;
            case 4:
                shareWithPlatform(activity, defaultDescription, String.format(shareTextFormat, title, externalUrl), externalUrl, umImage, shareMethod);
                break;
            case 0:
                shareWithPlatform(activity, defaultDescription, title, externalUrl, umImage, shareMethod);
                break;
            case 1:
                shareWithPlatform(activity, defaultDescription, title, externalUrl, umImage, shareMethod);
                break;
        }// end switch

        // Logged for every code that passed the checks, including codes that matched no case.
        ModuleTracker.logShare(shareMethod, ModuleTracker.forTopic(), String.valueOf(topic.getServerId()));
    }

    /**
     * 活动的分享
     *
     * @param event
     * @param shareMethod
     */
    public static void shareEvent(Activity activity, Event event, int shareMethod) {
        // Same scheme as shareTopic, but adds code 5 for in-app chat. Its picture handling has no
        // "http" prefix check.
        if (!isShareTargetAvailable(activity, shareMethod)) return;
        if (event == null) return;

        String title = String.format("", Event.getLevelName(activity, event.getLevel()), event.getTitle());
        String externalUrl = "" + event.getEventId() + "/";
        String imageUrl = event.getPhotoUrl();
        UMImage umImage;
        if (TextUtils.isEmpty(imageUrl)) {
            umImage = new UMImage(activity, R.drawable.xingzhe_default_icon);
        } else {
            // A field made only of semicolons splits into an empty array (trailing empty strings
            // are dropped), for example ";;" gives zero entries. That case falls back to the
            // default icon instead of indexing past the end.
            String[] photos = event.getPhotoUrl().split(";");
            if (photos.length > 0) {
                umImage = new UMImage(activity, photos[0] + "!eventSmall");
            } else {
                umImage = new UMImage(activity, R.drawable.xingzhe_default_icon);
            }
        }

        switch (shareMethod) {
            case 7:
                // The chooser text carries the title, the distance truncated to an int, the start
                // address and the link.
                String msg = String.format("", title, (int) event.getDistance(), event.getStartAddr(), externalUrl);
                Intent intent = buildTextShareIntent(defaultDescription, msg);
                startShareChooser(activity, intent);
                break;
            case 2:
                shareWithPlatform(activity, defaultDescription, title, externalUrl, umImage, shareMethod);
                break;
            case 3:
                shareWithPlatform(activity, defaultDescription + title, title, externalUrl, umImage, shareMethod);
                break;
            case 4:
                shareWithPlatform(activity, defaultDescription, String.format("", title,
                        (int) event.getDistance(), event.getStartAddr(), externalUrl), externalUrl, umImage, shareMethod);
                break;
            case 0:
                shareWithPlatform(activity, defaultDescription, title, externalUrl, umImage, shareMethod);
                break;
            case 1:
                shareWithPlatform(activity, defaultDescription, title, externalUrl, umImage, shareMethod);
                break;
            // Generates a thumbnail file through ShareImageHelper and passes its path and the
            // event id to ShareConversationSelectListActivity with share_type 3. The conversation
            // picker does the actual send.
            case 5: // 分享到聊天会话
                long activityServerId = event.getEventId();
                String activityThumbPath = ShareImageHelper.generateEventThumbnail(activity, event);
                Intent activityCsl = new Intent(activity, ShareConversationSelectListActivity.class);
                activityCsl.putExtra("share_type", 3);
                activityCsl.putExtra("event_thumb_path", activityThumbPath);
                activityCsl.putExtra("event_server_id", activityServerId);
                activity.startActivity(activityCsl);
                break;
        }// end switch

        // The tracker receives getId(), whereas the link and chat share use getEventId().
        ModuleTracker.logShare(shareMethod, ModuleTracker.forActivity(), String.valueOf(event.getId()));
    }

    /**
     * 路书的分享
     *
     * @param lushu
     * @param shareMethod
     */
    public static void shareLushu(Activity activity, Lushu lushu, int shareMethod) {
        // Shares a route book. WeChat friends (2) get a mini-program card; the other codes get web
        // cards or chooser text.
        if (!isShareTargetAvailable(activity, shareMethod)) return;
        if (lushu == null) return;

        String title = TextUtils.isEmpty(lushu.getTitle()) ? "" : lushu.getTitle();
        // Distance is divided by 1000.0 before being joined into the string, so 12345 becomes
        // 12.345.
        String text = String.format("", "" + lushu.getDistance() / 1000.0 + "" + lushu.getUsername());
        String externalUrl = "" + lushu.getServerId() + "/";
        String imageUrl = lushu.getImageUrl();
        UMImage image;
        if (TextUtils.isEmpty(imageUrl) || !imageUrl.startsWith("http")) {
            image = new UMImage(activity, R.drawable.xingzhe_default_icon);
        } else {
            image = new UMImage(activity, imageUrl);
        }

        switch (shareMethod) {
            case 2:
                // The mini-program card opens the route page keyed by server id; externalUrl is
                // still passed along.
                shareMiniProgramLushu(activity, title, text, externalUrl, lushu.getServerId(), image);
                break;
            case 3:
                includeSummary = true;
                // The timeline card title stacks title and text on two lines, e.g. title "A" and
                // text "B" give "A\nB". The same text also becomes the description.
                shareWithPlatform(activity, String.format("%s\n%s", title, text), text, externalUrl, image, shareMethod);
                break;
            case 4:
                shareWithPlatform(activity, title, String.format(shareTextFormat, text, externalUrl), externalUrl, image, shareMethod);
                break;
            case 0:
                shareWithPlatform(activity, title, text, externalUrl, image, shareMethod);
                break;
            case 1:
                shareWithPlatform(activity, title, text, externalUrl, image, shareMethod);
                break;
            case 7:
                // PS：分享 其他形式的
                Intent intent = buildTextShareIntent(title, String.format(shareTextFormat, text, externalUrl));
                startShareChooser(activity, intent);
                break;
        }// end switch

        // log
        ModuleTracker.logShare(shareMethod, ModuleTracker.forLushu(), String.valueOf(lushu.getServerId()));
    }


    /////////////////////  以下是 推荐 路书 的 分享 /////////////////////////////////////////////////////////

    /**
     * 分享推荐路书
     *
     * @param recommendationLushu
     * @param shareMethod
     */
    public static void shareRecommendedLushu(Activity activity, RecommendationLushu recommendationLushu, int shareMethod, Context context) {
        // The extra Context only resolves string resources; the activity drives availability
        // checks, images and launches. Unlike the other content shares, this path logs nothing to
        // ModuleTracker.
        if (!isShareTargetAvailable(activity, shareMethod)) return;
        if (recommendationLushu == null) return;

        // An empty title falls back to a fixed collection name, so the card always has a title.
        String title = TextUtils.isEmpty(recommendationLushu.getTitle()) ? "行者路书集合"
                : recommendationLushu.getTitle();

        String description = recommendationLushu.getDescription();
        // An empty or null description is replaced by the str_luhsu_summary_empty string inside
        // the same format resource, so text is never null.
        String text =  !TextUtils.isEmpty(description) ? context.getString(R.string.str_luhsu_summary_fm, description) :
                context.getString(R.string.str_luhsu_summary_fm, context.getString(R.string.str_luhsu_summary_empty));

        String externalUrl = "" + recommendationLushu.getId() + "/";
        String imageUrl = recommendationLushu.getPic();
        UMImage image;
        if (TextUtils.isEmpty(imageUrl) || !imageUrl.startsWith("http")) {
            image = new UMImage(activity, R.drawable.xingzhe_default_icon);
        } else {
            image = new UMImage(activity, imageUrl);
        }

        switch (shareMethod) {
            case 2:
                // WeChat friends get a mini-program card for the collections page; no collection
                // id goes into the page path.
                shareMiniProgramCollections(activity, title, text, externalUrl, image);
                break;
            case 3:
                includeSummary = true;
                shareWithPlatform(activity, String.format("%s\n%s", title, text), text, externalUrl, image, shareMethod);
                break;
            case 4:
                shareWithPlatform(activity, title, String.format(shareTextFormat, text, externalUrl), externalUrl, image, shareMethod);
                break;
            case 0:
                shareWithPlatform(activity, title, text, externalUrl, image, shareMethod);
                break;
            case 1:
                shareWithPlatform(activity, title, text, externalUrl, image, shareMethod);
                break;
            case 7:
                // PS：分享 其他形式的
                Intent intent = buildTextShareIntent(title, String.format(shareTextFormat, text, externalUrl));
                startShareChooser(activity, intent);
                break;
        }// end switch

    }


    /**
     * 根据参数分别分享微信好友、朋友圈
     *
     * @param bitmap
     */
    public static void shareBitmapToWeChat(Activity activity, Bitmap bitmap, int shareMethod) {
        // Only codes 2 and 3 do anything here; any other code passes the check and returns
        // silently.
        if (!isShareTargetAvailable(activity, shareMethod)) return;
        switch (shareMethod) {
            case 2:
            case 3:
                shareImageToWeChat(bitmap, shareMethod == 3);
                break;
        }// end switch
    }


    /**
     * Code 7 shares the file at path as a JPEG stream via a file URI, with fixed subject and text.
     * All other codes ignore path and share the in-memory bitmap.
     */
    public static void shareScreenshotFile(Activity activity, Bitmap bitmap, String path, int shareMethod) {
        if (!isShareTargetAvailable(activity, shareMethod)) return;
        if (shareMethod == 7) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            intent.putExtra(Intent.EXTRA_SUBJECT, "行者水印照片");
            intent.putExtra(Intent.EXTRA_TEXT, "来自@行者骑行软件 ");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startShareChooser(activity, intent);
            return;
        }
        switch (shareMethod) {
            case 0:
                // QQ
                shareTextImage(activity, null, new UMImage(activity, bitmap), SHARE_MEDIA.QQ);
                break;
            case 1:
                // QZone
                shareWebPage(activity, "使用行者拍摄", " ", "http://imxingzhe.com", new UMImage(activity, bitmap), SHARE_MEDIA.QZONE);
                break;
            case 2:
            case 3:
                shareImageToWeChat(bitmap, shareMethod == 3);
                break;
            case 4:
                shareTextImage(activity, "来自 @行者骑行软件", new UMImage(activity, bitmap), SHARE_MEDIA.SINA);
                break;
        }// end switch
    }


    /**
     * 把聊天列表里的消息 分享到别的app ： 第三方 ，新浪，qq ， 微信
     *
     * @param articleInfo
     *
     * @param shareMethod
     */
    public static void shareChatMessage(Activity activity, ArticleInfo articleInfo, int shareMethod) {
        // Forwards a chat article card. The availability check precedes the null check on
        // articleInfo.
        if (!isShareTargetAvailable(activity, shareMethod)) return;
        if (articleInfo == null) return;

        String externalUrl = articleInfo.getUrl();
        String imageUrl = articleInfo.getImageUrl();
        // 行者默认 图标
        int drawable = R.drawable.xingzhe_default_icon;

        UMImage image;
        // Only a null image URL selects the default icon. Any other value gets "!eventSmall"
        // appended without an "http" check.
        if (imageUrl == null) image = new UMImage(activity, drawable);
        else image = new UMImage(activity, imageUrl+"!eventSmall");

        switch (shareMethod) {
            case 2:
            case 3:
            case 0:
            case 1:
                shareWithPlatform(activity, articleInfo.getTitle(), articleInfo.getContent(), externalUrl, image, shareMethod);
                break;
            case 4:
                // Sina and the chooser get the link appended to the content after a space, since
                // those paths carry the link inside the text.
                shareWithPlatform(activity, articleInfo.getTitle(), articleInfo.getContent() + " " + externalUrl, externalUrl, image, shareMethod);
                break;
            case 7:
                Intent shareIntent = buildTextShareIntent(articleInfo.getTitle(), articleInfo.getContent() + " " + externalUrl);
                startShareChooser(activity, shareIntent);
                break;
        }// end switch

    }

    /**
     * 基于当前各平台分享统一处理，外部产生统一参数分享到各个平台
     */
    public static void shareLink(Activity activity, String title, String text, String logoUrl, String externalUrl, int shareMethod) {
        // Generic link share built from caller-supplied title, text, logo and URL. A null logo
        // uses the bundled icon.
        if (!isShareTargetAvailable(activity, shareMethod)) return;

        UMImage image = (logoUrl == null) ? new UMImage(activity, R.drawable.xingzhe_default_icon) :
                new UMImage(activity, logoUrl);

        switch (shareMethod) {
            case 9: // 复制链接
                // Code 9 copies only the URL, with no label, and confirms with a toast; it is not
                // checked against any installed app.
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(null, externalUrl);
                clipboard.setPrimaryClip(clip);
                App.getInstance().showToastRes(R.string.toast_link_copy);
                break;
            case 3:
                // Timeline uses the title as both card title and description; text is dropped.
                shareWithPlatform(activity, title, title, externalUrl, image, shareMethod);
                break;
            case 4:
                shareWithPlatform(activity, title, text + " " + externalUrl, externalUrl, image, shareMethod);
                break;
            case 2:
            case 0:
            case 1:
                shareWithPlatform(activity, title, text, externalUrl, image, shareMethod);
                break;
            case 7:
                Intent shareIntent = buildTextShareIntent(title, text + " " + externalUrl);
                startShareChooser(activity, shareIntent);
                break;
        }// end switch
    }

    /**
     * 直接使用WeChat工具类实现分享图片到微信
     */
    public static void shareImageToWeChat(Bitmap bitmap, boolean isTimeline) {
        // Wraps the full bitmap in a WXImageObject and attaches a thumbnail made by scaling with
        // BitmapUtils.scaleBitmap(bitmap, 100) and compressing to bytes. The request goes through
        // the shared App wxApi. No installed-app check happens here; the public callers in this
        // class do it first.
        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage wxMsg = new WXMediaMessage();
        wxMsg.mediaObject = imageObject;
        wxMsg.thumbData = BitmapUtils.compressBitmap(BitmapUtils.scaleBitmap(bitmap, 100), true);

        SendMessageToWX.Req wxReq = new SendMessageToWX.Req();
        // The transaction id is "img" followed by the millisecond clock, so requests in the same
        // millisecond share an id.
        wxReq.transaction = buildTransactionId("img");
        wxReq.message = wxMsg;
        wxReq.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        App.getInstance().wxApi.sendReq(wxReq);
    }

    private static String buildTransactionId(String type) {
        // A null type yields only the clock digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) :
                type + System.currentTimeMillis();
    }

    public static void shareWorkoutScreenshot(Activity activity, Bitmap bitmap, IWorkout workout, int shareMethod) {
        // Sina gets the short workout text with the image, and QQ gets the image alone. QZone gets
        // a web card with the long text and the workout URL. Other codes do nothing, and no
        // availability check happens here.
        switch (shareMethod) {
            case 4:
                shareTextImage(activity,
                        buildWorkoutShortText(workout),
                        new UMImage(activity, bitmap),
                        SHARE_MEDIA.SINA);
                break;
            case 0:
                shareTextImage(activity, null, new UMImage(activity, bitmap), SHARE_MEDIA.QQ);
                break;
            case 1:
                shareWebPage(activity,
                        "使用行者记录",
                        buildWorkoutLongText(workout),
                        buildWorkoutUrl(workout),
                        new UMImage(activity, bitmap),
                        SHARE_MEDIA.QZONE);
                break;
        }// end switch
    }


    /**
     * 使用share sdk分享
     */
    public static void shareWithPlatform(Activity activity, String title, String text, String linkUrl, UMImage image, int shareMethod) {
        // 根据形式分享到不同平台
        SHARE_MEDIA shareMedia = null;
        // Only codes 0–4 map to a platform. Codes such as 5, 7 or 9 leave shareMedia null, and the
        // call is dropped.
        switch (shareMethod) {
            case 2:
                shareMedia = SHARE_MEDIA.WEIXIN;
                break;
            case 3:
                shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case 0:
                shareMedia = SHARE_MEDIA.QQ;
                break;
            case 4:
                shareMedia = SHARE_MEDIA.SINA;
                break;
            case 1:
                shareMedia = SHARE_MEDIA.QZONE;
                break;
        }// end switch

        if (shareMedia != null) {
            shareWebPage(activity, title, text, linkUrl, image, shareMedia);
        }
    }


    /**
     * 直接分享文字＋图片（已截图）
     */
    private static void shareTextImage(Activity activity, String text, UMImage image, SHARE_MEDIA shareMedia) {
        // Null or empty text is not attached, so a null caption yields an image-only share.
        ShareAction shareAction = new ShareAction(activity).setPlatform(shareMedia);
        if (!TextUtils.isEmpty(text)) shareAction.withText(text);
        if (image != null) shareAction.withMedia(image);
        performShare(activity, shareAction);
    }

    /**
     * 使用一个卡片的形式分享到指定平台
     */
    private static void shareWebPage(final Activity activity, String title, String content, String targetUrl, UMImage image, SHARE_MEDIA shareMedia) {
        // The card always carries the URL. Title and description are set only when non-empty, and
        // the thumbnail only when non-null.
        ShareAction shareAction = new ShareAction(activity).setPlatform(shareMedia);
        UMWeb umWeb = new UMWeb(targetUrl);
        if (!TextUtils.isEmpty(title)) umWeb.setTitle(title);
        if (image != null) umWeb.setThumb(image);
        if (!TextUtils.isEmpty(content)) umWeb.setDescription(content);
        shareAction.withMedia(umWeb);
        performShare(activity, shareAction);

    }

    // 小程序分享路书集合
    private static void shareMiniProgramCollections(Activity activity, String p_title, String content, String targetUrl,UMImage image) {

        String userName = "";

        // A fixed page path inside the mini-program, without any collection id.
        String path = "pages/collections/collections";

        shareMiniProgram(activity, p_title, content, targetUrl, path, userName, image, SHARE_MEDIA.WEIXIN);
    }

    // 小程序分享路书详情
    private static void shareMiniProgramLushu(Activity activity, String p_title, String content, String targetUrl, long lushuServerId, UMImage image) {
        String userName = "";
        // The server id becomes a query parameter, e.g. id 42 gives "pages/lushu/lushu?id=42".
        String path = "pages/lushu/lushu?id="+ lushuServerId;

        shareMiniProgram(activity, p_title, content, targetUrl, path, userName, image, SHARE_MEDIA.WEIXIN);
    }

    private static void shareMiniProgram(Activity activity, String p_title, String text, String targetUrl, String path, String userName, UMImage image, SHARE_MEDIA shareMedia) {
        // Wraps targetUrl in a UMMin and adds the optional thumb, title and description, then
        // always sets the page path and user name. The result is handed to performShare like the
        // other Umeng shares.
        ShareAction shareAction = new ShareAction(activity).setPlatform(shareMedia);
        UMMin umMin = new UMMin(targetUrl);
        if (image != null) {
            umMin.setThumb(image);
        }
        if (!TextUtils.isEmpty(p_title)) umMin.setTitle(p_title);
        if (!TextUtils.isEmpty(text)) umMin.setDescription(text);

        umMin.setPath(path);
        umMin.setUserName(userName);
        shareAction.withMedia(umMin);

        performShare(activity, shareAction);
    }


    private static void performShare(final Activity activity, ShareAction shareAction) {
        // Installs the result listener before calling share() so that every outcome is reported.
        // Success, error and cancel are logged through BikeLogger and toasted, except for QQ,
        // where toasts are suppressed; onStart does nothing.
        if(shareAction == null) return;

        shareAction.setCallback(new UMShareListener() {

            @Override
            public void onStart(SHARE_MEDIA shareMedia) {}

            @Override
            public void onResult(SHARE_MEDIA shareMedia) {
                BikeLogger.logInfo("share", "onResult -----" + shareMedia);
                // 分享到 QQ 时不弹提示
                if (SHARE_MEDIA.QQ != shareMedia) {
                    Toast.makeText(activity, R.string.toast_share_success, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(SHARE_MEDIA shareMedia, Throwable t) {
                BikeLogger.logException("share", "onError -----" + shareMedia, t);

                // 分享到 QQ 时不弹提示
                if (SHARE_MEDIA.QQ != shareMedia) {
                    Toast.makeText(activity, R.string.toast_share_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA shareMedia) {
                BikeLogger.logInfo("share", "onCancel -----" + shareMedia);

                // 分享到 QQ 时不弹提示
                if (SHARE_MEDIA.QQ != shareMedia) {
                    Toast.makeText(activity, R.string.toast_share_canceled, Toast.LENGTH_SHORT).show();
                }
            }
        });

        shareAction.share();
    }

    /**
     * 通过指定包名和类名启动分享 Intent
     */
    public static void startIntentInPackage(Activity activity, Intent targetIntent, String targetPackage, String targetActivity) {
        // A null intent or empty package or class name returns silently. Otherwise setClassName
        // pins the intent to that exact activity, and any launch exception is turned into the
        // no-app toast.
        if (targetIntent == null || TextUtils.isEmpty(targetPackage) || TextUtils.isEmpty(targetActivity)) return;
        targetIntent.setClassName(targetPackage, targetActivity);
        try {
            activity.startActivity(targetIntent);
        } catch (Exception e) {
            // i.e. targetPackage did not installed
            App.getInstance().showToast("没有可以分享的应用。");
        }
    }

    /**
     * Start share intent with chooser
     */
    public static void startShareChooser(Activity activity, Intent intent) {
        if (intent == null) return;
        try {
            // Wrapping in a chooser lets the user pick the receiving app; launch exceptions
            // produce the same no-app toast.
            activity.startActivity(Intent.createChooser(intent, ""));
        } catch (Exception ex) {
            // i.e. intent target package did not installed.
            App.getInstance().showToast("没有可以分享的应用。");
        }
    }

    /**
     * 保存截屏
     *
     * @param bitmap
     * @param prefix
     */
    public static void saveScreenshotAndShare(Context context, Bitmap bitmap, String prefix) {
        // path stays empty when external storage is not mounted. If buildExternalDirectoryPath
        // returns null, path becomes null, which TextUtils.isEmpty also treats as failure and
        // produces the failure toast.
        String path = "";
        String filename = "";
        try {
            if (FileUtils.isExternalStorageMounted()) {
                path = FileUtils.buildExternalDirectoryPath("");
                if (path != null) {
                    // The file name is the prefix, a hyphen, the current time formatted by
                    // DateFormat, then ".png".
                    filename = prefix + "-" + DateFormat.format("", new Date().getTime()) + ".png";
                    path += File.separatorChar + filename;
                    FileUtils.saveBitmapAsPng(bitmap, path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The bitmap is recycled whether or not saving worked, so callers must not touch it
        // afterwards.
        BitmapUtils.recycleBitmap(bitmap);
        // The media scan is requested even when no file was written.
        AppUtils.scanMediaFile(context, path, filename);  // 保存图片 生成到 图库
        if (!TextUtils.isEmpty(path)) {
            App.getInstance().showToast("截图已保存在：" + path);
        } else {
            App.getInstance().showToast("截图失败，请确保手机已经ROOT，并且SD卡有足够的空间");
        }
    }

    /**
     * 保存位图
     *
     * @param context
     * @param bitmap
     * @param prefix
     */
    public static void saveBitmapAndNotify(Context context, Bitmap bitmap, String prefix, String filename) {
        // Any null argument returns without doing anything. The path is prefix directly
        // concatenated with filename, so prefix needs its own trailing separator, e.g. "/pics/"
        // and "a.png" give "/pics/a.png". A failed save skips the media scan because both calls
        // share the try block.
        if (bitmap == null || prefix == null || filename == null) return;
        try {
            String path = prefix + filename;
            FileUtils.saveBitmapAsPng(bitmap, path);
            AppUtils.scanMediaFile(context, path, filename);  // 保存图片 生成到 图库
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void copyFileAndNotify(Context context, String sourcePath, String targetPath, String filename) {
        // targetPath is likewise joined directly to filename for the media scan, so it needs a
        // trailing separator too. The scan runs right after copyFile regardless of the copy's
        // outcome.
        if (sourcePath == null || targetPath == null || filename == null) return;
        FileUtils.copyFile(new File(sourcePath), new File(targetPath), filename);
        AppUtils.scanMediaFile(context, targetPath + filename, filename);  // 保存图片 生成到 图库
    }


//    ================================= 私有助手方法 =================================

    private static Intent buildImageShareIntent(Bitmap bitmap, IWorkout workout, String prefix) {
        // Saves the bitmap exactly as saveScreenshotAndShare does, then recycles it.
        String pathOfBmp = "";
        // 储存图片
        try {
            if (FileUtils.isExternalStorageMounted()) {
                pathOfBmp = FileUtils.buildExternalDirectoryPath("");
                if (pathOfBmp != null) {
                    String filename = prefix + "-" + DateFormat.format("", new Date().getTime()) + ".png";
                    pathOfBmp += File.separatorChar + filename;
                    FileUtils.saveBitmapAsPng(bitmap, pathOfBmp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        BitmapUtils.recycleBitmap(bitmap);
        boolean isPathAvailable = !TextUtils.isEmpty(pathOfBmp);
        // When nothing was saved, the intent falls back to text/plain with no stream, so the share
        // still goes out as text.
        if (!isPathAvailable)
            App.getInstance().showToast("截图失败，请确保手机已经ROOT，并且SD卡有足够的空间");

        // 创建intent
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(isPathAvailable ? "image/png" : "text/plain");
        if (isPathAvailable) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(pathOfBmp)));
        }
        // Subject and short workout text are always attached; both handle a null workout.
        intent.putExtra(Intent.EXTRA_SUBJECT, getWorkoutShareSubject(workout));
        intent.putExtra(Intent.EXTRA_TEXT, buildWorkoutShortText(workout));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static Intent buildTextShareIntent(String title, String content) {
        // Plain-text ACTION_SEND intent carrying subject and body; it is started through
        // startShareChooser.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static final String topicTitlePrefix = "";
    private static final String topicBaseUrl = "http://www.imxingzhe.com/topic/";
    private static final String defaultDescription = "";

    /**
     * The first %s takes the body and the second the link. For example, ("T", "U") gives
     * "T@行者骑行软件，详情请点击：U".
     */
    private static final String shareTextFormat = "%s@行者骑行软件，详情请点击：%s";

    private static final String lushuBaseUrl = "http://www.imxingzhe.com/lushu/";
    private static final String lushuCollectionBaseUrl = "http://www.imxingzhe.com/lushu_collection/";
    private static boolean includeSummary = false;    // 分享到微信朋友圈是否包括描述

    private static final String emptyTitle = "";
    private static final String emptyText = "";
    private static final String emptyUrl = "";
    private static final String emptyHashtag = "";

    private static final String siteUrl = "http://imxingzhe.com";
    
    // 分享运动图片
    private static final String workoutBaseUrl = "http://www.imxingzhe.com/xing/";
    private static final String workoutSlogan = "我的路，有汗水，有微笑，也有行者。";
    /**
     * MessageFormat placeholders are {0} sport label, {1} distance in km, {2} duration text, {3}
     * speed in km/h and {4} energy. The "#.##" pattern keeps at most two decimals, so 12.3456
     * prints as 12.35 and 25.0 as 25.
     */
    private static final String workoutTextFormat = "{0}{1,number,#.##}km，用时{2}，均速{3,number,#.##}km/h，消耗{4}kcal，";
    private static final String appMentionSuffix = "@行者骑行软件，";
    private static final String recordMentionPrefix = "使用@行者骑行软件 记录，";
    private static final String recordLabel = "使用行者记录";
    private static final String blankLabel = "";
    private static final String myRouteTitle = "我的运动路线";
    /**
     * Used when there is no workout: slogan plus app mention, with no statistics.
     */
    private static final String sloganWithMention = workoutSlogan + appMentionSuffix;
    /**
     * Slogan, statistics, then the record mention; used by the short text and chooser paths.
     */
    private static final String workoutSloganFormat = workoutSlogan + workoutTextFormat + recordMentionPrefix;
    /**
     * Statistics and the record mention without the slogan; used by the long text for the QZone
     * card.
     */
    private static final String workoutTextWithMentionFormat = workoutTextFormat + recordMentionPrefix;

    private static final String emptyLink = "";
    private static final String emptyMessage = "";

    /**
     * Package and activity that shareWorkoutImage launches directly for QZone when that package is
     * installed.
     */
    private static final String qzonePackage = "com.qzone";
    private static final String qzoneActivityClass = "com.qzonex.module.operation.ui.QZonePublishMoodActivity";


    // 活动分享
    private static final String activityBaseUrl = "http://www.imxingzhe.com/activity/";
    private static final String activityShareIntro = "我在行者发现了超赞的活动：";
    private static final String activityJoinSlogan = "一起来参加吧！";

    private static final String placeholderX = "";
    private static final String placeholderY = "";
    private static final String placeholderZ = "";

//  ===================================== 获取分享信息 =====================================

    private static String getWorkoutShareSubject(IWorkout workout) {
        // Any non-null workout gets the fixed route title; null gets emptyTitle.
        if (workout != null) {
            return myRouteTitle;
        }
        return emptyTitle;
    }

    /**
     * 生成运动记录内容，不带外链和marker
     */
    private static String buildWorkoutText(IWorkout workout, boolean isWeChat) {
        // A null workout yields only the slogan with the app mention, so callers may pass null.
        // Distance is divided by 1000.0, e.g. 12345 becomes 12.35 after formatting. Duration is
        // multiplied by 1000L before TimeFormatter.formatDuration, so it is passed as
        // milliseconds. A zero duration gives speed 0 instead of dividing by zero.
        if (workout == null) {
            return sloganWithMention;
        } else {
            String sportLabel = getSportLabel(workout);
            // unit of distance from workout is meter
            double distance = workout.getDistance() / 1000.0;
            String duration = TimeFormatter.formatDuration(workout.getDuration() * 1000L, 2);
            double speed = workout.getDuration() == 0 ? 0 : workout.getDistance() / workout.getDuration() * 3.6;   // m/s >> km/h
            String energy = String.valueOf(workout.getCalorie() / 1000);
            String text = workoutSloganFormat;
            // Only buildWorkoutLongText passes true, which drops the leading slogan.
            if (isWeChat) {
                text = workoutTextWithMentionFormat;
            }
            return MessageFormat.format(text, sportLabel, distance, duration, speed, energy);
        }
    }

    private static String buildWorkoutShortText(IWorkout workout) {
        String text = buildWorkoutText(workout, false);
        // The server id is appended only when it is positive, so unsynced workouts share text
        // without an id.
        if (workout != null && workout.getServerId() > 0) {
            return text + "" + workout.getServerId();
        } else {
            return text + "";
        }
    }

    private static String buildWorkoutLongText(IWorkout workout) {
        String text = buildWorkoutText(workout, true);
        if (workout != null && workout.getServerId() > 0) {
            return text + "" + workout.getServerId();
        } else {
            return text + "";
        }
    }


    private static String buildWorkoutUrl(IWorkout workout) {
        // A null workout or a server id below 1 falls back to siteUrl. Otherwise the id is
        // appended to workoutBaseUrl with no trailing slash.
        if (workout == null || workout.getServerId() < 1) {
            return siteUrl;
        } else {
            return workoutBaseUrl + workout.getServerId();
        }
    }

    /**
     * 生成运动类标签
     *
     * @param workout
     * @return
     */
    private static String getSportLabel(IWorkout workout) {
        // Dereferences workout without a null check. buildWorkoutText only calls it in its
        // non-null branch. Sport codes 1, 2 and 3 have their own label; every other code ends at
        // the shared return.
        int sport = workout.getSport();
        switch (sport) {
            case 1:
                return "";
            case 2:
                return "";
            case 3:
                return "";
            default:
                // do nothing
        }// end switch
        return "";
    }


    public static void insertImageIntoGallery(String imagePath, Context context) {
        // Passes previous=false, so the file is inserted into MediaStore and then announced to the
        // scanner.
        registerImageFile(imagePath, context, false);
    }

    public static void registerImageFile(String imagePath, Context context, boolean previous) {
        // With previous true, the MediaStore insert is skipped and only the scan broadcast is
        // sent.
        if (!previous) {
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, imagePath);

                String imageType = "";
                // The MIME type is picked by the lower-cased file extension; names ending in
                // anything other than "jpg" or "jpeg" keep the initial value.
                if (imagePath.toLowerCase().endsWith("jpg")) {
                    imageType = "";
                } else if (imagePath.toLowerCase().endsWith("jpeg")) {
                    imageType = "";
                }
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, imageType);

                // Insert failures are swallowed, and the scan broadcast below still runs.
                context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
            }
        }

        // 通知媒体库扫描该文件
        try {
            File file = new File(imagePath);
            // ACTION_MEDIA_SCANNER_SCAN_FILE with a file URI asks the media scanner to index this
            // path; exceptions are ignored.
            Intent mediaScanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(file));
            context.sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
        }
    }


    /**
     * 分享踏频图片
     *
     * @param bitmap
     * @param activity
     */
    public static void shareTapinImage(Bitmap bitmap, Activity activity, int cadence) {
        // Writes the cadence image to a fixed tapin.png in the external directory, so each call
        // replaces the previous file, then registers it in the gallery. isPathAvailable is set
        // only after both the save and the registration succeed. Any exception therefore leaves a
        // text-only share.
        String fileName = "";
        boolean isPathAvailable = false;
        try {
            if (FileUtils.isExternalStorageMounted()) {
                String path = FileUtils.buildExternalDirectoryPath("");
                if (path != null) {
                    fileName = path + File.separatorChar + "tapin.png";
                    FileUtils.saveBitmapAsPng(bitmap, fileName);
                    insertImageIntoGallery(fileName, activity);
                    isPathAvailable = true;
                }
            }
        } catch (Exception e) {

        }


        Intent intent = new Intent(Intent.ACTION_SEND);
        // With no saved file the intent becomes text/plain and carries no stream.
        intent.setType(isPathAvailable ? "image/png" : "text/plain");
        if (isPathAvailable) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileName)));
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        // The cadence value is placed at the start of the fixed training sentence.
        intent.putExtra(Intent.EXTRA_TEXT, "" + cadence + "，使用@行者骑行软件 进行踏频训练。");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // Launched directly through a chooser rather than startShareChooser, with the same
            // no-app toast on failure. No availability check is involved.
            activity.startActivity(Intent.createChooser(intent, ""));
        } catch (Exception ex) {
            App.getInstance().showToast("没有可以分享的应用。");
        }

    }


}
