/*
 * Feeds a two-page ViewPager on the profile screen. Page 0 shows the month's hot value, medal,
 * distance, duration and city ranking, and page 1 shows a bar chart of recent daily hot values.
 * Only page 0 exists while no user is set. setUser and setMonthStats store data in adapter fields
 * and rebind whichever holders exist, and a new holder reads the same fields when created, so data
 * may arrive before or after a page is built. Each page is a PageHolder that doubles as the
 * pager's key object, and a holder marked stale is dropped on the next notifyDataSetChanged.
 */
package im.xingzhe.mvp.view.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.MedalDetailActivity;
import im.xingzhe.activity.RankListActivity;
import im.xingzhe.activity.workout.HistoryListActivity;
import im.xingzhe.chart.renderer.FilteredXAxisRenderer;
import im.xingzhe.chart.renderer.RoundedBarRenderer;
import im.xingzhe.chat.jump.IntentJumper;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.lib.widget.ArcProgressBar;
import im.xingzhe.model.database.Medal;
import im.xingzhe.model.database.User;
import im.xingzhe.model.json.MineHotItem;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.TypefaceManager;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.MedalUtils;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.util.ui.ViewTints;
import im.xingzhe.util.ui.FlipBitmapDisplayer;
import im.xingzhe.view.FontTextView;
import im.xingzhe.view.SportTypeSwitch;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * User profile info view pager adapter.
 */
public class MineInfoPagerAdapter extends PagerAdapter {



    /**
     * Page positions used by instantiateItem; the chart position only exists while a user is set.
     */
    private static final int PAGE_INFO = 0;
    private static final int PAGE_CHART = 1;
    /**
     * Null user means the info page shows placeholder values and the chart page is not counted.
     */
    private User user;
    /**
     * Month totals used only while user is null; showTotals multiplies the duration by 1000 before
     * formatting, and both values must be non-null for the totals to appear.
     */
    private Double monthDistance;

    private Long monthDuration;
    /**
     * Holders of the pages currently instantiated, or null when that page has not been created or
     * was destroyed; bindHolder ignores null.
     */
    private MineInfoHolder infoHolder;
    private MineChartHolder chartHolder;


    /**
     * Stores the user and rebinds both live holders. Clearing the user also drops the month totals
     * and marks the chart holder stale, so after notifyDataSetChanged getCount falls to 1 and
     * getItemPosition returns POSITION_NONE for the chart, letting the pager destroy it. With a
     * null user bindHolder leaves the chart untouched.
     */
    void setUser(User user) {
        this.user = user;
        if (user == null) {
            monthDistance = null;
            if (chartHolder != null) {
                chartHolder.markStale();
            }
            monthDuration = null;
        }

        bindHolder(infoHolder);
        bindHolder(chartHolder);
        // Makes the pager reread getCount and getItemPosition; without it the chart page would
        // stay after the user is cleared, or not appear when one is set.
        notifyDataSetChanged();
    }


    /**
     * Only the info page uses these totals, and bindHolder shows them only while no user is set;
     * with a user the sport-type figures fill the same views instead.
     */
    void setMonthStats(double monthDistance, long monthDuration) {
        this.monthDistance = monthDistance;
        this.monthDuration = monthDuration;
        bindHolder(infoHolder);
    }

    /**
     * Inflates the page for the position, keeps its holder in the matching field, binds the
     * current data, adds the view and returns the holder itself as the key object that
     * isViewFromObject and destroyItem expect. Any other position goes to the base PagerAdapter
     * implementation.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PageHolder pageHolder;

        switch (position) {
            case PAGE_INFO:
                View infoContainer = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.my_profile_page_info, container, false);
                infoHolder = new MineInfoHolder(infoContainer);
                pageHolder = infoHolder;
                bindHolder(infoHolder);
                break;
            case PAGE_CHART:
                View chartContainer = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.my_profile_page_chart, container, false);
                chartHolder = new MineChartHolder(chartContainer);
                pageHolder = chartHolder;
                bindHolder(chartHolder);
                break;
            default:
                return super.instantiateItem(container, position);
        }

        // The layout was inflated with attachToRoot false, so the view has to be added here.
        container.addView(pageHolder.itemView);
        return pageHolder;
    }

    /**
     * Calls the holder's onRecycle first (the info page cancels its hot animation), removes its
     * view, then clears the field only if it still points at this holder, so a newer holder for
     * the same page is kept.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        if (object instanceof PageHolder) {
            PageHolder pageHolder = ((PageHolder) object);
            pageHolder.onRecycle();

            container.removeView(pageHolder.itemView);

            if (infoHolder == pageHolder) {
                infoHolder = null;
            } else if (chartHolder == pageHolder) {
                chartHolder = null;
            }
        }
    }

    /**
     * For example, setUser(null) followed by notifyDataSetChanged leaves only the info page.
     */
    @Override
    public int getCount() {
        return user == null ? 1 : 2;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return o instanceof PageHolder && ((PageHolder) o).itemView == view;
    }

    /**
     * Stale holders report POSITION_NONE so the pager destroys them; other holders keep their
     * place. Nothing resets the stale flag, so a stale holder is removed rather than reused.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        if (object instanceof PageHolder) {
            PageHolder pageHolder = (PageHolder) object;
            return pageHolder.isStale() ? POSITION_NONE : POSITION_UNCHANGED;
        }
        return super.getItemPosition(object);
    }

    /**
     * Chooses the binding by holder type. The info page shows the user's data when there is a
     * user; otherwise it resets to placeholders and then, if both month totals are known, writes
     * them over the placeholders. The chart is bound only when there is a user.
     */
    private void bindHolder(PageHolder pageHolder) {
        if (pageHolder == null) return;
        if (pageHolder instanceof MineInfoHolder) {
            MineInfoHolder infoHolder = (MineInfoHolder) pageHolder;
            if (user != null) {
                infoHolder.bindUser(user);
            } else {
                infoHolder.resetViews();
                if (monthDistance != null && monthDuration != null) {
                    infoHolder.showTotals(monthDistance, monthDuration);
                }
            }
        } else if (pageHolder instanceof MineChartHolder) {
            MineChartHolder chartHolder = (MineChartHolder) pageHolder;
            if (user != null) {
                chartHolder.bindUser(user);
            }
        }
    }


    /**
     * Base for both page holders: keeps the inflated view and its context, a stale flag read by
     * getItemPosition, and an onRecycle hook that destroyItem calls before removing the view.
     */
    private class PageHolder {

        private boolean stale;

        protected Context context;
        private View itemView;

        private PageHolder(View itemView) {
            this.context = itemView.getContext();
            this.itemView = itemView;
        }

        void markStale() {
            this.stale = true;
        }

        boolean isStale() {
            return stale;
        }

        protected void onRecycle() {

        }
    }


    /**
     * Holder for the info page. As an inner class its methods read the adapter's user field
     * directly, as bindSportType does, and its view fields are filled by ButterKnife in the
     * constructor.
     */
    class MineInfoHolder extends PageHolder {

        @InjectView(R.id.ivLevelHelp)
        ImageView hotHelpTv;
        @InjectView(R.id.mine_medal_tag)
        TextView medalTagTv;
        @InjectView(R.id.mine_hot_progress)
        ArcProgressBar progressBar;
        @InjectView(R.id.monthValidDurationView)
        TextView monthValidDurationView;
        @InjectView(R.id.rankingView)
        TextView rankingView;
        @InjectView(R.id.rankingTitleView)
        TextView rankingTitleView;

        @InjectView(R.id.totalDistanceView)
        FontTextView totalDistanceView;
        @InjectView(R.id.ivMedal)
        ImageView ivMedal;
        @InjectView(R.id.heatValue)
        TextView heatValue;
        @InjectView(R.id.tv_mine_sport_type)
        TextView sportTypeBtn;
        @InjectView(R.id.iv_mine_sport_type)
        ImageView sportTypeIcon;
        @InjectView(R.id.userDataLayout)
        LinearLayout userDataLayout;
        @InjectView(R.id.tvMonth)
        TextView tvMonth;

        /**
         * URL of the medal image last loaded, null after resetViews; showHot loads a new image
         * only when the URL changes.
         */
        private String lastMedalUrl = null;

        /**
         * The same displayer is set in imageOptions; showHot toggles its flip flag before each
         * medal load.
         */
        private FlipBitmapDisplayer displayer = new FlipBitmapDisplayer(500);
        private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.img_mine_medal_default)
                .showImageOnFail(R.drawable.img_mine_medal_default)
                .showImageOnLoading(R.drawable.img_mine_medal_default)
                .cacheInMemory(true)
                .displayer(displayer)
                .cacheOnDisk(true)
                .build();

        /**
         * Running hot-value animation, or null; the end listener clears it and onRecycle cancels
         * it.
         */
        private ValueAnimator animator;
        /**
         * Hot value the views were last animated towards; animateHot starts each animation from
         * here.
         */
        private int shownHot;


        private MineInfoHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);

            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, so adding 1 and later subtracting 1 indexes
            // times[MONTH]; in March MONTH is 2 and times[2] is shown, so month_array needs twelve
            // entries.
            int month = calendar.get(Calendar.MONTH) + 1;
            String[] times = context.getResources().getStringArray(R.array.month_array);
            tvMonth.setText(times[month - 1]);

            progressBar.setTypeface(TypefaceManager.getInstance().getTypeface(1));

            // Starting from the logged-in user's value means a first bindUser with that same value
            // shows it without animating; otherwise shownHot starts at 0 and the first bind
            // animates up from 0.
            if (App.getInstance().isLoggedIn()) {
                shownHot = App.getInstance().getCurrentUser().getHotsMonth();
            }

            // The adapter's user may still be null here; then only the name, icon and a "--"
            // ranking are set, and the distance and duration views keep their layout text.
            bindSportType(AppSettings.getInstance().getMineSportType());
        }


        /**
         * Puts the page in its no-user state: dashes for the figures, 0 against the threshold for
         * a hot of 0, the default medal, progress set to -1 and grey colors. Clearing lastMedalUrl
         * makes the next medal load run without the flip flag.
         */
        void resetViews() {
            int nextLevelThreshold = MedalUtils.getNextLevelThreshold(0);

            totalDistanceView.setText("--");
            monthValidDurationView.setText("--:--");
            rankingView.setText("--");

            heatValue.setText(0 + "/" + nextLevelThreshold);
            ivMedal.setImageResource(R.drawable.img_mine_medal_default);
            progressBar.setCurrentValue(-1f);
            int color = context.getResources().getColor(R.color.grey_999999);
            progressBar.setTextColor(color);

            medalTagTv.setBackgroundResource(R.drawable.bg_round_grey);
            medalTagTv.setTextColor(context.getResources().getColor(R.color.c666666));

            lastMedalUrl = null;
        }


        /**
         * Switches to the active colors, animates the hot value to the user's month value with the
         * user's medal, and refreshes the sport-type figures from the stored sport type.
         */
        void bindUser(@NonNull User user) {
            int color = context.getResources().getColor(R.color.profile_level_progress_end_color);
            progressBar.setTextColor(color);
            medalTagTv.setBackgroundResource(R.drawable.bg_round_orange_gradient);
            medalTagTv.setTextColor(context.getResources().getColor(R.color.white));

            Medal medal = user.getMedal();
            animateHot(user.getHotsMonth(), medal);

            bindSportType(AppSettings.getInstance().getMineSportType());
        }


        /**
         * The duration is multiplied by 1000 before formatting, e.g. 90 becomes 90000.
         */
        void showTotals(double distance, long duration) {
            totalDistanceView.setText(AppUtils.formatDistance(distance));
            monthValidDurationView.setText(TimeFormatter.formatDuration(duration * 1000, 2));
        }


        /**
         * When the value has not changed it redraws directly; otherwise it cancels any running
         * animation and animates from shownHot to hot, calling showHot on each frame.
         */
        private void animateHot(int hot, Medal medal) {
            if (hot == shownHot) {
                showHot(hot, medal);
                return;
            }

            if (animator != null) {
                // Cancelling fires the old animator's end listener while the field still points to
                // it, so the field is cleared before the new animator is assigned below.
                animator.cancel();
            }
            animator = ValueAnimator.ofInt(shownHot, hot);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    showHot(value, medal);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The identity check keeps a late end callback from an earlier animator from
                    // clearing the newer one.
                    if (animator == animation) {
                        animator = null;
                    }
                }
            });
            // Duration grows with the change but levels off below 3 seconds: 6000 times atan(delta
            // / 10) divided by pi, in ms. For delta 10, atan(1) is pi/4, giving 1500 ms; for delta
            // 100 it is about 2809 ms.
            double delta = Math.abs(hot - shownHot);
            long duration = (long) (1000 * 6 * Math.atan(delta * 0.1) / Math.PI);
            animator.setDuration(duration);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();

            // Set when the animation starts, not when it ends, so a call made mid-animation starts
            // from this target rather than from the frame on screen.
            shownHot = hot;
        }


        /**
         * Shows hot against the next level threshold in both the text and the arc, e.g. hot 30
         * with threshold 50 gives "30/50" and an arc at 30 of 50. The medal is reloaded through
         * Glide only when the picture URL for this hot differs from the last one, so frames within
         * one level do not restart the load; the flip flag is on only when replacing an earlier
         * medal.
         */
        private void showHot(int hot, Medal medal) {
            int nextLevelThreshold = MedalUtils.getNextLevelThreshold(hot);
            heatValue.setText(hot + "/" + nextLevelThreshold);
            progressBar.setMaxValue(nextLevelThreshold);
            progressBar.setCurrentValue(hot);

            // Without a medal the image is left as it is.
            if (medal != null) {
                String medalUrl = MedalUtils.getMedalPicForLevel(hot, medal);
                if (lastMedalUrl == null || !lastMedalUrl.equals(medalUrl)) {
                    displayer.setFlipEnabled(lastMedalUrl != null);
                    Glide.with(context).load(medalUrl)
                            .apply(new com.bumptech.glide.request.RequestOptions()
                                    .error(R.drawable.img_mine_medal_default)
                                    .placeholder(R.drawable.img_mine_medal_default))
                            .into(ivMedal);
                    lastMedalUrl = medalUrl;
                }
            }
        }


        @Override
        protected void onRecycle() {
            super.onRecycle();
            // Only a running animator is cancelled, so its frames stop updating views after the
            // page is removed.
            if (animator != null && animator.isRunning()) {
                animator.cancel();
                animator = null;
            }
        }

        /**
         * Opens the sport-type selector anchored to the button; a choice is saved in AppSettings
         * and applied at once, so later binds and new holders read the same type.
         */
        @OnClick(R.id.tv_mine_sport_type)
        void onSportTypeClick() {
            int sportType = AppSettings.getInstance().getMineSportType();
            SportTypeSwitch sts = new SportTypeSwitch(context, sportType, 3);
            sts.setOnSportTypeChangedListener(new SportTypeSwitch.OnSportTypeChangedListener() {
                @Override
                public void onSportTypeChanged(int sportType) {
                    AppSettings.getInstance().setMineSportType(sportType);
                    bindSportType(sportType);
                }
            });
            sts.show(sportTypeBtn);
        }


        /**
         * Shows the sport name and icon for the type (1 walking, 2 running, anything else cycling)
         * and, when there is a user, that sport's month distance, duration and city ranking. The
         * -1 values mean no user data, in which case the distance and duration views keep their
         * current text.
         */
        private void bindSportType(int sportType) {
            String name;
            int sportTypeIconId;
            int cityRank = -1;
            double monthValidDistance = -1;
            long monthValidDuration = -1;
            switch (sportType) {
                case 1:
                    name = context.getString(R.string.walking);
                    sportTypeIconId = R.drawable.tab_sport_walking_unfocus;
                    if (user != null) {
                        cityRank = user.getWalkMonthCityRank();
                        monthValidDistance = user.getWalkMonthValidDistance();
                        monthValidDuration = user.getWalkMonthValidDuration();
                    }
                    break;
                case 2:
                    name = context.getString(R.string.running);
                    sportTypeIconId = R.drawable.tab_sport_running_unfocus;
                    if (user != null) {
                        cityRank = user.getRunMonthCityRank();
                        monthValidDistance = user.getRunMonthValidDistance();
                        monthValidDuration = user.getRunMonthValidDuration();
                    }
                    break;
                default:
                    name = context.getString(R.string.cycling);
                    sportTypeIconId = R.drawable.tab_sport_cycling_unfocus;
                    if (user != null) {
                        cityRank = user.getCycleMonthCityRank();
                        monthValidDistance = user.getCycleMonthValidDistance();
                        monthValidDuration = user.getCycleMonthValidDuration();
                    }
                    break;
            }
            sportTypeBtn.setText(name);
            sportTypeIcon.setImageResource(sportTypeIconId);
            ViewTints.setImageTint(sportTypeIcon, context.getResources().getColor(R.color.c666666));

            if (monthValidDistance != -1) {
                totalDistanceView.setText(AppUtils.formatDistance(monthValidDistance));
            }

            // The ranking shows "--" without a rank or without positive distance, and large ranks
            // are capped: 12345 shows as "9999+", 9999 as "9999".
            if (cityRank == -1 || monthValidDistance <= 0) {
                rankingView.setText("--");
            } else if (cityRank > 9999) {
                rankingView.setText("9999+");
            } else {
                rankingView.setText(String.valueOf(cityRank));
            }
            if (monthValidDuration != -1) {
                // The duration is multiplied by 1000 before formatting, e.g. 3600 becomes 3600000.
                String validDurationStr = TimeFormatter.formatDuration(monthValidDuration * 1000, 2);
                monthValidDurationView.setText(validDurationStr);
            }
        }

        /**
         * Opens the medal detail with the logged-in user's medal and sends others to login; the
         * enter animation is applied only when the context is an Activity, since
         * overridePendingTransition belongs to Activity.
         */
        @OnClick(R.id.ivMedal)
        void onMedalClick() {
            if (context == null) return;
            if (!App.getInstance().isLoggedIn()) {
                App.getInstance().redirectToLogin();
                return;
            }
            Intent intent = new Intent(context, MedalDetailActivity.class);
            intent.putExtra("medal", App.getInstance().getCurrentUser().getMedal());
            context.startActivity(intent);
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.overridePendingTransition(R.anim.dialog_enter, 0);
            }
        }

        /**
         * Records an analytics event before opening the history list; there is no login check
         * here.
         */
        @OnClick(R.id.llTotalDistanceLayout)
        void onTotalDistanceClick() {
            MobclickAgent.onEventValue(context, "v20_mine_history", null, 1);
            Intent intent = new Intent(context, HistoryListActivity.class);
            context.startActivity(intent);
        }

		/**
		 * Users who are not logged in are sent to login; others get the stored rank time type set
		 * to 0 before the ranking list opens.
		 */
		@OnClick(R.id.llRankingLayout)
        void onRankingClick() {
            if (!App.getInstance().isLoggedIn()) {
                App.getInstance().redirectToLogin();
            } else {
                AppSettings.getInstance().setRankTimeType(0);
                Intent intent2rank = new Intent(context, RankListActivity.class);
                context.startActivity(intent2rank);
            }
        }


        /**
         * Opens the hot value explanation page through IntentJumper.
         */
        @OnClick(R.id.ivLevelHelp)
        void hotValueExplain() {
            IntentJumper.openWebPage(context, "http://www.sportsapp.example/document/298", null);
        }
    }


    /**
     * Holder for the chart page: configures the bar chart once in its constructor and redraws it
     * from the user's recent hot list on each bind.
     */
    class MineChartHolder extends PageHolder {

        @InjectView(R.id.mine_detail_hot_chart)
        BarChart mChart;
        @InjectView(R.id.mine_detail_host_title)
        TextView mChartTitle;
        @InjectView(R.id.mine_detail_host_none)
        TextView mChartNone;

        /**
         * Kept so each new data set can be handed to the x-axis renderer in bindHotList.
         */
        private FilteredXAxisRenderer xRenderer;

        private MineChartHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            setupChart();
        }

        /**
         * Sets up a static chart with no touch, zoom, legend or description, rounded gradient
         * bars, a bottom x axis labelled by weekday and a left y axis whose labels sit inside the
         * chart; the right axis is disabled.
         */
        private void setupChart() {
            mChart.setDrawBarShadow(false);
            mChart.setDrawValueAboveBar(false);
            mChart.setPinchZoom(false);
            mChart.setDrawGridBackground(false);
            mChart.getDescription().setEnabled(false);
            mChart.getLegend().setEnabled(false);
            mChart.setTouchEnabled(false);
            mChart.setScaleXEnabled(false);
            mChart.setScaleYEnabled(false);
            mChart.setDoubleTapToZoomEnabled(false);
            mChart.setDrawMarkers(false);

            RoundedBarRenderer roundedBarRenderer = new RoundedBarRenderer(mChart, mChart.getAnimator(), mChart.getViewPortHandler());
            roundedBarRenderer.setCornerRadius(2);
            // The gradient runs vertically between y = 80 dp and y = 0 in view pixels and clamps
            // outside that range, so pixels lower than 80 dp from the top all take the first
            // color.
            roundedBarRenderer.getPaintRender().setShader(new LinearGradient(0, DensityUtil2.dp2px(context, 80), 0, 0, 0xFFFFB265, 0xFFFF4545, Shader.TileMode.CLAMP));
            mChart.setRenderer(roundedBarRenderer);

            int lineColor = context.getResources().getColor(R.color.grey_999999);

            XAxis xAxis = mChart.getXAxis();
            xAxis.setValueFormatter(new WeekAxisFormatter(context));
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            xAxis.setDrawLabels(true);
            xAxis.setTextColor(lineColor);
            xAxis.setTextSize(9f);
            xAxis.setAxisLineColor(lineColor);
            xAxis.setAxisLineWidth(0.5f);
            // X values are epoch seconds, since the formatter multiplies them by 1000. The 14
            // labels are forced, and the axis is padded by one day (86400 s) before the first bar
            // and half a day (43200 s) after the last.
            xAxis.setLabelCount(14, true);
            xAxis.setSpaceMin(86400);
            xAxis.setSpaceMax(43200);

            YAxis yAxis = mChart.getAxis(YAxis.AxisDependency.LEFT);
            // With three forced labels, e.g. 0, 10 and 20, the renderer below drops the lowest and
            // the formatter blanks any 0 label.
            yAxis.setAxisMinimum(0);
            yAxis.setLabelCount(3, true);       //Y轴分割线数量
            yAxis.setTextColor(lineColor);

            yAxis.enableGridDashedLine(DensityUtil2.dp2px(context, 2), DensityUtil2.dp2px(context, 1), 0);
            yAxis.setGridLineWidth(0.5f);
            yAxis.setTextSize(9f);
            yAxis.setDrawZeroLine(false);
            yAxis.setAxisLineColor(lineColor);
            yAxis.setAxisLineWidth(0.5f);
            yAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
            yAxis.setSpaceTop(15);
            yAxis.setYOffset(7.f);
            // Zero decimals, and a value of exactly 0 gets an empty label.
            yAxis.setValueFormatter(new DefaultAxisValueFormatter(0) {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    if (value == 0) {
                        return "";
                    }
                    return super.getFormattedValue(value, axis);
                }
            });

            xRenderer = new FilteredXAxisRenderer(mChart.getViewPortHandler(), xAxis,
                    mChart.getTransformer(YAxis.AxisDependency.LEFT));
            mChart.setXAxisRenderer(xRenderer);

            // Drops the lowest computed label after the base computation, so entries [0, 10, 20]
            // become [10, 20] with count 2; a single entry is kept.
            mChart.setRendererLeftYAxis(new YAxisRenderer(mChart.getViewPortHandler(), yAxis,
                    mChart.getTransformer(YAxis.AxisDependency.LEFT)) {
                @Override
                protected void computeAxisValues(float min, float max) {
                    super.computeAxisValues(min, max);
                    float[] entries = mAxis.mEntries;
                    int labelCount = mAxis.mEntryCount;
                    // 去除最小Y值
                    if (labelCount > 1) {
                        labelCount -= 1;
                        mAxis.mEntries = new float[labelCount];
                        System.arraycopy(entries, 1, mAxis.mEntries, 0, labelCount);
                        mAxis.mEntryCount = labelCount;
                    }
                }
            });

            YAxis rightAxis = mChart.getAxisRight();
            rightAxis.setEnabled(false);
        }


        /**
         * Only the chart data depends on the user; the chart's layout was set up in the
         * constructor.
         */
        void bindUser(@NonNull User user) {
            bindHotList(user.getRecentHotList());
        }

        /**
         * 显示这段时间的每日热量数据
         */
        void bindHotList(String hotList) {

            // The title is set again on each bind. The list below is empty for a null or empty
            // string; otherwise fastjson parses it as a JSON array of items.
            mChartTitle.setText(R.string.mine_profile_hot_chart_title);

            //noinspection unchecked
            List<MineHotItem> list = TextUtils.isEmpty(hotList) ? Collections.EMPTY_LIST
                    : JSON.parseArray(hotList, MineHotItem.class);

            int size = list.size();
            List<BarEntry> entries = new ArrayList<>(size);
            // Each item becomes one bar at its date, in the seconds-based x units, with its hot as
            // the height.
            for (int i = 0; i < size; ++i) {
                MineHotItem hotItem = list.get(i);
                entries.add(new BarEntry((float) hotItem.getDate(), hotItem.getHot()));
            }

            BarDataSet dataSet = new BarDataSet(entries, "hot");
            dataSet.setDrawValues(false);

            YAxis yAxis = mChart.getAxis(YAxis.AxisDependency.LEFT);
            // A y maximum of at least 20 keeps small values from filling the whole height: a peak
            // of 8 is drawn against 20, while a peak of 50 lets the axis size itself.
            float yMax = dataSet.getYMax();
            if (yMax <= 20) {
                yAxis.setAxisMaximum(20);
            } else {
                yAxis.resetAxisMaximum();
            }

            // When no bar is above zero, the empty-state text appears over a dimmed chart;
            // otherwise it is INVISIBLE and still holds its layout space.
            mChartNone.setVisibility(yMax <= 0 ? View.VISIBLE : View.INVISIBLE);
            mChart.setAlpha(yMax <= 0 ? 0.4f : 1);

            // The x-axis renderer receives the new data set before the chart gets its data and is
            // redrawn.
            xRenderer.setDataSet(dataSet);

            BarData barData = new BarData(dataSet);
            // In the seconds-based x axis this is a third of a day, leaving gaps between daily
            // bars.
            barData.setBarWidth(28800); // 8 * 3600
            mChart.setData(barData);
            // postInvalidate schedules the redraw and may be called off the main thread.
            mChart.postInvalidate();
        }

    }




    /**
     * Labels x values given in epoch seconds: the current day gets the "today" label, any other
     * day its weekday name.
     */
    private class WeekAxisFormatter implements IAxisValueFormatter {

        private String todayLabel;
        private String[] weekLabels;

        private WeekAxisFormatter(Context context) {
            this.todayLabel = context.getString(R.string.mine_profile_tag_today);
            this.weekLabels = context.getResources().getStringArray(R.array.mine_week_tag);
        }

        /**
         * Today's day of year is read before the same Calendar is moved to the value, so these
         * steps must stay in this order, and only the day of year is compared. DAY_OF_WEEK runs
         * from 1 (Sunday) to 7 (Saturday), so weekLabels needs seven entries starting with Sunday;
         * a Monday gives index 1.
         */
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            Calendar today = Calendar.getInstance();
            int todayInYear = today.get(Calendar.DAY_OF_YEAR);
            today.setTimeInMillis((long) value * 1000);
            int dateInYear = today.get(Calendar.DAY_OF_YEAR);
            if (todayInYear == dateInYear) {
                return todayLabel;
            } else {
                int dayOfWeek = today.get(Calendar.DAY_OF_WEEK);
                return weekLabels[dayOfWeek - 1];
            }
        }
    }

}
