/*
 * Shows a chain of popups (medal, segment or ad) that are stored in the local database, one dialog
 * at a time. showPopup collects the stored items of the requested types in the order given, and
 * showPopupAt shows the item at currentIndex. Each dialog's dismiss listener calls showNextPopup,
 * which advances currentIndex and shows the next item until the list is used up. Each item's
 * detail is a JSON string that fills the dialog's views. Tapping its action calls redirect, which
 * reads redirect_type from the same JSON and opens a web page, a segment detail screen or a
 * new-medal screen. Because currentIndex lives on the shared singleton, a new showPopup call
 * resets the index that any running chain is also reading.
 */
package im.xingzhe.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.NewMedalActivity;
import im.xingzhe.activity.segment.SegmentDetailActivity;
import im.xingzhe.chat.jump.IntentJumper;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.model.database.PopwindowBean;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.ui.StatusBarUtil;
import im.xingzhe.view.CircularProgress;
import im.xingzhe.view.StyledAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicPopupUtil {
    /**
     * Lazily created by getInstance on its first call and then reused, so currentIndex is shared
     * by every caller.
     */
    static BasicPopupUtil instance;
    public static final String TYPE_MEDAL = "medal";
    public static final String TYPE_SEGMENT = "segment";
    public static final String TYPE_AD = "ad";
    private static  final String TAG = "BasicPopupUtil";


    /**
     * Compared against redirect_type in the popup JSON. JsonUtils.getInt returns 0 for a missing
     * key, so a JSON without redirect_type falls into the do-nothing case.
     */
    private static final int REDIRECT_NONE = 0;
    private static final int REDIRECT_MEDAL = 100;
    private static final int REDIRECT_SEGMENT = 200;
    private static final int REDIRECT_URL = 999;

    /**
     * Position in the list passed to showPopupAt of the popup being shown. showPopup sets it to 0
     * and showNextPopup increments it.
     */
    private int currentIndex = 0;

    public static BasicPopupUtil getInstance(){
        if(instance == null){
            instance = new BasicPopupUtil();
        }
        return instance;
    }

    //type需为medal、segment等,依次为：勋章--路段--广告
    public void showPopup(final Activity activity, String ... type){
        // Starts every new chain at the first collected item.
        currentIndex = 0;
        List<PopwindowBean> dbPops = PopwindowBean.getAll();
        Log.d(TAG, "showPopup: " + JsonUtils2.toJson(dbPops));
        // When the popup table is empty, the per-type queries are skipped entirely.
        if(dbPops.size() <= 0){
            return;
        }
        List<PopwindowBean> pops = new ArrayList<>();
        // Items are appended type by type in argument order, so showPopup(a, TYPE_AD, TYPE_MEDAL)
        // shows ads before medals. A type passed twice adds its items twice.
        for(String typeItem: type){
            pops.addAll(PopwindowBean.getPopType(typeItem));
        }
        // None of the requested types has stored items, so no dialog is shown.
        if(pops.size() <= 0){
            return;
        }

        showPopupAt(activity, pops);
    }

    /**
     * Requires currentIndex < pops.size(); showPopup only calls it with a non-empty list, and
     * showNextPopup checks the bound before incrementing.
     */
    private  void showPopupAt(final Activity activity, final List<PopwindowBean>pops){
        PopwindowBean popItem = pops.get(currentIndex);

        String msgDetail = popItem.getPop_msg_detail();
        // An empty detail ends the whole chain, not just this item, because no dialog and no
        // dismiss listener are created to move on.
        if (msgDetail.isEmpty()) {
            return;
        } else {
            long time = System.currentTimeMillis();
            // Shown only when start < now < end. For example, with start 1000 and end 2000, now
            // 1500 is shown, while now 1000 or 2000 is skipped. A skipped item is not deleted, so
            // it stays stored for later calls.
            if (popItem.getTime_start() >= time || time >= popItem.getTime_end()) {
                showNextPopup(activity, pops);
                return;
            }

            String type = popItem.getPop_type();
            long popId = popItem.getPop_id();
            // The row is deleted before the dialog is built. It is therefore removed even if
            // parsing its detail then fails and nothing appears.
            PopwindowBean.deleteAll(PopwindowBean.class, "POPID = " + popId);
            // A type matching none of the cases shows nothing and attaches no listener, so the
            // chain stops here.
            switch (type) {
                case TYPE_MEDAL:
                    // The next popup appears only after this dialog is dismissed, through this
                    // listener.
                    showMedalPopup(activity, msgDetail, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            showNextPopup(activity, pops);
                        }
                    });
                    break;
                case TYPE_SEGMENT:
                    showSegmentPopup(activity, msgDetail, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            showNextPopup(activity, pops);
                        }
                    });
                    break;
                case TYPE_AD:
                    showAdPopup(activity, msgDetail, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            showNextPopup(activity, pops);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Advances only while another item remains. With 3 items and currentIndex 2, the test 2 > 2
     * fails and the chain ends. Expired items recurse straight through showPopupAt without waiting
     * for a dismissal.
     */
    private void showNextPopup(final Activity activity, final List<PopwindowBean> popItems) {
        if ((popItems.size()-1) > currentIndex) {
            currentIndex++;
            showPopupAt(activity, popItems);
        }
    }

    /**
     * Ad popup: loads the JSON "pic" image into the view, and tapping the image redirects and then
     * dismisses the dialog.
     */
    private void showAdPopup(final Activity activity, String msgDetail, DialogInterface.OnDismissListener onDismissListener) {
        // With a non-null root, inflate attaches the layout to the new LinearLayout and returns
        // that wrapper. The wrapper is what the dialog shows and what findViewById searches.
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_ad_layout, new LinearLayout(activity));
        final ImageView adImage = view.findViewById(R.id.iv_ad);
        final CircularProgress loadProgress = view.findViewById(R.id.clpb_load_image);

        try {
            final JSONObject msgObj = new JSONObject(msgDetail);
            String imageUrl = JsonUtils.getString("pic", msgObj);
            // The listener hides the spinner on both success and failure. Returning false lets
            // Glide still update the ImageView itself.
            Glide.with(activity).load(imageUrl).apply(
                    new RequestOptions().placeholder(R.drawable.bg_pop_default_image).placeholder(R.drawable.bg_pop_default_image)
            ).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                    loadProgress.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    loadProgress.setVisibility(View.GONE);
                    return false;
                }
            }).into(adImage);

            // The dismiss listener is attached right after show(); it is called on later
            // dismissal, which is when it is needed.
            final AlertDialog adDialog = new StyledAlertDialogBuilder(activity, R.style.AppTheme_NoBackground_AlertDialog)
                    .setView(view)
                    .show();

            adDialog.setOnDismissListener(onDismissListener);

            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redirect(activity, msgObj);
                    // Dismissing after the redirect fires the chain's listener, so the next popup
                    // opens behind the new screen.
                    adDialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Segment popup: title, rounded map image and two lines of ranking text; the detail button
     * redirects and dismisses.
     */
    public void showSegmentPopup(final Activity activity, String msgString, DialogInterface.OnDismissListener onDismissListener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_segment_layout, new LinearLayout(activity));
        LinearLayout contentLayout = view.findViewById(R.id.pop_segment_content);
        TextView titleLabel = view.findViewById(R.id.tv_title);
        TextView infoLabel = view.findViewById(R.id.tv_rank_info);
        final ImageView mapImage = view.findViewById(R.id.iv_map_img);
        Button showDetail = view.findViewById(R.id.btn_show_detail);

        try {
            final JSONObject msgObj = new JSONObject(msgString);
            final String title = JsonUtils.getString("segment_title", msgObj);
            String imageUrl = JsonUtils.getString("pic", msgObj);
            // Missing rank, count or best_rank read as 0 through JsonUtils.getInt.
            int rank = JsonUtils.getInt("rank", msgObj);
            int total = JsonUtils.getInt("count", msgObj);
            int best = JsonUtils.getInt("best_rank", msgObj);

            titleLabel.setText(title);
            // The map has 10 dp rounded corners and uses the default map drawable both while
            // loading and on error.
            com.bumptech.glide.Glide.with(activity).load(imageUrl)
                    .apply(new RequestOptions().transform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(DensityUtil2.dpToPx(activity, 10.0F))).placeholder(R.drawable.summary_default_map).error(R.drawable.summary_default_map))
                    .into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    // The background is cleared only when the map loads, so on error the view
                    // keeps the background it already had.
                    mapImage.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                    mapImage.setImageDrawable(resource);
                }
            });


            String totalRank = activity.getString(R.string.get_segment_rank) + activity.getString(R.string.rank_placeholder, rank);
            SpannableString totalRankString = new SpannableString(totalRank);
            // The orange span runs from index 3 up to, but not including, the last character. Its
            // coverage therefore depends on the lengths of the two concatenated resources.
            totalRankString.setSpan(new ForegroundColorSpan(App.getInstance().getResources().getColor(R.color.cl_ranking_common_orange)), 3, totalRank.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            SpannableString beatRank;

            // Percent beaten = (total - rank + 1) * 100 / total, truncated. For example, rank 3 of
            // 10 gives (10 - 3 + 1) * 100 / 10 = 80, shown as "80%". With total 0 the double
            // division yields infinity or NaN, which the int cast turns into Integer.MAX_VALUE,
            // Integer.MIN_VALUE or 0.
            if (best != 0) {
                String percent = (int) ((total - rank + 1) * 100.0 / total) + "%";
                String rankInfo = activity.getString(R.string.segment_rank_beat, percent);
                beatRank = new SpannableString(rankInfo);
                // Colors percent.length() characters starting at index 3, for example 3 characters
                // for "80%".
                beatRank.setSpan(new ForegroundColorSpan(App.getInstance().getResources().getColor(R.color.cl_ranking_common_orange)), 3, percent.length() + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                // best_rank 0, including a missing key, shows the fixed king text with a span over
                // indices 3 to 6.
                String kingRank = activity.getString(R.string.segment_rank_king);
                beatRank = new SpannableString(kingRank);
                beatRank.setSpan(new ForegroundColorSpan(App.getInstance().getResources().getColor(R.color.cl_ranking_common_orange)), 3, 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            // Two lines: the total-rank text, then the beat or king text.
            SpannableStringBuilder infoContent = new SpannableStringBuilder();
            infoContent.append(totalRankString);
            infoContent.append("\n");
            infoContent.append(beatRank);
            infoLabel.setText(infoContent);

            final AlertDialog segmentDialog = new StyledAlertDialogBuilder(activity, R.style.AppTheme_NoBackground_AlertDialog)
                    .setView(view)
                    .show();

            segmentDialog.setOnDismissListener(onDismissListener);
            showDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redirect(activity, msgObj);
                    segmentDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Full-screen medal popup with two counter-rotating images behind the medal. "Show detail"
     * redirects and dismisses; "go on" only dismisses.
     */
    public void showMedalPopup(final Activity activity, String msgString, DialogInterface.OnDismissListener onDismissListener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_medal_layout, new LinearLayout(activity));
        final TextView title = view.findViewById(R.id.tv_title);
        final ImageView shineImage = view.findViewById(R.id.iv_shine);
        final ImageView bgImage = view.findViewById(R.id.iv_bg);
        final ImageView medalImage = view.findViewById(R.id.iv_image);
        final Button showDetail = view.findViewById(R.id.btn_show_detail);
        final TextView goOn = view.findViewById(R.id.tv_go_on);
        final RelativeLayout contentLayer = view.findViewById(R.id.rl_content);

        // Sized to the display's full pixel width and height so the content fills the full-screen
        // dialog.
        ViewGroup.LayoutParams lp = contentLayer.getLayoutParams();
        lp.height = DensityUtil2.getDisplayMetrics(activity).heightPixels;
        lp.width = DensityUtil2.getDisplayMetrics(activity).widthPixels;
        contentLayer.setLayoutParams(lp);


        // Makes the host activity's status bar translucent before the dialog is shown.
        StatusBarUtil.setTranslucentStatusBar(activity, true);

        try {
            final JSONObject msgObj = new JSONObject(msgString);
            title.setText(JsonUtils.getString("title", msgObj));
            String imageUrl = JsonUtils.getString("pic", msgObj);
            Glide.with(activity).load(imageUrl).into(medalImage);

            // Rotates clockwise about its own center, once every 2 s, forever. The linear
            // interpolator keeps the speed constant, so the loop has no visible ease at each
            // restart.
            RotateAnimation shineAni = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            shineAni.setDuration(2000);
            shineAni.setRepeatCount(Animation.INFINITE);
            shineAni.setInterpolator(new LinearInterpolator());
            shineImage.startAnimation(shineAni);

            // Runs from 360 to 0, the reverse direction of the shine image.
            RotateAnimation bgRotateAni = new RotateAnimation(360f,0f,Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            bgRotateAni.setDuration(2000);
            bgRotateAni.setRepeatCount(Animation.INFINITE);
            bgRotateAni.setInterpolator(new LinearInterpolator());
            bgImage.startAnimation(bgRotateAni);

            final AlertDialog medalDialog = new StyledAlertDialogBuilder(activity, R.style.AppTheme_Fullscreen_MedalPopup)
                    .setView(view)
                    .show();

            medalDialog.setOnDismissListener(onDismissListener);

            showDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redirect(activity, msgObj);
                    medalDialog.dismiss();
                }
            });
            // Closing here still fires the dismiss listener, so the chain moves on without any
            // redirect.
            goOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    medalDialog.dismiss();

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a target screen chosen by redirect_type in the popup JSON. Unknown values and 0 do
     * nothing.
     */
    private void redirect(Activity activity, JSONObject msgObj) {

        int redirectType = JsonUtils.getInt("redirect_type", msgObj);
        switch (redirectType) {
            case 0:
                break;
            case REDIRECT_URL:
                String url = JsonUtils.getString("redirect_value", msgObj);
                // Java asserts run only when assertions are enabled; otherwise a missing
                // redirect_value reaches openWebPage as null.
                assert url != null;
                IntentJumper.openWebPage(activity, url, "", true);
                break;
            case REDIRECT_SEGMENT:
                // Read with getInt and widened to long for the intent extras; missing keys become
                // 0.
                long lushuId = JsonUtils.getInt("lushu_id", msgObj);
                long workoutId = JsonUtils.getInt("workout_id", msgObj);
                activity.startActivity(new Intent(activity, SegmentDetailActivity.class)
                        .putExtra("lushu_id", lushuId)
                        .putExtra("workout_id", workoutId));
                break;
            case REDIRECT_MEDAL:
                // Sets the new-medal flag in AppSettings before launching NewMedalActivity with
                // medal_id and medal_class.
                AppSettings.getInstance().setShowNewMedal(true);
                NewMedalActivity.launch(activity, JsonUtils.getInt("medal_id", msgObj), JsonUtils.getInt("medal_class", msgObj), true);
                break;
            default:
                break;
        }
    }
}
