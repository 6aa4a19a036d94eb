/*
 * Extends the join-activity binding for web-hosted events: after the parent sets title, picture
 * and detail click, it clears the id line, shows the start and end times joined by "~", and
 * replaces the click with one that opens the event link through WebIntentBuilder, titled with the
 * event name.
 */
package im.xingzhe.adapter.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.R;
import im.xingzhe.adapter.ClubNewsAdapter2;
import im.xingzhe.model.json.club.ClubNews;
import im.xingzhe.model.json.club.NewsJoinWebActivity;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.util.WebIntentBuilder;

public class JoinWebNews extends JoinActivityNews {

    public JoinWebNews(Context context, ViewGroup parent, ClubNewsAdapter2.ClubNewsListener listener) {
        super(context, parent, listener);
    }

    @Override
    public void bind(ClubNews clubNews, int position) {
        super.bind(clubNews, position);
        final NewsJoinWebActivity joinWebActivity = (NewsJoinWebActivity) clubNews.getContent();
        // Clears the "#id" text the parent set.
        textView1.setText(null);
        textView2.setText(textView2.getContext().getString(R.string.club_simple_news_join_web_activity_start_time,
                TimeFormatter.activityTimeFormat.format(joinWebActivity.getStartTime()) + "~" + TimeFormatter.activityTimeFormat.format(joinWebActivity.getEndTime())));

        final String eventLink = joinWebActivity.getEventLink();
        final String eventTitle = joinWebActivity.getEventTitle();
        if (eventLink != null) {
            containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebIntentBuilder.create(v.getContext())
                            .setUrl(eventLink)
                            .setTitle(eventTitle)
                            .start();
                }
            });
        } else {
            // Without a link both the container and the content container lose their click
            // listeners, so the parent's open-detail click is removed too.
            containerView.setOnClickListener(null);
            contentContainer.setOnClickListener(null);
        }
    }

    @Override
    int getType() {
        return 9;
    }
}
