package im.xingzhe.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import backend.Store;
import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.StartApp;
import im.xingzhe.activity.segment.MineMedalActivity;
import im.xingzhe.activity.segment.MineSegmentGradeActivity;
import im.xingzhe.activity.segment.SegmentCompareActivity;
import im.xingzhe.activity.segment.SegmentDetailActivity;
import im.xingzhe.activity.segment.SegmentMineActivity;
import im.xingzhe.activity.segment.SegmentRankActivity;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.User;
import im.xingzhe.model.database.Workout;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.service.SyncTaskService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class SegmentMedalJobsTest {

    @After
    public void destroyShown() {
        ClubMemberNewsJobsTest.destroyAll();
    }

    /** The medal list shows the medals the server granted for the user's rides (first ride, 100 km, century),
     *  and a tap returns the picked one to the pendant screen; the rank list shows the server's four ranking periods. */
    @Test
    public void listsEarnedMedalsAndRanks() throws Exception {
        User user = AccountAndHistoryJobsTest.signIn("medals@example.org");
        BackendApp.server.store().workouts.add(Store.obj("user", (long) user.getUid(), "uuid", "m-1", "title", "Long ride",
                "distance", 120000d, "start_time", System.currentTimeMillis() - 3600_000L, "end_time", System.currentTimeMillis(),
                "sport", 3, "elevation_gain", 300d));

        AccountAndHistoryJobsTest.ticking(3000);
        final Activity medals = Robolectric.buildActivity(MineMedalActivity.class, new Intent()).setup().get();
        final GridView grid = medals.findViewById(R.id.gridview);
        AccountAndHistoryJobsTest.until(() -> grid.getAdapter().getCount() == 3);
        grid.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(medals).getResultCode());
        assertNotNull(shadowOf(medals).getResultIntent().getExtras().get("medal"));

        AccountAndHistoryJobsTest.ticking(3000);
        Activity ranks = Robolectric.buildActivity(RankListActivity.class, new Intent()).setup().get();
        final GridView types = ranks.findViewById(R.id.gridView);
        AccountAndHistoryJobsTest.until(() -> types.getAdapter().getCount() == 4);
    }

    /** A ride uploaded by the sync service that runs a stored route twice makes two laps of that segment: the rank
     *  screen, opened as the segment map opens it, ranks the rider first by the faster lap; the row opens the detail,
     *  which gets the ride's points and adds the laps page, whose comment box sends two comments by the keyboard's send key
     *  (the empty box nothing), and whose Details page reads the effort's time and speed;
     *  "my segments" lists the segment once, and its row lists both efforts; the compare screen plays them, then its
     *  chart-type view switches its chart to heart rate with each marker showing at once that value over its point,
     *  and its map's buttons zoom and swap the map. */
    @Test
    public void ranksUploadedRideOnSegment() throws Exception {
        User user = AccountAndHistoryJobsTest.signIn("segments@example.org");
        BackendApp.server.store().lushus.add(Store.obj("uuid", "seg-0", "title", "Elsewhere", "point",
                java.util.Arrays.asList(Store.obj("lat", 31d, "lng", 121d), Store.obj("lat", 31.01, "lng", 121d))));
        long lushuId = BackendApp.server.store().lushus.add(Store.obj("user_id", (long) user.getUid(), "uuid", "seg-1", "title", "Hill",
                "distance", 4000d, "point", java.util.Arrays.asList(Store.obj("lat", 30d, "lng", 120d), Store.obj("lat", 30.036, "lng", 120d))))
                .getLongValue("id");
        long start = System.currentTimeMillis() - 3_600_000;
        final Workout w = new Workout();
        w.setUuid("seg-ride");
        w.setSport(3);
        w.setStartTime(start);
        w.setEndTime(start + 1_300_000);
        w.setDistance(12000);
        w.setWorkStatus(32);
        w.setUserId(user.getUid());
        w.save();
        for (int i = 0; i <= 12; i++) { // up, down and up again; the second climb is faster
            Trackpoint p = new Trackpoint();
            p.setWorkoutId(w.getId());
            p.setLatitude(30 + 0.009 * (i % 8 <= 4 ? i % 8 : 8 - i % 8));
            p.setLongitude(120);
            p.setSpeed(12.5);
            p.setHeartrate(100 + 5 * i);
            p.setTime(start + (i > 8 ? 800_000L + (i - 8) * 80_000L : i * 100_000L));
            p.save();
        }
        Robolectric.buildIntentService(SyncTaskService.class, new Intent(App.getInstance(), SyncTaskService.class)
                .putExtra("sync_task_id", 1).putExtra("workout_id", w.getId()).putExtra("sync_only_wifi", false)).create().handleIntent();
        BackendApp.await(() -> Workout.getById(w.getId()).getServerId() > 0);

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SegmentRankActivity.start(caller, lushuId, user, "Hill", 4000);
        AccountAndHistoryJobsTest.ticking(3000);
        // Shown without idling the looper: the list's pull-to-refresh header reposts its scroll while a late answer is awaited
        SegmentRankActivity rank = ClubMemberNewsJobsTest.show(SegmentRankActivity.class, shadowOf(caller).getNextStartedActivity());
        final ListView list = rank.findViewById(R.id.segment_rank_list);
        ClubEventJobsTest.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("1", ((TextView) rank.findViewById(R.id.segment_rank_rank_num)).getText().toString());
        assertEquals("0:05:20", ((TextView) rank.findViewById(R.id.segment_rank_time)).getText().toString());
        // The segment popup for that first place shows its rank and share
        im.xingzhe.util.BasicPopupUtil.getInstance().showSegmentPopup(rank, "{\"segment_title\":\"Hill\",\"rank\":1,\"count\":2,\"best_rank\":1}", null);
        android.app.Dialog popup = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TextView info = popup == null ? null : popup.findViewById(R.id.tv_rank_info);
        assertNotNull("no segment popup shown", info);
        assertEquals("Get segment rankNo. 1\nSegment rank beat: 100%", info.getText().toString());
        popup.dismiss();

        list.performItemClick(null, 1, 0);
        final SegmentDetailActivity detail = Robolectric.buildActivity(SegmentDetailActivity.class,
                shadowOf(rank).getNextStartedActivity()).setup().get();
        final ViewPager pager = detail.getViewPager();
        AccountAndHistoryJobsTest.until(() -> pager.getAdapter().getCount() == 4 && detail.getSegment().getPointList() != null);
        assertEquals(2, detail.getSegment().getWorkoutLaps().size());
        assertEquals(5, detail.getSegment().getPointList().size());
        assertEquals("0:05:20", ((TextView) detail.findViewById(R.id.segment_best_grade)).getText().toString()); // the rider's best
        // Two comments sent by the keyboard's send key on the map page's box reach the stand-in; the key on the empty box sends nothing
        android.widget.EditText box = detail.findViewById(R.id.comment_edit);
        for (String text : new String[]{"", "Steep start", "Good surface"}) MedalRankCommentJobsTest.sendByKey(box, text);
        MedalRankCommentJobsTest.sendPosts();
        AccountAndHistoryJobsTest.until(() -> BackendApp.server.store().comments.where(c -> "workout".equals(c.get("kind"))).size() == 2);
        for (String text : new String[]{"Steep start", "Good surface"}) {
            assertNotNull(BackendApp.server.store().comments.first(c -> text.equals(c.getString("content"))
                    && c.getLongValue("target") == Workout.getById(w.getId()).getServerId()));
        }
        pager.setCurrentItem(3); // the Details page: the effort, 4003 m between its points in 320 s
        AccountAndHistoryJobsTest.until(() -> detail.findViewById(R.id.totalTimeView) != null
                && "0:05:20".equals(((TextView) detail.findViewById(R.id.totalTimeView)).getText().toString()));
        assertEquals("45.03", ((TextView) detail.findViewById(R.id.totalAvgSpeedView)).getText().toString());

        AccountAndHistoryJobsTest.ticking(3000);
        Activity mine = Robolectric.buildActivity(SegmentMineActivity.class, new Intent()).setup().get();
        final RecyclerView segments = mine.findViewById(R.id.recyclerView);
        AccountAndHistoryJobsTest.until(() -> segments.getChildCount() == 1);
        segments.getChildAt(0).performClick();
        AccountAndHistoryJobsTest.ticking(3000);
        Activity grade = Robolectric.buildActivity(MineSegmentGradeActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        final ListView efforts = grade.findViewById(R.id.list_view);
        AccountAndHistoryJobsTest.until(() -> efforts.getAdapter().getCount() == 2);

        // The compare screen, with the extras the grade screen sends, plays the efforts over the segment.
        long sid = Workout.getById(w.getId()).getServerId();
        AccountAndHistoryJobsTest.ticking(3000);
        Activity compare = Robolectric.buildActivity(SegmentCompareActivity.class, new Intent().putExtra("self_compare", true)
                .putExtra("workout_id_array", new long[]{sid, sid}).putExtra("lushu_id", lushuId)).setup().get();
        final TextView total = compare.findViewById(R.id.compare_total_time);
        AccountAndHistoryJobsTest.until(() -> "0:05:20".equals(total.getText().toString())); // the faster lap, whole
        final com.baidu.mapapi.map.MapView map = compare.findViewById(R.id.mapView); // the segment fitted on the map
        AccountAndHistoryJobsTest.until(() -> AccountAndHistoryJobsTest.onMap(map, 30, 120) && AccountAndHistoryJobsTest.onMap(map, 30.036, 120));
        // Auto play runs the laps to their end and stops; played again and paused at once, it stays short of the end
        final ImageView play = compare.findViewById(R.id.compare_auto_play);
        final SeekBar bar = compare.findViewById(R.id.compare_progress);
        play.performClick();
        assertEquals(R.drawable.ic_pause_svg, shadowOf(play.getDrawable()).getCreatedFromResId());
        AccountAndHistoryJobsTest.until(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.ic_play_svg);
        assertEquals(bar.getMax(), bar.getProgress());
        assertEquals("0:05:20", ((TextView) compare.findViewById(R.id.compare_current_time)).getText().toString());
        // After playing, the chart-type view opens the popup: Cadence (by mistake: the rides have none) draws zeros, Heart rate the rides' heart rates
        final com.github.mikephil.charting.charts.LineChart chart = compare.findViewById(R.id.compareChart);
        final TextView type = compare.findViewById(R.id.section_type_more_info);
        assertEquals("Speed", type.getText().toString());
        pickChartType(compare, R.id.popup_segment_item_cadence);
        assertEquals("Cadence", type.getText().toString());
        assertEquals(0, chart.getData().getDataSetByIndex(0).getYMax(), 0);
        pickChartType(compare, R.id.popup_segment_item_heartrate);
        assertEquals("Heartrate", type.getText().toString());
        for (int ride = 0; ride < 2; ride++) { // the faster lap's points 8 to 12
            for (int i = 0; i < 5; i++) {
                assertEquals(140 + 5 * i, chart.getData().getDataSetByIndex(ride).getEntryForIndex(i).getY(), 0);
            }
        }
        // Each ride's marker shows at once, without the bar moving, its last point's heart rate over that point, inside the chart
        int[] markers = {R.id.chart_indicator_0, R.id.chart_indicator_1, R.id.chart_indicator_2};
        for (int ride = 0; ride < 2; ride++) {
            android.view.ViewGroup marker = compare.findViewById(markers[ride]);
            com.github.mikephil.charting.data.Entry last = chart.getData().getDataSetByIndex(ride).getEntryForIndex(4);
            com.github.mikephil.charting.utils.MPPointD at = chart.getTransformer(
                    com.github.mikephil.charting.components.YAxis.AxisDependency.LEFT).getPixelForValues(last.getX(), last.getY());
            android.graphics.Rect shown = ScreenControlsJobsTest.shownAt(marker), area = ScreenControlsJobsTest.shownAt(chart);
            assertEquals("160", ((TextView) marker.getChildAt(0)).getText().toString());
            assertTrue(shown + " in " + area, area.contains(shown));
            assertEquals(area.left + at.x, shown.exactCenterX(), 1);
            assertEquals(area.top + at.y, shown.bottom, 1);
        }
        assertEquals(View.GONE, compare.findViewById(markers[2]).getVisibility());
        play.performClick();
        play.performClick();
        assertEquals(R.drawable.ic_play_svg, shadowOf(play.getDrawable()).getCreatedFromResId());
        final int paused = bar.getProgress();
        StartApp.run(1000);
        assertTrue(bar.getProgress() <= paused + 3); // a tick under way when paused may still land
        // The zoom buttons step the map's zoom one each way; the map button's chooser swaps in the map picked there
        ClubEventJobsTest.zoomsByOne(compare, map.getMap());
        ClubEventJobsTest.swapsInGoogleMap(compare);
    }

    /** Taps the chart-type view and, on the popup it opens, the item. */
    private static void pickChartType(Activity compare, int item) throws Exception {
        ScreenControlsJobsTest.tap(compare.findViewById(R.id.section_type_more));
        final View pick = shadowOf(App.getInstance()).getLatestPopupWindow().getContentView().findViewById(item);
        ClubEventJobsTest.await(() -> pick.isShown() && pick.getHeight() > 0);
        ScreenControlsJobsTest.tap(pick);
        ClubEventJobsTest.await(() -> !shadowOf(App.getInstance()).getLatestPopupWindow().isShowing());
    }
}
