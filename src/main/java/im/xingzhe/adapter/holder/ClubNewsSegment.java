/*
 * Fills a club news item about a segment: its bracketed title, time, average speed, rank, a
 * percentage derived from rank and the segment's user count, distance in kilometres, the user
 * count itself and a picture. bind lets the base holder bind the shared parts, then builds each
 * highlighted text from the NewsSeg content and writes it to the injected views. Tapping the item
 * calls the listener's openSegmentDetail with the workout and segment ids. The replies area and
 * the like and comment buttons are hidden for this kind of news.
 */
package im.xingzhe.adapter.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import im.xingzhe.R;
import im.xingzhe.adapter.ClubNewsAdapter2;
import im.xingzhe.model.json.club.ClubNews;
import im.xingzhe.model.json.club.NewsSeg;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.TimeFormatter;

import java.util.TimeZone;

/**
 * 新建线段
 */
public class ClubNewsSegment extends BaseClubNews {
    /**
     * Shared by every instance. The default news image shows while loading, for an empty URI and
     * on failure. Loaded images fade in over 500 ms, are decoded as RGB_565 to use half the memory
     * of ARGB_8888, follow EXIF orientation, and are cached in memory and on disk.
     */
    public static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_default_news_img)
            .showImageForEmptyUri(R.drawable.ic_default_news_img)
            .showImageOnFail(R.drawable.ic_default_news_img)
            .displayer(new FadeInBitmapDisplayer(500))
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
    @InjectView(R.id.tv_segment_title)
    TextView title;
    @InjectView(R.id.tv_segment_duration)
    TextView duration;
    @InjectView(R.id.tv_segment_avg_speed)
    TextView avgSpeed;
    @InjectView(R.id.tv_segment_rank)
    TextView rank;
    @InjectView(R.id.tv_segment_percentage)
    TextView percentage;
    @InjectView(R.id.tv_club_seg_distance)
    TextView distance;
    @InjectView(R.id.tv_club_seg_challenge_count)
    TextView challenge;
    @InjectView(R.id.club_news_seg_img)
    ImageView segmentPic;

    public ClubNewsSegment(Context context, ViewGroup parent, ClubNewsAdapter2.ClubNewsListener listener) {
        super(context, parent, listener);
    }

    @Override
    int getType() {
        // Differs from ClubNewsMonthly's 7, so the two holders report different type codes.
        return 4;
    }

    @Override
    int getLayoutRes() {
        return R.layout.layout_club_news_seg;
    }

    @Override
    public void bind(ClubNews clubNews, int position) {
        // The base bind runs first; the segment texts are written afterwards.
        super.bind(clubNews, position);
        final Context context = itemView.getContext();

        // The cast assumes the content is a NewsSeg; any other content type throws
        // ClassCastException.
        NewsSeg segment = (NewsSeg) clubNews.getContent();

        String segTitle = segment.getSegTitle();
        // The value is 1 minus (rank-1)/users, times 100, truncated to an int. Rank 3 of 20 gives
        // (1 - 2/20) * 100 = 90, and rank 1 gives 100. The float cast keeps the division from
        // being done in integers.
        int percent = (int) ((1 - (float) (segment.getSegRank() - 1) / segment.getSegUsers()) * 100);

        // The title is wrapped in 【】 brackets and highlighted in dark grey. Duration, speed, rank
        // and percentage are highlighted in blue.
        final CharSequence segTitleText = formatHighlightBold(R.string.club_simple_news_segment_title_fm,
                ContextCompat.getColor(itemView.getContext(),
                        R.color.club_gery_dark), true, "【" + segTitle + "】");
        final CharSequence segDurationText = formatHighlightBold(R.string.club_simple_news_segment_duration_fm,
                ContextCompat.getColor(itemView.getContext(),
                        R.color.club_common_blue), true, TimeFormatter.DURATION_FORMAT.format(segment.getSegUseTime() - TimeZone.getDefault().getRawOffset()));
        final CharSequence speedText = formatHighlightBold(R.string.club_simple_news_segment_avg_speed_fm, ContextCompat.getColor(itemView.getContext(),
                R.color.club_common_blue), true, AppUtils.formatMeters(segment.getSegAvgSpeed()) + "km/h");
        final CharSequence rankText = formatHighlightBold(R.string.club_simple_news_segment_rank_fm,
                ContextCompat.getColor(itemView.getContext(),
                        R.color.club_common_blue), true, segment.getSegRank());
        final CharSequence percentText = formatHighlightBold(R.string.club_simple_news_segment_percentage_fm,
                ContextCompat.getColor(itemView.getContext(),
                        R.color.club_common_blue), true, String.valueOf(percent) + "%");
        // Meters are divided by 1000d as a double, so 2500 becomes 2.5 and fractions of a
        // kilometre are kept. Distance and challenge count are plain strings without highlighting.
        final CharSequence distanceText = context.getString(R.string.club_simple_news_segment_distance_fm,
                AppUtils.formatMeters(segment.getSegDistance() / 1000d));
        final CharSequence challengeText = context.getString(R.string.club_simple_news_segment_challenge_fm,
                segment.getSegUsers());

        // Copied into finals so the click listener below captures this bind's ids.
        final long workoutId = segment.getWorkoutId();
        final long segId = segment.getSegId();

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openSegmentDetail(workoutId, segId);
            }
        };

        // Set anew on each bind, replacing any earlier listener, so the item opens the segment it
        // now shows.
        itemView.setOnClickListener(clickListener);

        title.setText(segTitleText);
        duration.setText(segDurationText);
        avgSpeed.setText(speedText);
        rank.setText(rankText);
        percentage.setText(percentText);
        distance.setText(distanceText);
        challenge.setText(challengeText);

        // Loads the segment picture with the shared displayOptions and the value 15 through the
        // base class's loadImage.
        loadImage(segmentPic, segment.getSegPic(), displayOptions, 15);

        ((ViewGroup) itemView.findViewById(R.id.ct_news_replies)).setVisibility(View.GONE);
        // Together with the replies container above, these buttons are hidden on each bind of a
        // segment item.
        likeBtn.setVisibility(View.GONE);
        commentBtn.setVisibility(View.GONE);
    }

}
