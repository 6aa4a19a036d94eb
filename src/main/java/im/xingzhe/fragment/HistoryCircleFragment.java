/*
 * Shows a workout's track segments and, once slope data arrives, its climb list and altitude chart
 * inside the workout detail screen. onViewCreated binds the views and creates the segment adapter.
 * It then pulls the current workout from the hosting WorkoutDetailActivity through setWorkout, and
 * only after that builds the slope chart helper and slope adapter. showSlopeData is the later
 * entry point: it feeds both the slope adapter and the chart, makes the analysis view open
 * SlopeChartActivity, and reveals the slope section only for a logged-in user whose ProPerms
 * grants the benefit.
 */
package im.xingzhe.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.slope.SlopeChart;
import im.xingzhe.activity.slope.SlopeChartActivity;
import im.xingzhe.activity.workout.WorkoutDetailActivity;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.database.ProPerms;
import im.xingzhe.model.json.WorkoutSlopeBean;
import im.xingzhe.model.json.WorkoutSlopePointBean;
import im.xingzhe.mvp.view.adapter.SegmentMatchAdapter;
import im.xingzhe.mvp.view.adapter.WorkoutSlopeAdapter;

import java.util.ArrayList;
import java.util.List;

public class HistoryCircleFragment extends BaseFragment implements WorkoutDetailActivity.WorkoutTab {

    private LinearLayout slopeLayout;
    private LinearLayout segmentLayout;
    private LineChart altitudeChart;
    private RecyclerView slopeRecycler;
    private RecyclerView segmentRecycler;
    private TextView slopeAnalysisView;
    private TextView segmentTitleView;

    private WorkoutSlopeAdapter slopeAdapter;
    private SlopeChart chartHelper;
    private SegmentMatchAdapter segmentAdapter;

    /**
     * Holds the last workout that setWorkout accepted; it changes only when that workout carries a
     * non-null segment list.
     */
    private IWorkout workout;
    private long workoutId;
    /**
     * Set by showSlopeData as soon as a non-null slope bean arrives, even when the point data then
     * turns out null.
     */
    private WorkoutSlopeBean slopeBean;
    private WorkoutSlopePointBean slopePointBean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history_circle_count, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        slopeLayout = (LinearLayout)view.findViewById(R.id.ll_slope);
        segmentLayout = (LinearLayout)view.findViewById(R.id.ll_segment);
        altitudeChart = (LineChart) view.findViewById(R.id.altitudeChart);
        slopeRecycler = (RecyclerView)view.findViewById(R.id.rv_slope);
        segmentRecycler = (RecyclerView)view.findViewById(R.id.rv_segment);
        slopeAnalysisView = (TextView)view.findViewById(R.id.tv_slope_analysis);
        segmentTitleView = (TextView)view.findViewById(R.id.tv_segment_title);

        segmentAdapter = new SegmentMatchAdapter();
        segmentRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With nested scrolling off, the list moves with the enclosing scroll container instead of
        // scrolling on its own.
        segmentRecycler.setNestedScrollingEnabled(false);
        segmentRecycler.setAdapter(segmentAdapter);

        // The cast requires the host to be WorkoutDetailActivity, and segmentAdapter must already
        // exist here because setWorkout hands it the segments.
        WorkoutDetailActivity activity = (WorkoutDetailActivity) getActivity();
        setWorkout(activity.getCurrentWorkout());

        // 1,设置爬坡图表
        this.chartHelper = new SlopeChart(altitudeChart, false, 4);

        // The chart helper and slope adapter are created after setWorkout. showSlopeData uses
        // both, so it may only be called once the view has been created.
        slopeRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        slopeRecycler.setNestedScrollingEnabled(false);
        slopeAdapter = new WorkoutSlopeAdapter();
        slopeRecycler.setAdapter(slopeAdapter);

    }

    @Override
    public void setWorkout(IWorkout workout) {

        // Calls made while the fragment is detached are ignored. A workout with a null segment
        // list leaves the stored workout and the display as they were.
        if (workout == null || !isAdded() || isDetached()) {
            return;
        }

        List segments = workout.getTrackSegments();
        if (segments == null) {
            return;
        }

        this.workout = workout;

        segmentAdapter.setSegments(segments);
        // The count goes in as a string, so 3 segments become the format argument "3".
        segmentTitleView.setText(getString(R.string.workout_segment_count, "" + segments.size()));
        segmentLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void updateWorkout(IWorkout workout) {

    }

    @Override
    public boolean isReady() {
        // Always reports ready; no loading state is tracked here.
        return true;
    }

    @Override
    public void setShareMode(boolean isShareMode) {

    }

    @Override
    public List<View> getViews() {
        // Returns a new one-element list holding only the segment section, so the slope section is
        // never part of it.
        List<View> views = new ArrayList<>(1);
        views.add(segmentLayout);
        return views;
    }

    public void onSlopeLoaded(WorkoutSlopeBean o) {

    }



    /**
     * Both beans must be non-null for anything to show. A null slope bean changes nothing, while a
     * null point bean still replaces the stored slope bean before returning. The adapter gets the
     * slopes together with the workout id, and the chart gets the points first and then the
     * slopes.
     */
    public void showSlopeData(final long local_id, final WorkoutSlopeBean slopeBean,
                              WorkoutSlopePointBean worSlopePointBean){

        if(slopeBean == null){
            return;
        }
        this.slopeBean = slopeBean;
        if(worSlopePointBean == null){
            return;
        }
        this.slopePointBean = worSlopePointBean;
        this.workoutId = local_id;

        slopeAdapter.setData(slopeBean.getSlopes(), local_id);
        chartHelper.setSlopePoints(worSlopePointBean);
        chartHelper.setSlopes(slopeBean.getSlopes());

        // The listener uses the values captured from this call, not the fields. The cast needs
        // getSlopes to return an ArrayList of Parcelable items.
        slopeAnalysisView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SlopeChartActivity.class);
                intent.putParcelableArrayListExtra("slopes", (ArrayList) slopeBean.getSlopes());
                intent.putExtra("workout_id", local_id);
                startActivity(intent);
            }
        });

        // A logged-out user is sent to login with the click listener already attached, and the
        // slope section keeps whatever visibility the layout gave it.
        if (!App.getInstance().isLoggedIn()){
            App.getInstance().redirectToLogin();
            return;
        }
        ProPerms proPerms = ProPerms.getProPerms();

        if (proPerms == null) {
            return;
        }

        // Only a benefit value of exactly 1 reveals the section, and this method never hides it
        // again.
        if (proPerms.getBenefitCan() == 1) {
            slopeLayout.setVisibility(View.VISIBLE);
        }
    }
}
