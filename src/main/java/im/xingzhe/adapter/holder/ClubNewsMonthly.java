/*
 * Fills a club news list item that shows a monthly report: its title, heat, distance and rankings,
 * club medals, a heat leaderboard of users, the month's gold, silver and bronze challenge counts,
 * and cup records. bind lets the base holder bind the shared parts first. It then casts the news
 * content to NewsMonthly and passes it to bindMonthly, which gives each section to its own helper.
 * The annotated fields are assigned by ClubNewsMonthly$$ViewInjector. The leaderboard and medal
 * helpers reuse child views left in their containers by an earlier bind, while the cup rows are
 * rebuilt each time.
 */
package im.xingzhe.adapter.holder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.adapter.ClubNewsAdapter2;
import im.xingzhe.model.json.ClubMedalSmall;
import im.xingzhe.model.json.club.ClubNews;
import im.xingzhe.model.json.club.NewsMonthly;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.MedalUtils;
import im.xingzhe.util.image.ImageHelper;
import im.xingzhe.view.UserAvatarView;

import java.util.List;

/**
 * 月报
 *
 */
public class ClubNewsMonthly extends BaseClubNews {
    
    /**
     * The names and types of these annotated fields must match the assignments in
     * ClubNewsMonthly$$ViewInjector, which throws at bind time if the layout lacks an id.
     */
    @InjectView(R.id.ct_club_panel)
    ViewGroup panels;
    @InjectView(R.id.tv_club_news_content)
    TextView title;
    @InjectView(R.id.tv_club_news_hots)
    TextView hostsTextView;
    @InjectView(R.id.tv_club_news_mils)
    TextView milesTextView;
    @InjectView(R.id.tv_club_news_ranking_city)
    TextView cityRankingTextView;
    @InjectView(R.id.tv_club_news_ranking_nationwide)
    TextView nationwideRankingTextView;

    @InjectView(R.id.ct_users_hot_list)
    ViewGroup usersView;

    @InjectView(R.id.club_news_challenge_title_left)
    TextView challengePanelTitle;
    @InjectView(R.id.club_news_challenge_title_right)
    TextView challengePanelSubtitle;

    @InjectView(R.id.iv_club_news_golden_madel)
    ImageView goldenMedalView;
    @InjectView(R.id.tv_club_news_golden_medal_text)
    TextView goldenMedalTextView;
    @InjectView(R.id.iv_club_news_silver_madel)
    ImageView silverMedalView;
    @InjectView(R.id.tv_club_news_silver_medal_text)
    TextView silverMedalTextView;
    @InjectView(R.id.iv_club_news_bronze_madel)
    ImageView bronzeMedalView;
    @InjectView(R.id.tv_club_news_bronze_medal_text)
    TextView bronzeMedalTextView;

    @InjectView(R.id.ct_cups_info)
    ViewGroup cupsInfo;
    @InjectView(R.id.tv_club_news_total_cups_monthly)
    TextView totalCups;
    @InjectView(R.id.ct_club_news_cup_records)
    ViewGroup cupRecords;
    @InjectView(R.id.ct_club_medals_root)
    ViewGroup honorMedalRoot;
    @InjectView(R.id.ct_honor_medals)
    ViewGroup honorMedalContainer;

    public ClubNewsMonthly(Context context, ViewGroup parent, ClubNewsAdapter2.ClubNewsListener listener) {
        super(context, parent, listener);
    }

    /**
     * Differs from the 4 returned by ClubNewsSegment, so the two holders report different type
     * codes.
     */
    @Override
    int getType() {
        return 7;
    }

    @Override
    int getLayoutRes() {
        // This layout must define every id the injector looks up, or binding fails.
        return R.layout.layout_club_news_monthly;
    }

    @Override
    public void bind(ClubNews clubNews, int position) {
        // The base bind runs before the monthly sections are filled.
        super.bind(clubNews, position);
        // The cast assumes the content is a NewsMonthly; any other content type throws
        // ClassCastException here.
        NewsMonthly content = (NewsMonthly) clubNews.getContent();
        bindMonthly(content);
        shreBtn.setVisibility(View.VISIBLE);
    }

    /**
     * 构造月报布局
     *
     * @param monthly 月报对象
     */
    private void bindMonthly(NewsMonthly monthly) {
        // Each helper below writes only to its own section's views, so their order does not change
        // the result. All of them read from the same monthly object, which must not be null.
        title.setText(monthly.getTitle());
        bindStatistics(monthly.getHot(), monthly.getDistance(), monthly.getCityName(), monthly.getCityRank(),
                monthly.getCountryRank());
        bindMedals(monthly);
        bindComments(monthly.getHotRanks());
        bindChallenge(monthly);
        bindHonorRecord(monthly.getHonorRecord());
    }

    /**
     * 设置奖杯区域
     *
     * @param record 奖杯记录
     */
    private void bindHonorRecord(final NewsMonthly.HonorRecord record) {
        // A missing record, or a cup count of zero or less, hides the whole cups area. The old cup
        // rows stay in cupRecords until the area is shown again.
        if (record == null || record.getCups() <= 0) {
            cupsInfo.setVisibility(View.GONE);
            return;
        }

        // The area is shown and then emptied of rows from an earlier bind, because every cup item
        // is inflated anew below rather than reused.
        cupsInfo.setVisibility(View.VISIBLE);
        // 杯数和杯数项目
        cupRecords.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        // The total shown is the record's own cup count, not a sum over its items. For example,
        // cups 5 with items of +2 and +1 still shows x5.
        int totalCupNum = record.getCups();
        List<NewsMonthly.CupItem> cupItems = record.getCupItems();
        // A null item list leaves the rows empty but still shows the total.
        if (cupItems != null) {
            for (NewsMonthly.CupItem item : cupItems) {
                // Inflated with attachToRoot false so the container's layout params apply, then
                // added by hand in list order.
                View cupLayout = inflater.inflate(R.layout.item_club_news_cup_info, cupRecords, false);
                TextView cupNameText = (TextView) cupLayout.findViewById(R.id.tv_club_news_cup_target);
                TextView cupNumText = (TextView) cupLayout.findViewById(R.id.tv_club_news_cup_num);
                cupNameText.setText(item.getTitle());
                // Each row puts a plus sign before the item's cup count, so 3 shows as "+3".
                cupNumText.setText(String.valueOf("+" + item.getCups()));
                cupRecords.addView(cupLayout);
            }
        }

        totalCups.setText(String.valueOf("x" + totalCupNum));

    }

    /**
     * 设置月报数据区域
     *
     * @param hot         热度
     * @param dis         距离（米）
     * @param cityName    城市名
     * @param cityRank    城市排名
     * @param countryRank 国家排名
     */
    private void bindStatistics(int hot, int dis, String cityName, int cityRank, int countryRank) {
        // Heat is highlighted in red; distance and both rankings use dark grey. All four texts
        // pass the same 18 and true to the base formatters.
        int highlightColor = ContextCompat.getColor(context, R.color.club_common_red);
        int color = ContextCompat.getColor(context, R.color.club_gery_dark);
        // The heat value is first rendered with its unit string, and that whole text becomes the
        // highlighted argument of the outer format.
        final CharSequence hotText = formatHighlightRes(R.string.club_simple_news_statistic_hots_fm,
                highlightColor, 18, true, context.getString(R.string.club_simple_news_statistic_hots_with_unit,
                        hot));
        // The distance arrives in meters and is divided by 1000 before formatting, then shown with
        // a "km" suffix.
        final CharSequence distText = formatHighlightRes(R.string.club_simple_news_statistic_miles_fm,
                color, 18, true, AppUtils.formatMeters(dis / 1000) + "km");

        // The literal "%1$d" is passed as the second format argument. The returned string keeps
        // that placeholder next to the city name, and formatHighlight then fills it with cityRank.
        String cityFM = context.getString(R.string.club_simple_news_statistic_city_ranking_fm, cityName, "%1$d");
        final CharSequence cityRankText = formatHighlight(cityFM, color, 18, true, cityRank);
        final CharSequence natRankText = formatHighlightRes(R.string.club_simple_news_statistic_nationwide_ranking_fm,
                color, 18, true, countryRank);
        hostsTextView.setText(hotText);
        milesTextView.setText(distText);
        cityRankingTextView.setText(cityRankText);
        nationwideRankingTextView.setText(natRankText);
    }

    /**
     * 设置热度榜
     *
     * @param ranks 热度数据
     */
    private void bindComments(List<NewsMonthly.HotRank> ranks) {
        // Rows are matched to ranks by index. For ranks 0 to size-1, the child at that index is
        // rebound if it exists; otherwise a new row is inflated and appended.
        LayoutInflater inflater = LayoutInflater.from(context);
        int highlightColor = ContextCompat.getColor(context, R.color.club_common_red);
        int childCount = usersView.getChildCount();

        // A null list counts as empty.
        int size = ranks != null ? ranks.size() : 0;
        for (int i = 0; i < size; i++) {
            NewsMonthly.HotRank hotRank = ranks.get(i);
            View rankLayout = null;
            if (i < childCount) {
                rankLayout = usersView.getChildAt(i);
            }

            if (rankLayout == null) {
                rankLayout = inflater.inflate(R.layout.layout_club_news_user_hots_item, usersView, false);
                usersView.addView(rankLayout);
            }
            // The plate-number view is hidden on every leaderboard row, whether the row is reused
            // or new.
            rankLayout.findViewById(R.id.user_plate_number).setVisibility(View.GONE);
            final UserAvatarView avatar = (UserAvatarView) rankLayout.findViewById(R.id.iv_club_news_user_avatar);
            final TextView userNameTextView = (TextView) rankLayout.findViewById(R.id.tv_club_news_user_name);
            // Inside this loop, hostsTextView is the row's own heat view, not the holder's field
            // of the same name.
            final TextView hostsTextView = (TextView) rankLayout.findViewById(R.id.tv_club_news_users_hots);

            avatar.setAvatarMode(4);
            avatar.setAvatarForUrl(hotRank.getUserPic());
            avatar.setClickToOpenUserId(hotRank.getUserId());
            userNameTextView.setText(hotRank.getUserName());

            // A bare "%s" pattern highlights the whole heat-with-unit text in red, with 20 where
            // the statistics use 18.
            hostsTextView.setText(formatHighlight("%s", highlightColor, 20, true,
                    context.getString(R.string.club_simple_news_statistic_hots_with_unit, hotRank.getHots())));
        }

        // With no ranks, all rows are dropped and the list is hidden. Otherwise, surplus rows left
        // from a longer earlier list are removed.
        if (size == 0) {
            usersView.removeAllViews();
            usersView.setVisibility(View.GONE);
        } else {
            usersView.setVisibility(View.VISIBLE);
            for (int i = size; i < childCount; i++) {
                // Each removal at index size shifts the next surplus row into that slot. For
                // example, 5 children and 3 ranks removes index 3 twice, leaving 3 rows.
                usersView.removeViewAt(size);
            }
        }

    }

    /**
     * 挑战面板
     *
     * @param monthly 月报数据
     */
    private void bindChallenge(NewsMonthly monthly) {
        final String title = context.getString(R.string.club_simple_news_challenge_monthly_fm,
                monthly.getMonth());
        // The subtitle shows the sum of the three medal counts; 2 gold, 1 silver and 4 bronze
        // gives 7.
        final String subtitle = context.getString(R.string.club_simple_news_challenge_finished_count_fm,
                monthly.getGoldMedals() + monthly.getSilverMedals() + monthly.getBronzeMedals());
        final String golden = context.getString(R.string.club_simple_news_challenge_golden_medal_fm,
                monthly.getGoldMedals());
        final String silver = context.getString(R.string.club_simple_news_challenge_silver_medal_fm,
                monthly.getSilverMedals());
        final String bronze = context.getString(R.string.club_simple_news_challenge_bronze_medal_fm,
                monthly.getBronzeMedals());

        challengePanelTitle.setText(title);
        challengePanelSubtitle.setText(subtitle);

        goldenMedalTextView.setText(golden);
        silverMedalTextView.setText(silver);
        bronzeMedalTextView.setText(bronze);

        ImageHelper.load(context, monthly.getGoldMedalPic(), goldenMedalView, 2);
        ImageHelper.load(context, monthly.getSilverMedalPic(), silverMedalView, 2);
        ImageHelper.load(context, monthly.getBronzeMedalPic(), bronzeMedalView, 2);
    }

    /**
     * 显示勋章
     *
     * @param monthly 月报数据
     */
    private void bindMedals(NewsMonthly monthly) {
        final List<ClubMedalSmall> medals = monthly.getMedals();
        // A null or empty list hides the medal section. Its old children stay until a non-empty
        // list is bound.
        if (medals == null || medals.isEmpty()) {
            honorMedalRoot.setVisibility(View.GONE);
            return;
        }
        honorMedalRoot.setVisibility(View.VISIBLE);

        // Surplus children are removed first, so the container then holds at most medals.size()
        // items. Removing at the fixed index medals.size() works because each removal shifts the
        // next child down.
        int oldChildCount = honorMedalContainer.getChildCount();
        for (int i = medals.size(); i < oldChildCount; i++) {
            honorMedalContainer.removeViewAt(medals.size());
        }

        // This inflater comes from the container's context, not the holder's context field.
        LayoutInflater inflater = LayoutInflater.from(honorMedalContainer.getContext());

        for (int i = 0; i < medals.size(); i++) {
            // getChildAt returns null past the last child, which is how a missing row is found and
            // inflated. For example, 2 existing children and 4 medals reuse indices 0 and 1 and
            // inflate rows 2 and 3.
            View itemView = honorMedalContainer.getChildAt(i);
            final ClubMedalSmall medal = medals.get(i);

            if (itemView == null) {
                itemView = inflater.inflate(R.layout.layout_new_honor_medal_item, honorMedalContainer, false);
                honorMedalContainer.addView(itemView);
            }

            final TextView medalNameView = (TextView) itemView
                    .findViewById(R.id.tv_medal_name);
            final ImageView medalView = (ImageView) itemView.findViewById(R.id.iv_medal);

            medalNameView.setText(medal.getTitle());
            MedalUtils.loadMedalImage(context, medal.getUrl(), medalView);
        }

    }

}
