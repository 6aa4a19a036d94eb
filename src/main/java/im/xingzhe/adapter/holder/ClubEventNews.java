/*
 * Binds an event news item into the shared simple-news layout: after the base binding it shows the
 * event name as both content and small title, the team id after a #, and loads the event picture.
 */
package im.xingzhe.adapter.holder;

import android.content.Context;
import android.view.ViewGroup;

import im.xingzhe.adapter.ClubNewsAdapter2;
import im.xingzhe.model.json.club.ClubNews;

/**
 * 活动新鲜事
 */
public class ClubEventNews extends SimpleClubNews {

    public ClubEventNews(Context context, ViewGroup parent, ClubNewsAdapter2.ClubNewsListener listener) {
        super(context, parent, listener);
    }

    @Override
    int getType() {
        return 1;
    }

    @Override
    public void bind(ClubNews clubNews, int position) {
        super.bind(clubNews, position);
        contentView.setText(clubNews.getEventName());
        titleSmallView.setText(clubNews.getEventName());
        textView1.setText("#" + clubNews.getTeamId());
        String url = clubNews.getEventPic();
        loadImage(picView, url, 13);
    }
}
