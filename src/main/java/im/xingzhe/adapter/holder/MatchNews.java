/*
 * Binds an online-match news item into the simple-news layout: a formatted title with the
 * bracketed match name, the match place and start time in the two text lines, the match picture,
 * and a container click that hands title and URL to the listener to open the competition page.
 */
package im.xingzhe.adapter.holder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.R;
import im.xingzhe.adapter.ClubNewsAdapter2;
import im.xingzhe.model.json.club.ClubNews;
import im.xingzhe.model.json.club.NewsMatch;
import im.xingzhe.util.TimeFormatter;

/**
 * 线上比赛新鲜事
 */
public class MatchNews extends SimpleClubNews {

    public MatchNews(Context context, ViewGroup parent, ClubNewsAdapter2.ClubNewsListener listener) {
        super(context, parent, listener);
    }

    @Override
    int getType() {
        return 5;
    }

    @Override
    public void bind(ClubNews clubNews, int position) {
        super.bind(clubNews, position);
        Context context = itemView.getContext();
        // Content is cast to NewsMatch and used without a null check, so this holder expects match
        // content.
        NewsMatch matchNews = (NewsMatch) clubNews.getContent();

        final String matchTitle = matchNews.getMatchTitle();
        String tieTitle = "【" + matchTitle + "】";
        CharSequence formatTitle = formatHighlightBold(R.string.club_simple_news_join_match_title_fm,
                ContextCompat.getColor(itemView.getContext(), R.color.club_gery_dark), true, tieTitle);

        final String matchUrl = matchNews.getMatchUrl();
        containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openCompetitionWeb(matchTitle, matchUrl);
            }
        });

        contentView.setText(formatTitle);
        titleSmallView.setText(matchTitle);
        textView1.setText(context.getString(R.string.club_simple_news_join_activity_start_point_fm, matchNews.getMatchPlace()));
        // Match time is multiplied by 1000 before formatting, treating it as seconds; 1500000000
        // becomes 1500000000000 milliseconds.
        textView2.setText(context.getString(R.string.club_simple_news_join_activity_start_time_fm,
                TimeFormatter.matchTimeFormat.format(matchNews.getMatchTime() * 1000L)));

        loadImage(picView, matchNews.getMatchPic(), 13);
    }
}
