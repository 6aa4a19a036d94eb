/*
 * Weekly club news holder that only supplies its type code 6 and the layout_club_news_weekly
 * layout; all binding comes from BaseClubNews.
 */
package im.xingzhe.adapter.holder;

import android.content.Context;
import android.view.ViewGroup;

import im.xingzhe.R;
import im.xingzhe.adapter.ClubNewsAdapter2;

public class WeeklyNews extends BaseClubNews {

    public WeeklyNews(Context context, ViewGroup parent, ClubNewsAdapter2.ClubNewsListener listener) {
        super(context, parent, listener);
    }

    @Override
    int getType() {
        return 6;
    }

    @Override
    int getLayoutRes() {
        return R.layout.layout_club_news_weekly;
    }
}
