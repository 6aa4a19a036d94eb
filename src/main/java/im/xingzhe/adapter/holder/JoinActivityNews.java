/*
 * Binds a join-activity news item into the simple-news layout: the content line is built by
 * formatHighlightBold from a string resource, the club_gery_dark color and the bracketed event
 * title, the small title and #id show the event, the picture loads from the event, and tapping the
 * container asks the listener to open that event's detail.
 */
package im.xingzhe.adapter.holder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.R;
import im.xingzhe.adapter.ClubNewsAdapter2;
import im.xingzhe.model.json.club.ClubNews;
import im.xingzhe.model.json.club.NewsJoinActivity;

public class JoinActivityNews extends SimpleClubNews {

    public JoinActivityNews(Context context, ViewGroup parent, ClubNewsAdapter2.ClubNewsListener listener) {
        super(context, parent, listener);
    }

    @Override
    public void bind(ClubNews clubNews, int position) {
        super.bind(clubNews, position);

        NewsJoinActivity joinActivity = (NewsJoinActivity) clubNews.getContent();
        // Without content, only the base binding applies and the rest of this method is skipped.
        if (joinActivity == null) {
            return;
        }

        Context context = itemView.getContext();
        String eventTitle = joinActivity.getEventTitle();
        final long eventId = joinActivity.getEventId();
        // Brackets wrap the title, so "Ride" becomes "【Ride】" before it goes into the highlight
        // format.
        String tieTitle = "【" + eventTitle + "】";
        CharSequence formatTitle = formatHighlightBold(R.string.club_simple_news_join_activity_title_fm,
                ContextCompat.getColor(context, R.color.club_gery_dark), true, tieTitle);
        // set click listener
        final long activityId = joinActivity.getEventId();
        containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openEventDetail(activityId);
            }
        });

        contentView.setText(formatTitle);
        titleSmallView.setText(joinActivity.getEventTitle());
        textView1.setText("#" + eventId);
        loadImage(picView, joinActivity.getEventPic(), 13);
    }

    @Override
    int getType() {
        return 2;
    }
}
