/*
 * Fills the header row of the club news list from one ClubInfoV4: admin menus by member level,
 * unread badges, city ranking, today's active users, monthly hot-value progress toward the next
 * target, month cups and a partner banner. bindClub writes all of this and wires one shared click
 * listener that turns each tapped view into a call on the ClubNewsListener passed to the
 * constructor. Three setters let the owner update the event, group-chat and notification badges
 * later without rebinding. Views are injected in the constructor, so every field is set before
 * bindClub runs.
 */
package im.xingzhe.adapter.holder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.adapter.ClubNewsAdapter2.ClubNewsListener;
import im.xingzhe.model.json.club.ClubInfoV4;
import im.xingzhe.mvp.presetner.ClubPresenter;
import im.xingzhe.util.club.ClubUnreadHelper;
import im.xingzhe.util.image.ImageRequest;

import java.util.Calendar;
import java.util.List;

/**
 * 俱乐部日志列表头View
 */
public class ClubNewsHeader extends RecyclerView.ViewHolder{

    @InjectView(R.id.ct_club_admin_menu)
    ViewGroup adminMenu;                            // 管理小队按钮区

    @InjectView(R.id.ct_club_manage)
    ViewGroup manageMenu;                           // 俱乐部管理

    @InjectView(R.id.ct_club_notification)
    ViewGroup notificationMenu;                     // 俱乐部通知

    /**
     * Unread-notification badge, shown by setNotificationCount only for positive counts.
     */
    @InjectView(R.id.tv_notification_num)
    TextView notificationNumView;

    @InjectView(R.id.tv_group_chat_red_dot)
    TextView groupChatMsg;                          // 新消息提醒红点

    @InjectView(R.id.tv_club_group_chat_layout)
    RelativeLayout groupChat;                       // 群聊入口

    @InjectView(R.id.tv_club_team_member)
    RelativeLayout teamMember;                      // 队伍成员

    @InjectView(R.id.tv_club_locus_layout)
    RelativeLayout locus;                           // 行迹轨迹消息

    @InjectView(R.id.tv_club_home_event_layout)
    RelativeLayout event;                           // 小组活动

    @InjectView(R.id.tv_club_home_event_num)
    TextView eventNum;                              // 小组活动数

    @InjectView(R.id.tv_club_hots_target )
    TextView hotsTarget;                            // 本月热力值目标

    /**
     * Caption naming the current month for the hot-value block, filled in bindClub.
     */
    @InjectView(R.id.tv_club_hots_desc)
    TextView hotsDesc;

    @InjectView(R.id.tv_club_hots_progress)
    TextView hotsProgress;                          // 本月热力值完成进度

    @InjectView(R.id.prs_club_hots)
    ProgressBar progressBar;                        // 热力值完成度

    @InjectView(R.id.iv_club_home_cup_target)
    ImageView cupTarget;                            // 月杯

    @InjectView(R.id.tv_club_home_cup_target)
    TextView cupNum;                                // 月杯数量

    @InjectView(R.id.ct_club_home_cup_info)
    LinearLayout monthCupLayout;                    // 月杯区域

    @InjectView(R.id.ct_club_ranking)
    View clubRankingContainer;                      // 排行榜入口

    @InjectView(R.id.tv_ranking_in_city)
    TextView cityRanking;                           // 城市排名显示

    @InjectView(R.id.tv_club_ranking_num)
    TextView clubRanking;                           // 城市排名数字

    @InjectView(R.id.iv_ranking_in_city_arrow)
    View clubRankingArrow;                          // 排名后的箭头

    @InjectView(R.id.tv_club_home_active_num)
    TextView activeNum;                             // 今日活跃人数

    /**
     * Partner banner, shown only for partner status 1 or 2; tapping it opens the club chat.
     */
    @InjectView(R.id.iv_banner)
    ImageView mIvBanner;

    /**
     * May be null, in which case the click listener ignores every tap.
     */
    ClubNewsListener listener;

    public ClubNewsHeader(View itemView, ClubNewsListener listener) {
        super(itemView);
        this.listener = listener;
        ButterKnife.inject(this, itemView);
    }

    /**
     * The club's getTeamPartner() must be non-null, because the banner check dereferences it
     * without a test. Each branch sets both the shown and the hidden state of its views, so a
     * recycled holder does not keep an earlier club's state.
     */
    public void bindClub(final ClubInfoV4 club) {
        final Context context = itemView.getContext();

        // One listener serves all clickable views and dispatches by comparing the tapped view with
        // the fields by identity. It captures club, so taps act on the club from the bind that
        // installed it.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }

                if (v == groupChat) {
                    listener.showChatNotSupported();
                } else if (v == teamMember) {
                    listener.openTeamMembers();
                } else if (v == notificationMenu) {
                    listener.openClubApply();
                } else if (v == manageMenu) {
                    listener.openClubManage();
                } else if (v == locus) {
                    listener.openTeamMemberLocation();
                } else if (v == event) {
                    listener.openClubActivity(club.getId(), club.getLevel());
                } else if (v == monthCupLayout) {
                    listener.openCupMonth(club.getId());
                } else if (v == clubRankingContainer) {
                    listener.openRankList(club.getId());
                } else if (v == mIvBanner) {
                    listener.openClubChat(club.getTeamPartner().getDistribution_link(), club.getMainTeam().getIs_main());
                }
            }
        };

        // 如果是普通用户，管理员和通知按钮，不可见
        if (club.getLevel() == 0 || club.getLevel() == 1) {
            // Levels 0 and 1 get the admin menu with working notification and manage buttons. Any
            // other level hides the menu and removes those listeners, so the hidden buttons keep
            // no stale handler.
            adminMenu.setVisibility(View.VISIBLE);

            notificationMenu.setOnClickListener(clickListener);
            manageMenu.setOnClickListener(clickListener);
        } else {
            adminMenu.setVisibility(View.GONE);

            notificationMenu.setOnClickListener(null);
            manageMenu.setOnClickListener(null);
        }

        // The badge appears only for a positive count; for example 3 shows "3", while 0 hides it.
        int eventMessageCount = ClubUnreadHelper.countUnreadEventMessages(1015L);
        if (eventMessageCount > 0) {
            eventNum.setVisibility(View.VISIBLE);
            eventNum.setText(String.valueOf(eventMessageCount));
        } else {
            eventNum.setVisibility(View.GONE);
        }

        // 同城小队排名
        String rankInCity = context.getString(R.string.club_home_ranking_in_city, club.getCityName());
        cityRanking.setText(rankInCity);
        clubRanking.setText(String.valueOf(club.getCityRank()));

        activeNum.setText(context.getString(R.string.club_home_activity_num_today, club.getTodayActiveUsers()));

        event.setOnClickListener(clickListener);
        groupChat.setOnClickListener(clickListener);
        teamMember.setOnClickListener(clickListener);
        locus.setOnClickListener(clickListener);
        monthCupLayout.setOnClickListener(clickListener);
        mIvBanner.setOnClickListener(clickListener);

        // Only the main team's ranking entry is tappable and shows its arrow.
        if (club.getId() == ClubPresenter.getMainTeamId()) {
            clubRankingContainer.setOnClickListener(clickListener);
            clubRankingArrow.setVisibility(View.VISIBLE);
        } else {
            clubRankingContainer.setOnClickListener(null);
            // setOnClickListener(null) leaves the view clickable, so clickability is reset
            // explicitly to stop it reacting to presses after an earlier bind.
            clubRankingContainer.setClickable(false);
            // INVISIBLE rather than GONE keeps the arrow's space, so the ranking text does not
            // shift.
            clubRankingArrow.setVisibility(View.INVISIBLE);
        }

        // 设置未读通知数为0
        setNotificationCount(0);


        // The month hot value is truncated to int. It becomes both the bar's progress and the
        // number highlighted in the label.
        int currentHost  = (int) club.getMonthHotValue();
        int nextHost;

        String hotsFormat = context.getString(R.string.club_home_club_hots_fm, currentHost);
        // Colors from the first occurrence of the number to the end of the text. For example, if
        // the number starts at index 4 of a 10-character string, characters 4 to 9 turn red.
        int pos = hotsFormat.indexOf(String.valueOf(currentHost));
        SpannableStringBuilder style = new SpannableStringBuilder(hotsFormat);
        style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.club_common_red)), pos, hotsFormat.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hotsProgress.setText(style);
        // Calendar.MONTH is zero-based, so adding 1 gives 1 for January through 12 for December.
        hotsDesc.setText(context.getString(R.string.club_home_club_hots_monthly, Calendar.getInstance().get(Calendar.MONTH) + 1));

        // The target is the first rule, in list order, strictly above the current value. With no
        // such rule, or no list, it equals the current value and the bar reads full. With rules
        // 100, 500, 1000: current 320 gives 500, and current 1000 gives 1000.
        List<Integer> rules = club.getRules();
        if (rules == null) {
            nextHost = currentHost;
        } else {
            nextHost = currentHost;
            for (Integer rule : rules) {
                if (rule > currentHost) {
                    nextHost = rule;
                    break;
                }
            }
        }
        hotsTarget.setText(String.valueOf(nextHost));
        progressBar.setMax(nextHost);
        progressBar.setProgress(currentHost);

        // Fraction of the bar filled, guarded against a zero max; for example 320 of 500 gives
        // 0.64, and a max of 0 gives 0.
        final float progress = progressBar.getMax() > 0 ? (float)progressBar.getProgress() / progressBar.getMax() : 0f;

        // Posted so it runs after layout, when measured widths are known; during bind they may
        // still be 0.
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                // Centers the label over the fill point and clamps it inside the bar. Bar 400 px,
                // label 80 px, fraction 0.64: 256 - 40 = 216, which is under the limit of 320, so
                // the label moves 216 px. At fraction 0.05: 20 - 40 = -20, which clamps to 0.
                int offset = hotsProgress.getMeasuredWidth() / 2;
                float maxScroll = progressBar.getMeasuredWidth() * progress - offset;
                float justInMaxScroll = progressBar.getMeasuredWidth() - hotsProgress.getMeasuredWidth();
                float newX = Math.max(0, Math.min(maxScroll, justInMaxScroll));
                hotsProgress.setTranslationX(newX);
            }
        });

        // 月杯数
        int cups = club.getMonthCups();
        // Shown as "x" followed by the count, for example x2.
        cupNum.setText("x"+cups);

        //banner
        if (club.getTeamPartner().getStatus() == 1 || club.getTeamPartner().getStatus() == 2) {
            mIvBanner.setVisibility(View.VISIBLE);
            new ImageRequest().context(context).load(club.getTeamPartner().getBanner_pic_url())
                    .placeholder(R.drawable.summary_default_map).load(mIvBanner);
        } else {
            mIvBanner.setVisibility(View.GONE);
        }
    }

    /**
     * 设置未读活动数
     */
    public void setEventCount(int eventCount) {
        if (eventCount > 0) {
            eventNum.setText(String.valueOf(eventCount));
            eventNum.setVisibility(View.VISIBLE);
        } else {
            eventNum.setText(null);
            eventNum.setVisibility(View.GONE);
        }
    }

    /**
     * 显示/隐藏群聊消息提示红点
     */
    public void setGroupChatDotVisible(int count) {
        if (count > 0) {
            groupChatMsg.setVisibility(View.VISIBLE);
        } else {
            groupChatMsg.setVisibility(View.GONE);
        }
    }

    /**
     * 设置未读通知数
     */
    public void setNotificationCount(int count) {
        if (count > 0) {
            notificationNumView.setVisibility(View.VISIBLE);
            notificationNumView.setText(String.valueOf(count));
        } else {
            notificationNumView.setVisibility(View.GONE);
        }
    }
}
