/*
 * Shows a workout's slopes as an altitude line chart above a list, and requires the "slopes" and
 * "workout_id" extras or the screen closes. Loaded points arrive through showSlopePoints, which
 * feeds the chart, fills the list and may preselect the slope named by the "index" extra.
 * Listeners keep chart and list in step. A chart selection updates the title and, for user clicks,
 * collapses the app bar, scrolls the list and flashes the row. A row selected through the list
 * helper selects the same slope on the chart. A floating indicator follows the chart highlight,
 * and a reset button appears while the chart is zoomed. Slopes and loaded points are saved across
 * recreation, so the points need not be requested again.
 */
package im.xingzhe.activity.slope;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.utils.ViewPortHandler;

import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.chat.jump.IntentJumper;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.model.json.WorkoutSlopeBean;
import im.xingzhe.model.json.WorkoutSlopePointBean;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.RecyclerViewHelper;
import im.xingzhe.util.ui.ViewBackgroundFlasher;

import java.util.ArrayList;
import java.util.List;

/**
 * 骑行后骑行数据展示
 *
 */
public class SlopeChartActivity extends BaseActivity
        implements View.OnClickListener, SlopeChartView, RecyclerViewHelper.DragListener {

    private RecyclerViewHelper recyclerHelper;
    private SlopeChartPresenter presenter;
    private AppBarLayout appBarLayout;
    private TextView levelInfoView;
    private LineChart chartView;
    private View indicatorView;
    private TextView distanceView;
    private TextView altitudeView;
    private TextView resumeScaleView;
    private RecyclerView slopeListView;
    private SlopeChart chartHelper;
    private long workoutId;
    /**
     * Slopes from the intent or from saved state; the same list is given to the adapter and to the
     * chart.
     */
    private List<WorkoutSlopeBean.SlopesBean> slopes;
    /**
     * Flasher for the row highlighted last, kept so the next selection can cancel it first.
     */
    private ViewBackgroundFlasher highlightView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_slope_chart);

        slopes = getIntent().getParcelableArrayListExtra("slopes");
        workoutId = getIntent().getLongExtra("workout_id", 0);
        // Without slopes or a positive workout id there is nothing to show, so the screen closes
        // before any view setup.
        if (slopes == null || workoutId <= 0) {
            showToastRes(R.string.params_error);
            finish();
            return;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        applyStatusBarFromTheme();

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        levelInfoView = (TextView) findViewById(R.id.route_level_info);
        resumeScaleView = (TextView) findViewById(R.id.route_chart_resume_scale);
        chartView = (LineChart) findViewById(R.id.route_altitude_chart_view);
        indicatorView = findViewById(R.id.route_chart_info_indicator);
        distanceView = (TextView) findViewById(R.id.route_chart_info_distance);
        altitudeView = (TextView) findViewById(R.id.route_chart_info_altitude);
        slopeListView = (RecyclerView) findViewById(R.id.route_level_list_view);

        resumeScaleView.setOnClickListener(this);
        levelInfoView.setOnClickListener(this);

        // The activity passes itself as the view the presenter reports back to.
        presenter = new SlopeDetailPresenter(this);

        slopeListView.setLayoutManager(new LinearLayoutManager(this));
        recyclerHelper = new RecyclerViewHelper(this, null);
        recyclerHelper.attachToRecyclerView(slopeListView);

        //增加分割线
        Resources resources = getResources();
        Drawable drawableDivider = ResourcesCompat.getDrawable(resources, R.drawable.item_recycler_view_divider, getTheme());
        // The divider is added only when the drawable resolves.
        if (drawableDivider != null) {
            DividerItemDecoration divider = new DividerItemDecoration(
                    SlopeChartActivity.this, DividerItemDecoration.VERTICAL);
            divider.setDrawable(drawableDivider);
            slopeListView.addItemDecoration(divider);
        }

        chartHelper = new SlopeChart(chartView, true, 6);
        chartHelper = new SlopeChart(chartView, true, 6);

        // 缩放时改变title，不然显示和实际不符合
        chartHelper.setScaleListener(new ChartScaleListener() {
            @Override
            public void onScaleChanged(float scaleX, float scaleY) {
                // A scaleX of 1 means fully zoomed out: the title goes back to the slope count,
                // for example 12 slopes, and the reset button hides. Any other factor shows the
                // reset button.
                if (scaleX == 1) {
                    levelInfoView.setText(getString(R.string.route_chart_slope_count, slopes == null ? 0 : slopes.size()));
                    if (resumeScaleView.getVisibility() == View.VISIBLE) {
                        resumeScaleView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (resumeScaleView.getVisibility() != View.VISIBLE) {
                        resumeScaleView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        chartHelper.setSelectListener(new SlopeSelectListener() {
            @Override
            public void onSlopeSelected(int position, WorkoutSlopeBean.SlopesBean slope, boolean userClick) {
                selectSlope(position, userClick);
            }
        });
        chartHelper.setValueListener(new ChartHighlightListener() {

            // 10 dp converted to pixels, added to the chart's top offset when padding the
            // indicator.
            final int padding = DensityUtil2.dpToPx(getApplication(), 10f);

            @Override
            public void onHighlightSelected(float x, float y, Float altitude, float distance) {
                ViewPortHandler viewPortHandler = chartView.getViewPortHandler();

                // Padding lines the indicator up with the chart content vertically: the top offset
                // plus 10 dp above, and the bottom offset below.
                indicatorView.setPadding(0, (int) viewPortHandler.offsetTop() + padding, 0, (int) viewPortHandler.offsetBottom());

                // Clamps x into the content area so the indicator stays inside the axis margins;
                // for example, contentLeft 40 and x 25 gives 40.
                if (x < viewPortHandler.contentLeft()) {
                    x = viewPortHandler.contentLeft();
                } else if (x > viewPortHandler.contentRight()) {
                    x = viewPortHandler.contentRight();
                }

                indicatorView.setTranslationX((int) x);


                distanceView.setText(SlopeChartActivity.this.getString(R.string.route_chart_info_distance_placeholder, AppUtils.formatDistance(distance)));
                // altitude must be non-null because it is unboxed here; intValue truncates, so
                // 123.9 shows as 123.
                altitudeView.setText(SlopeChartActivity.this.getString(R.string.route_chart_info_altitude_placeholder, String.valueOf(altitude.intValue())));
                if (indicatorView.getVisibility() != View.VISIBLE) {
                    indicatorView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onHighlightMoved(float x) {
                ViewPortHandler viewPortHandler = chartView.getViewPortHandler();
                if (x < viewPortHandler.contentLeft()) {
                    x = viewPortHandler.contentLeft();
                } else if (x > viewPortHandler.contentRight()) {
                    x = viewPortHandler.contentRight();
                }

                indicatorView.setTranslationX((int) x);
            }

            @Override
            public void onHighlightCleared() {
                if (indicatorView.getVisibility() == View.VISIBLE) {
                    indicatorView.setVisibility(View.INVISIBLE);
                }
            }
        });

    }

    /**
     * Sets the title to the slope's category. For user clicks, it also collapses the app bar,
     * scrolls the list to the row and flashes it. position must be a valid index into slopes.
     */
    private void selectSlope(final int position, boolean userClick) {
        if (slopes == null || slopes.size() == 0) {
            return;
        }

        WorkoutSlopeBean.SlopesBean slope = slopes.get(position);

        levelInfoView.setText(getString(R.string.route_chart_slope_level, slope.getCategory()));
        if (userClick) {
            appBarLayout.setExpanded(false);
            slopeListView.scrollToPosition(position);
            // The 100 ms delay lets the list lay out after scrollToPosition, because
            // findViewByPosition returns null for rows not yet laid out. If the row is still null,
            // nothing flashes.
            slopeListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Cancels the earlier flash so the rows don't keep flashing together.
                    if (highlightView != null) {
                        highlightView.cancelFlash();
                    }
                    View targetView = slopeListView.getLayoutManager().findViewByPosition(position);
                    if (targetView != null) {
                        highlightView = new ViewBackgroundFlasher(targetView, 0x4DFF8513, 0xFFFFFFFF);
                        highlightView.startFlash();
                    }
                }
            }, 100);
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A fresh start loads points here; after recreation, onRestoreInstanceState decides
        // whether to reload.
        if (savedInstanceState == null) {
            presenter.loadSlopes(this.workoutId);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("workout_id", workoutId);
        // The cast holds because slopes come from getParcelableArrayListExtra or
        // getParcelableArrayList, both of which return an ArrayList.
        outState.putParcelableArrayList("slopes", (ArrayList<WorkoutSlopeBean.SlopesBean>) slopes);
        WorkoutSlopePointBean slopePoints = chartHelper.getSlopePoints();
        // Points are saved only once loaded, which lets restore skip the load request.
        if (slopePoints != null) {
            outState.putSerializable("slope_points", chartHelper.getSlopePoints());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Overrides the values onCreate read from the intent with the saved ones.
        workoutId = savedInstanceState.getLong("workout_id");
        slopes = savedInstanceState.getParcelableArrayList("slopes");
        // The list is shown at once from saved state. Saved points are shown directly; otherwise
        // they are requested again.
        if (slopes != null) {
            showSlopes(slopes);
        }
        WorkoutSlopePointBean savedPoints = (WorkoutSlopePointBean) savedInstanceState.getSerializable("slope_points");
        if (savedPoints != null) {
            showSlopePoints(savedPoints);
        } else {
            presenter.loadSlopes(workoutId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_route_chart, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.route_chart_close == item.getItemId()) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The reset button restores the default zoom, and the level title opens a details web
        // page.
        switch (v.getId()) {
            case R.id.route_chart_resume_scale:
                chartHelper.resetZoom();
                break;
            case R.id.route_level_info:
                // 查看详情
                IntentJumper.openWebPage(this, "http://www.ridingapp.example/document/265/", null);
                break;
        }
    }


    @Override
    public void showSlopePoints(WorkoutSlopePointBean slopePoints) {
        chartHelper.setSlopePoints(slopePoints);
        // The loading text is replaced at once by the count from showSlopes, and then by the level
        // when an index is preselected.
        levelInfoView.setText(R.string.route_chart_slope_loading);
        showSlopes(slopes);
        chartHelper.setSlopes(slopes);
        // An index of -1, the default, means no preselection. Any other index is selected on the
        // chart and in the list as a user click, so the list scrolls and flashes.
        int index = getIntent().getIntExtra("index", -1);
        if (index != -1) {
            chartHelper.selectSlope(index);
            selectSlope(index, true);
        }
    }

    /**
     * Builds a new adapter on each call, so repeated calls rebuild the list from the given slopes;
     * slopes must be non-null because its size is read first.
     */
    private void showSlopes(List<WorkoutSlopeBean.SlopesBean> slopes) {
        levelInfoView.setText(getString(R.string.route_chart_slope_count, slopes.size()));
        WorkoutSlopeAdapter adapter = new WorkoutSlopeAdapter(slopes);
        slopeListView.setAdapter(adapter);
    }


    @Override
    public void close() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // may be null when onCreate finished early because of missing extras
        if (presenter != null) {
            presenter.destroy();
        }
        if (recyclerHelper != null) {
            recyclerHelper.release();
        }
    }

    /**
     * Passes the adapter position of a row chosen through RecyclerViewHelper to the chart as the
     * selected slope.
     */
    @Override
    public void onViewHolderSelected(RecyclerView.ViewHolder holder) {
        chartHelper.selectSlope(holder.getAdapterPosition());
    }

    /**
     * Returns false, so this screen does not ask to be portrait-only.
     */
    @Override
    public boolean isPortraitOnly() {
        return false;
    }

}
