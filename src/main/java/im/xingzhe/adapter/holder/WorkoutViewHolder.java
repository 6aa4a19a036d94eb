/*
 * Fills one row of a workout history list from a Workout record. The constructor looks up each
 * child view once and, on first use, builds the image options that every row shares. bind runs
 * each time a row is shown or recycled and sets every view again, so no value from an earlier
 * workout stays behind. The thumbnail loads from a URL through an image loader, and the icons,
 * texts and flags are set straight from the record.
 */
package im.xingzhe.adapter.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import im.xingzhe.R;
import im.xingzhe.model.database.Workout;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.Enums;
import im.xingzhe.util.ImageLoader3;
import im.xingzhe.util.SportTextFormatter;
import im.xingzhe.util.SportTypeResources;
import im.xingzhe.util.ShareImageHelper;

public class WorkoutViewHolder extends RecyclerView.ViewHolder {
    /**
     * Static, so all holders share one options object; the first constructor builds it and later
     * holders reuse it.
     */
    static DisplayImageOptions displayOptions;

    private View rootView;
    private ImageView sportIcon;
    private ImageView thumbView;
    private TextView titleView;
    private ImageView syncIcon;
    private TextView distanceView;
    private TextView scoreView;
    private TextView scoreUnitView;
    private TextView commentView;
    private TextView likeView;
    private ImageButton dragButton;
    private ImageView cadenceIcon;
    private ImageView hideIcon;

    public WorkoutViewHolder(View itemView) {
        super(itemView);
        sportIcon = itemView.findViewById(R.id.item_history_content_sport);
        thumbView = itemView.findViewById(R.id.item_history_content_thumb);
        titleView = itemView.findViewById(R.id.item_history_content_title);
        syncIcon = itemView.findViewById(R.id.historySyncIcon);
        distanceView = itemView.findViewById(R.id.item_history_content_distance);
        scoreView = itemView.findViewById(R.id.item_history_content_score);
        scoreUnitView = itemView.findViewById(R.id.item_history_content_score_unit);
        commentView = itemView.findViewById(R.id.item_history_content_comment);
        likeView = itemView.findViewById(R.id.item_history_content_like);
        cadenceIcon = itemView.findViewById(R.id.cadenceTypeIcon);
        hideIcon = itemView.findViewById(R.id.historyHideIcon);

        dragButton = itemView.findViewById(R.id.item_history_long_press_drag);

        // The same placeholder is used while loading, for an empty URI and on failure, so a row
        // never shows an earlier workout's map while its own image is pending.
        if (displayOptions == null) {
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.img_map_thumb)    // 设置图片在下载期间显示的图片
                    .showImageForEmptyUri(R.drawable.img_map_thumb)  // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.img_map_thumb)       // 设置图片加载/解码过程中错误时候显示的图片
                    .displayer(new FadeInBitmapDisplayer(300))
                    .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)                          // 设置下载的图片是否缓存在SD卡中
                    .build();
        }


    }

    public void bind(Workout workout){

        // Stops any load still running for this ImageView from an earlier bind; otherwise a slow
        // download for the old workout could finish later and overwrite the new thumbnail.
        ImageLoader.getInstance().cancelDisplayTask(thumbView);
        //load thumb image
        if (workout.getSport() == 8) {
            // Sport code 8 uses a fixed local drawable and loads nothing from the network.
            thumbView.setImageResource(R.drawable.history_list_thumb_training);
        } else {
            String url = workout.getThumbnail() + "!workoutThumb";
            // 上传成功5分钟内以当前时间作为参数
            long uploadTime = workout.getUploadTime();
            // Within five minutes (300,000 ms) of a successful upload, the current time goes into
            // the query, so each bind asks for a new URL and skips the cache; after that the end
            // time keeps the URL stable and cacheable. Example: uploaded at 1,000,000 ms and bound
            // at 1,200,000 ms gives a gap of 200,000, so the current time is used; at 1,400,000 ms
            // the gap is 400,000 and the end time is used. The status text is appended either way,
            // so a status change also gives a new URL.
            if (workout.getUploadStatus() == Enums.UploadStatus.Uploaded
                    && System.currentTimeMillis() - uploadTime <= 5 * 60 * 1000) {
                url += "?upload_time=" + System.currentTimeMillis() + workout.getUploadStatus().toString();
            } else {
                url += "?upload_time=" + workout.getEndTime() + workout.getUploadStatus().toString();
            }
            ImageLoader3.getInstance().displayImage(url, thumbView, WorkoutViewHolder.displayOptions, 13);
        }

        // 运动类型图标
        int iconRes = SportTypeResources.getSportHistoryIconRes(workout.getSport());
        sportIcon.setImageResource(iconRes);

        // title 和 运动时间
        // update ui
        if (TextUtils.isEmpty(workout.getTitle())) {
            // A null or empty title falls back to one formatted from the workout itself.
            titleView.setText(SportTextFormatter.formatWorkoutTitle(titleView.getContext(), workout));
        } else {
            titleView.setText(workout.getTitle());
        }
        // The color is set on each bind because the holder is reused across rows.
        titleView.setTextColor(titleView.getResources().getColor(R.color.history_item_date_text_color));

        // 运动的同步状态
        if (workout.getUploadStatus() == Enums.UploadStatus.Uploaded) {
            // The sync icon shows for every status other than Uploaded.
            syncIcon.setVisibility(View.GONE);
        } else {
            syncIcon.setVisibility(View.VISIBLE);
        }

        // 运动距离
        String distance = AppUtils.formatDistance(workout.getDistance());
        distanceView.setText(distance);

        // 运动积分和points
        Context context = itemView.getContext();
        String unit = "";
        int color = 0;
        // A positive server id shows the rounded credits (12.6 shows as 13) with an orange unit;
        // otherwise the score is cleared and a grey not-uploaded label replaces the unit.
        if (workout.getServerId() > 0){
            unit = context.getString(R.string.hot_value);
            scoreView.setText(String.valueOf(Math.round(workout.getCredits())));
            color = context.getResources().getColor(R.color.global_orange_color);
        } else {
            scoreView.setText("");
            unit = context.getString(R.string.hot_not_upload);
            color = context.getResources().getColor(R.color.grey_999999);
        }
        scoreUnitView.setTextColor(color);
        scoreUnitView.setText(unit);

        // 运动评论数和点赞数
        commentView.setText(String.valueOf(workout.getCommentCount()));
        likeView.setText(String.valueOf(workout.getLikeCount()));

        //隐私状态
        int privateState = workout.getHidden();
        // Only a hidden value of exactly 1 shows the privacy icon.
        hideIcon.setVisibility(privateState == 1 ? View.VISIBLE : View.GONE);

        // 传感器来源
        Drawable drawable = ShareImageHelper.getWorkoutIcons(context, workout.getCadenceSource(),
                workout.getHeartSource(), workout.getLocSource(), workout.hasMatchedSegment(),
                workout.isThreedWorkout());
        // A null drawable hides the view, and setting it also clears an icon left from an earlier
        // row.
        cadenceIcon.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
        cadenceIcon.setImageDrawable(drawable);

    }


    /**
     * Returns the long-press drag button; this class attaches no listener to it, so the caller
     * owns any drag handling.
     */
    public View getDragView() {
        return dragButton;
    }

}
