package im.xingzhe.activity;

import android.app.Activity;
import android.content.Intent;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import backend.Store;
import im.xingzhe.R;
import im.xingzhe.StartApp;
import im.xingzhe.activity.map.LushuCreateMultiMapActivity;
import im.xingzhe.fragment.LushuListFragment;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.activity.workout.WorkoutDetailActivity;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.model.database.ProPerms;
import im.xingzhe.mvp.repository.ProPermsRepository;
import im.xingzhe.model.database.User;
import im.xingzhe.model.database.Workout;
import im.xingzhe.mvp.view.activity.MainTabActivity;
import im.xingzhe.mvp.view.activity.SportFinishActivity;
import im.xingzhe.util.Enums;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.mvp.view.activity.RouteInfoActivity;
import im.xingzhe.nav.NavEngine;
import im.xingzhe.nav.NavServiceConnector;
import im.xingzhe.nav.json.Route;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ride, route and map jobs against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class RideRouteToolJobsTest {

    /** The list's row at a position, as its adapter creates and binds it. */
    @SuppressWarnings("unchecked")
    private static android.view.View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Picks a way point on the route creation screen as the point screen returns it. */
    private static void pick(LushuCreateMultiMapActivity create, double lat, double lng) {
        create.findViewById(R.id.addBtn).performClick();
        Intent asked = shadowOf(create).getNextStartedActivity();
        shadowOf(create).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("latitude", lat).putExtra("longitude", lng));
    }

    /** The distance between two WGS-84 points once both are in BD09. */
    private static double bdDistance(double lat1, double lng1, double lat2, double lng2) {
        im.xingzhe.model.map.IGeoPoint a = im.xingzhe.model.map.GeoPoint.fromEarth(lat1, lng1).toBaidu();
        im.xingzhe.model.map.IGeoPoint b = im.xingzhe.model.map.GeoPoint.fromEarth(lat2, lng2).toBaidu();
        return Store.distance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
    }

    /** Three way points build one route along the two legs between them, each leg once; one point builds nothing.
     *  The rider's route list offers it for upload: Upload uploads it with its title, and its collection page shows
     *  today's date. Start on its page navigates along it, before the upload and after; another rider downloads it
     *  from the collection's page with its whole track, where it was made, and Start navigates it by the same steps. */
    @Test
    public void buildsRouteFromThreeWayPoints() throws Exception {
        User user = AccountAndHistoryJobsTest.signIn("create@example.org");
        RoutePageJobsTest.bindNavigationService();
        LushuCreateMultiMapActivity create = Robolectric.buildActivity(LushuCreateMultiMapActivity.class, new Intent()).setup().get();
        pick(create, 30.00, 120.00);
        create.findViewById(R.id.confirmBtn).performClick();
        StartApp.run(500);
        assertFalse(create.isFinishing());
        assertEquals(0, Lushu.count(Lushu.class));

        pick(create, 30.01, 120.00);
        pick(create, 30.01, 120.02);
        create.findViewById(R.id.confirmBtn).performClick();
        AccountAndHistoryJobsTest.until(create::isFinishing);

        List<Lushu> routes = Lushu.listAll(Lushu.class);
        assertEquals(1, routes.size());
        // The legs run between the points as the direction request carries them (BD09).
        double leg1 = bdDistance(30.00, 120.00, 30.01, 120.00), leg2 = bdDistance(30.01, 120.00, 30.01, 120.02);
        assertEquals(Math.round(leg1 + leg2), routes.get(0).getDistance(), 2);
        // Each leg's path runs a point every 100 m at most, both ends included; the route keeps its step's origin and
        // destination besides.
        int points = (int) Math.ceil(leg1 / 100) + 3 + (int) Math.ceil(leg2 / 100) + 3;
        assertEquals(points, LushuPoint.getByLushuId(routes.get(0).getId()).size());

        // Routes tab, My routes: the local page lists it.
        MainTabActivity main = myRoutes();
        ListView list = localRoutes(main);
        // A tap on its row opens its page, whose Start navigates along its track.
        clock = BackendApp.tickingClock(); // the pages' pull-to-refresh headers run on the clock
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        RouteInfoActivity own = Robolectric.buildActivity(RouteInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Route built = start(own, null);
        android.view.View upload = list.getAdapter().getView(0, null, list).findViewById(R.id.tvUpload);
        assertEquals(android.view.View.VISIBLE, upload.getVisibility());
        AccountAndHistoryJobsTest.ticking(30000); // the list's refresh header springs back on the clock
        upload.performClick();
        Store st = BackendApp.server.store();
        String title = routes.get(0).getTitle();
        AccountAndHistoryJobsTest.until(() -> st.lushus.first(l -> title.equals(l.getString("title"))) != null);
        JSONObject held = st.lushus.first(l -> title.equals(l.getString("title")));
        assertEquals(user.getUid(), held.getLongValue("user_id"));
        assertEquals(0, Store.distance(30.00, 120.00, held.getDoubleValue("start_lat"), held.getDoubleValue("start_lng")), 10); // where it was made
        AccountAndHistoryJobsTest.until(() -> held.getLongValue("id") == Lushu.getById(routes.get(0).getId()).getServerId());
        // Uploaded, it still navigates along its track.
        Route again = start(own, built);
        assertEquals(built.getAllSteps().size(), again.getAllSteps().size());

        // Another rider, whose phone holds none of it, downloads it from its collection's page: its Start navigates
        // along the whole built track, where it was made.
        im.xingzhe.util.LushuHelper.deleteLushuFiles(Lushu.getById(routes.get(0).getId()));
        ShopDeviceJobsTest.ride(AccountAndHistoryJobsTest.signIn("rider@example.org").getUid(), "own", 12); // credits for two downloads

        // The Discovery feed's row of the route opens its page by server id, which downloads it with its whole track
        // (a redirected JSON file), where it was made: Start navigates it by the same steps.
        MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class, new Intent()).setup().get();
        home.switchTabAndSelect(1);
        final android.view.View[] feedRow = new android.view.View[1];
        AccountAndHistoryJobsTest.until(() -> (feedRow[0] = feedRow(home, title)) != null);
        feedRow[0].performClick();
        Intent opened;
        while (!RouteInfoActivity.class.getName().equals((opened = shadowOf(home).getNextStartedActivity()).getComponent().getClassName())) {
            // the screens the home screen started on its own
        }
        RouteInfoActivity fromFeed = Robolectric.buildActivity(RouteInfoActivity.class, opened).setup().get();
        AccountAndHistoryJobsTest.until(() -> ((RecyclerView) fromFeed.findViewById(R.id.listView)).getAdapter() != null);
        Route fed = start(fromFeed, again);
        List<LushuPoint> fedTrack = LushuPoint.getByLushuId(shadowOf(fromFeed).getNextStartedActivity().getLongExtra(im.xingzhe.activity.sport.SportActivity.EXTRA_LUSHU_ID, 0));
        assertEquals(points, fedTrack.size());
        assertEquals(0, Store.distance(30.01, 120.02, fedTrack.get(points - 1).getLatitude(), fedTrack.get(points - 1).getLongitude()), 10);
        assertEquals(built.getAllSteps().size(), fed.getAllSteps().size());
        im.xingzhe.util.LushuHelper.deleteLushuFiles(Lushu.getByServerId(held.getLongValue("id")));

        // Its collection page, as a shared collection link opens it, shows the route's date: today.
        RecommendationLushuDetailActivity page = Robolectric.buildActivity(RecommendationLushuDetailActivity.class,
                new Intent().putExtra("extra_lushu_collection_id", held.getLongValue("id"))).setup().get();
        final RecyclerView rows = page.findViewById(R.id.recyclerView);
        AccountAndHistoryJobsTest.until(() -> {
            rows.measure(0, 0);
            rows.layout(0, 0, 480, 8000);
            TextView time = page.findViewById(R.id.segment_edit_time);
            return time != null && time.getText().length() > 0;
        });
        assertEquals("编辑时间: " + new java.text.SimpleDateFormat("yyyy.MM.dd").format(new java.util.Date()),
                ((TextView) page.findViewById(R.id.segment_edit_time)).getText().toString());
        rows.getChildAt(1).findViewById(R.id.dataContainer).performClick();
        RouteInfoActivity theirs = Robolectric.buildActivity(RouteInfoActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        Route got = start(theirs, fed);
        List<LushuPoint> track = LushuPoint.getByLushuId(shadowOf(theirs).getNextStartedActivity().getLongExtra(im.xingzhe.activity.sport.SportActivity.EXTRA_LUSHU_ID, 0));
        assertEquals(points, track.size());
        assertEquals(0, Store.distance(30.00, 120.00, track.get(0).getLatitude(), track.get(0).getLongitude()), 10);
        assertEquals(0, Store.distance(30.01, 120.02, track.get(points - 1).getLatitude(), track.get(points - 1).getLongitude()), 10);
        assertEquals(built.getAllSteps().size(), got.getAllSteps().size());
    }

    private Thread clock;

    @After
    public void stopNavigation() {
        if (clock != null) {
            clock.interrupt();
        }
        NavServiceConnector.getInstance().unbindNavService();
        NavEngine.release();
    }

    /** Start on a route's page: the route that the navigation then follows (a new one, not was). */
    public static Route start(RouteInfoActivity page, Route was) throws Exception {
        RoutePageJobsTest.header(page).commentText.performClick();
        final java.lang.reflect.Field route = NavEngine.class.getDeclaredField("route");
        route.setAccessible(true);
        BackendApp.waitFor(() -> NavEngine.getInstance().isNavigating() && route.get(NavEngine.getInstance()) != was);
        return (Route) route.get(NavEngine.getInstance());
    }

    /** A new rider's three-point route, built on the route creator and uploaded from My routes (whose upload deletes
     *  its direction file here): the route as stored. */
    public static Lushu uploadedThreePointRoute(String email) throws Exception {
        AccountAndHistoryJobsTest.signIn(email);
        LushuCreateMultiMapActivity create = Robolectric.buildActivity(LushuCreateMultiMapActivity.class, new Intent()).setup().get();
        pick(create, 30.00, 120.00);
        pick(create, 30.01, 120.00);
        pick(create, 30.01, 120.02);
        create.findViewById(R.id.confirmBtn).performClick();
        AccountAndHistoryJobsTest.until(create::isFinishing);
        final Lushu route = Lushu.listAll(Lushu.class).get(0);
        MainTabActivity main = myRoutes();
        ListView list = localRoutes(main);
        list.getAdapter().getView(0, null, list).findViewById(R.id.tvUpload).performClick();
        java.io.File direction = new java.io.File(im.xingzhe.util.FileUtils.buildExternalDirectoryPath("lushu/direction/") + route.getUuid() + ".bd");
        AccountAndHistoryJobsTest.until(() -> Lushu.getById(route.getId()).getServerId() > 0 && !direction.exists());
        return Lushu.getById(route.getId());
    }

    /** The Discovery feed's row that shows the title, laid out, once shown. */
    private static android.view.View feedRow(MainTabActivity main, String title) {
        android.support.v4.app.Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (tab == null || tab.getChildFragmentManager().getFragments().isEmpty() || tab.getChildFragmentManager().getFragments().get(0).getView() == null) return null;
        RecyclerView feed = tab.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler_view);
        feed.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(8000, android.view.View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 480, 8000);
        for (int i = 0; i < feed.getChildCount(); i++) {
            java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
            feed.getChildAt(i).findViewsWithText(found, title, android.view.View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return feed.getChildAt(i);
        }
        return null;
    }

    /** The local page of the Routes tab's My routes, once shown. */
    /** The Routes tab's My routes page, once its local page lists the one route. */
    private static MainTabActivity myRoutes() throws Exception {
        return myRoutes(1);
    }

    /** The Routes tab's My routes page, once its local (Downloaded) page lists that many routes. */
    private static MainTabActivity myRoutes(int count) throws Exception {
        AccountAndHistoryJobsTest.ticking(30000); // its pull-to-refresh runs on the clock
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, new Intent()).setup().get();
        main.switchTabAndSelect(2);
        AccountAndHistoryJobsTest.until(() -> main.findViewById(R.id.rb_lushu_my) != null);
        main.findViewById(R.id.rb_lushu_my).performClick();
        AccountAndHistoryJobsTest.until(() -> localRoutes(main) != null && localRoutes(main).getAdapter().getCount() == count);
        return main;
    }

    /** My routes → Downloaded with two downloaded routes in a 480x800dp window: a finger tap on a row's title opens
     *  that route's page: the newer one's at the top, then, dragged up into view, the other's. */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void tapOnDownloadedRouteTitleOpensItsPage() throws Exception {
        AccountAndHistoryJobsTest.signIn("downloads@example.org");
        Lushu lake = downloaded("Lake loop", 101), hill = downloaded("Hill climb", 102);
        MainTabActivity main = myRoutes(2);
        ListView list = localRoutes(main);
        AccountAndHistoryJobsTest.until(() -> !((in.srain.cube.views.ptr.PtrFrameLayout) main.findViewById(R.id.refreshView)).isRefreshing()
                && shownTitle(list, 0) != null);
        shadowOf(main).clearNextStartedActivities();
        clock = BackendApp.tickingClock(); // the list's pull-to-refresh header springs back on the clock
        for (Lushu route : new Lushu[]{hill, lake}) { // newest first
            int position = route == hill ? 0 : 1;
            for (int i = 0; i < 5 && shownTitle(list, position) == null; i++) {
                ClubMemberNewsJobsTest.drag(list, list.getHeight() / 2); // a finger brings the row up
            }
            TextView title = shownTitle(list, position);
            assertEquals(route.getTitle(), title.getText().toString());
            ScreenControlsJobsTest.tap(title);
            StartApp.run(300); // the list performs its item click once the row's pressed state has shown
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertTrue("nothing opened for " + route.getTitle(), opened != null);
            assertEquals(RouteInfoActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(route.getId().longValue(), opened.getLongExtra("lushu_id", 0));
        }
    }

    /** The title of the list's row at a position, if the list shows all of it. */
    private static TextView shownTitle(ListView list, int position) {
        android.view.View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) return null;
        TextView title = row.findViewById(R.id.tvTitle);
        int top = row.getTop() + title.getTop(), bottom = top + title.getHeight();
        return title.isShown() && title.getHeight() > 0 && top >= 0 && bottom <= list.getHeight() ? title : null;
    }

    /** A drawn route downloaded from the server, as the phone stores it. */
    private static Lushu downloaded(String title, long serverId) {
        Lushu route = new Lushu();
        route.setTitle(title);
        route.setServerId(serverId);
        route.setServerType(1);
        route.setSourceType(Lushu.TYPE_DRAW);
        route.setIsDownload(true);
        route.setDistance(5000);
        route.setCreateTime(System.currentTimeMillis());
        route.save();
        return route;
    }

    private static ListView localRoutes(MainTabActivity main) {
        android.support.v4.app.Fragment mine = main.getSupportFragmentManager().findFragmentByTag("lushu-" + R.id.rb_lushu_my);
        if (mine == null || mine.getView() == null) return null;
        for (android.support.v4.app.Fragment page : mine.getChildFragmentManager().getFragments()) {
            if (page instanceof LushuListFragment && page.getArguments().getInt("fragment_type") == 1 && page.getView() != null) {
                return page.getView().findViewById(R.id.listView);
            }
        }
        return null;
    }

    /** A finished, uploaded ride's summary lists the career records it set against the rider's other stored rides. */
    @Test
    public void showsFinishedRideSummary() throws Exception {
        User user = AccountAndHistoryJobsTest.signIn("finish@example.org");
        Store st = BackendApp.server.store();
        st.workouts.add(Store.obj("user", user.getUid(), "distance", 12000d, "duration", 3600, "elevation_gain", 300, "max_speed", 12d));
        JSONObject ride = st.workouts.add(Store.obj("user", user.getUid(), "distance", 25300d, "duration", 3000, "elevation_gain", 120, "max_speed", 9d));
        Workout w = AccountAndHistoryJobsTest.storedWorkout("Lake ride", 25300, 3);
        w.setServerId(ride.getLongValue("workout_id"));
        w.setUploadStatus(Enums.UploadStatus.Uploaded);
        w.setAvgHeatKmRate("");
        w.save();

        SportFinishActivity finish = Robolectric.buildActivity(SportFinishActivity.class,
                new Intent().putExtra("workout", (android.os.Parcelable) w).putExtra("is_heat", true)).setup().get();
        final RecyclerView records = finish.findViewById(R.id.rv_sport_career_record);
        AccountAndHistoryJobsTest.until(() -> records.getAdapter() != null && records.getAdapter().getItemCount() == 1);
        records.measure(0, 0);
        records.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder row = records.findViewHolderForAdapterPosition(0);
        assertEquals("Longest ride", ((TextView) row.itemView.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("25300.0 m", ((TextView) row.itemView.findViewById(R.id.tv_value)).getText().toString());
    }

    /** An uploaded ride that climbs 60 m over 2 km and then runs flat: its detail screen's slope tab lists that one climb. */
    @Test
    public void showsSlopeTabOfWorkoutWithAltitude() throws Exception {
        User user = AccountAndHistoryJobsTest.signIn("slope@example.org");
        // Sign-in stores the stand-in's perms (not pro); once they are in, the user turns pro there and they are reloaded.
        AccountAndHistoryJobsTest.until(() -> ProPerms.getProPerms() != null);
        BackendApp.server.setPro(user.getUid(), true);
        new ProPermsRepository().loadProPerms().toBlocking().first();
        Store st = BackendApp.server.store();
        JSONObject ride = st.workouts.add(Store.obj("user", user.getUid(), "distance", 3300d, "sport", 3));
        List<JSONObject> points = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            points.add(Store.obj("latitude", 30 + i * 0.001, "longitude", 120d, "altitude", 100d + 3 * Math.min(i, 20), "time", 1700000000000L + i * 20000L));
        }
        st.points.put(ride.getLongValue("workout_id"), points);
        Workout w = AccountAndHistoryJobsTest.storedWorkout("Hill ride", 3300, 3);
        w.setServerId(ride.getLongValue("workout_id"));
        w.setUploadStatus(Enums.UploadStatus.Uploaded);
        w.save();

        final WorkoutDetailActivity detail = Robolectric.buildActivity(WorkoutDetailActivity.class,
                new Intent().putExtra("workout", (android.os.Parcelable) w).putExtra("list_pos", -1)).setup().get();
        // The screen's first layout, as a device draws it before any answer comes back.
        android.view.View decor = detail.getWindow().getDecorView();
        decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        AccountAndHistoryJobsTest.until(() -> detail.getSlopePointBean() != null && detail.findViewById(R.id.rv_slope) != null
                && ((RecyclerView) detail.findViewById(R.id.rv_slope)).getAdapter().getItemCount() == 1);
        assertEquals(4, ((android.support.v4.view.ViewPager) detail.findViewById(R.id.workout_pager)).getAdapter().getCount());
        assertEquals(android.view.View.VISIBLE, detail.findViewById(R.id.ll_slope).getVisibility());
        assertEquals(30, detail.getSlopePointBean().getAltitudes().size());
        RecyclerView slopes = detail.findViewById(R.id.rv_slope);
        slopes.measure(0, 0);
        slopes.layout(0, 0, 480, 800);
        android.view.View row = slopes.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("60m", ((TextView) row.findViewById(R.id.tv_climb)).getText().toString());
        assertEquals("2.7%", ((TextView) row.findViewById(R.id.tv_slope)).getText().toString());
        // The row opens the slope chart; turned before its points come back, it loads and shows them all the same.
        row.performClick();
        final Activity chart = Robolectric.buildActivity(im.xingzhe.activity.slope.SlopeChartActivity.class,
                shadowOf(detail).getNextStartedActivity()).create().start().recreate().get(); // saved with no points yet
        AccountAndHistoryJobsTest.until(() -> ((com.github.mikephil.charting.charts.LineChart) chart.findViewById(R.id.route_altitude_chart_view)).getData() != null);
    }

    /** The Routes tab opens on its recommended page, which lists the two stored routes, the nearer first; a tap on a
     *  collection opens its screen, which shows it and lists its route. */
    @Test
    @Config(qualifiers = "w320dp-h800dp") // the two routes' list shows its end
    public void listsRecommendedRoutes() throws Exception {
        im.xingzhe.App.getInstance().initImageLoader(im.xingzhe.App.getInstance()); // as the launch screen does
        im.xingzhe.settings.AppSettings.getInstance().setCurLocationInfo(30.01, 120.01, "Lake");
        Store st = BackendApp.server.store();
        st.lushus.add(Store.obj("title", "Far loop", "uuid", "far", "user_id", 0, "distance", 9000, "start_lat", 31.0, "start_lng", 121.0, "create_time", 1L));
        st.lushus.add(Store.obj("title", "Near loop", "uuid", "near", "user_id", 0, "distance", 4000, "start_lat", 30.0, "start_lng", 120.0, "create_time", 2L));

        im.xingzhe.mvp.view.activity.MainTabActivity main = Robolectric.buildActivity(im.xingzhe.mvp.view.activity.MainTabActivity.class, new Intent()).setup().get();
        main.switchTabAndSelect(2);
        final List<String> titles = new ArrayList<>();
        final List<android.view.View> rows = new ArrayList<>();
        AccountAndHistoryJobsTest.until(() -> {
            android.support.v4.app.Fragment page = main.getSupportFragmentManager().findFragmentByTag("lushu-" + R.id.rb_lushu_recommended);
            titles.clear();
            rows.clear();
            if (page instanceof im.xingzhe.fragment.RecommendationLushuFragment && page.getView() != null) {
                RecyclerView list = page.getView().findViewById(R.id.rv_recommendation_lushu);
                list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                        android.view.View.MeasureSpec.makeMeasureSpec(8000, android.view.View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 8000);
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView title = list.getChildAt(i).findViewById(R.id.tv_lushu_title);
                    if (title != null) {
                        titles.add(title.getText().toString());
                        rows.add(list.getChildAt(i));
                    }
                }
            }
            return titles.size() == 2;
        });
        assertEquals(java.util.Arrays.asList("Near loop", "Far loop"), titles);

        AccountAndHistoryJobsTest.ticking(30000); // the home screen's pull-to-refresh headers run on the clock
        // A tap on the nearer collection opens it.
        rows.get(0).findViewById(R.id.ct_lushu_container).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        final RecommendationLushuDetailActivity detail = Robolectric.buildActivity(RecommendationLushuDetailActivity.class, opened).setup().get();
        final RecyclerView routesOf = detail.findViewById(R.id.recyclerView);
        AccountAndHistoryJobsTest.until(() -> routesOf.getAdapter().getItemCount() == 2);
        assertEquals("Near loop", ((TextView) detail.findViewById(R.id.toolbar_title)).getText().toString());

        // The list asked page 0, then at most one next page, which brought none: it asks no more. So does a finger's pull.
        android.view.View recommended = main.getSupportFragmentManager().findFragmentByTag("lushu-" + R.id.rb_lushu_recommended).getView();
        in.srain.cube.views.ptr.PtrFrameLayout refresh = recommended.findViewById(R.id.refresh_layout);
        RecyclerView list = recommended.findViewById(R.id.rv_recommendation_lushu);
        settle(refresh);
        assertEquals(1, pagesAsked(0, 0));
        assertTrue("next pages asked: " + pagesAsked(1, 40), pagesAsked(1, 40) <= 1);
        int next = pagesAsked(1, 40);
        pull(refresh);
        settle(refresh);
        assertEquals(2, pagesAsked(0, 0));
        assertTrue("next pages asked: " + (pagesAsked(1, 40) - next), pagesAsked(1, 40) - next <= 1);
        // 25 routes: pulled and scrolled to its end, the list loads page 1 once and shows each route once.
        for (int i = 0; i < 23; i++) {
            st.lushus.add(Store.obj("title", "Loop " + i, "uuid", "loop" + i, "user_id", 0, "distance", 5000, "start_lat", 30.5, "start_lng", 120.5 + i * 0.01, "create_time", 3L));
        }
        int page1 = pagesAsked(1, 1);
        next = pagesAsked(2, 40);
        pull(refresh);
        settle(refresh);
        for (int round = 0; round < 40 && list.canScrollVertically(1); round++) {
            list.scrollBy(0, 100000);
            settle(refresh);
        }
        assertEquals(3, pagesAsked(0, 0));
        assertEquals(page1 + 1, pagesAsked(1, 1));
        assertTrue("pages after 1 asked: " + (pagesAsked(2, 40) - next), pagesAsked(2, 40) - next <= 1);
        assertEquals(1 + 25, list.getAdapter().getItemCount()); // its header and the routes
    }

    /** The Recommended routes pages that the server was asked, from page from to page to. */
    private static int pagesAsked(int from, int to) {
        int n = 0;
        for (int page = from; page <= to; page++) {
            n += BackendApp.server.store().callsToday(0, "collection_list/" + page);
        }
        return n;
    }

    /** Runs the app until the list's refresh and its loads have ended and it asks the server no more. */
    private static void settle(in.srain.cube.views.ptr.PtrFrameLayout refresh) throws Exception {
        int n;
        do {
            n = pagesAsked(0, 40);
            StartApp.run(1000);
            AccountAndHistoryJobsTest.until(() -> !refresh.isRefreshing() && ClubEventJobsTest.find(refresh, im.xingzhe.view.LoadingView.class) == null);
        } while (pagesAsked(0, 40) > n && n < 40);
    }

    /** A finger pulls the list down by 400 px, sent through its window. */
    static void pull(in.srain.cube.views.ptr.PtrFrameLayout refresh) {
        int[] at = new int[2];
        refresh.getLocationInWindow(at);
        int x = at[0] + refresh.getWidth() / 2, y = at[1] + 10;
        android.view.View window = refresh.getRootView();
        long t = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int d = 20; d <= 400; d += 20) {
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + d, android.view.MotionEvent.ACTION_MOVE, x, y + d, 0));
        }
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 420, android.view.MotionEvent.ACTION_UP, x, y + 400, 0));
        assertTrue(refresh.isRefreshing());
    }

    /** A load of the Recommended list's kind that ends before its footer shows, and the next one that starts at once
     *  (a refresh answering mid-load): the list shows one loading footer. */
    @Test
    public void recommendedListShowsOneLoadingFooter() throws Exception {
        final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> routes = new ArrayList<>(java.util.Arrays.asList("Near loop", "Far loop"));
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = textRows(screen, routes);
        // Joined as RecommendationLushuFragment joins them: a header over the rows, the helper on the list.
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(screen));
        im.xingzhe.adapter.HeaderFooterAdapter2 wrapper = new im.xingzhe.adapter.HeaderFooterAdapter2(rows);
        list.setAdapter(wrapper);
        wrapper.addHeader(new TextView(screen));
        final int[] asked = {0};
        im.xingzhe.util.ui.LoadMoreHelper helper = new im.xingzhe.util.ui.LoadMoreHelper(() -> asked[0]++);
        helper.attach(list);
        screen.setContentView(list);
        int width = android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY);
        int height = android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY);
        list.measure(width, height);
        list.layout(0, 0, 480, 800); // its end in view: a load starts
        assertEquals(1, asked[0]);
        routes.add("Loop 1");
        rows.notifyItemInserted(2);
        helper.onLoadComplete(); // a page came before the footer showed
        list.measure(width, height);
        list.layout(0, 0, 480, 800); // the new row's end in view: the next load starts
        assertEquals(2, asked[0]);
        StartApp.run(100);
        assertEquals(1, wrapper.getFooterCount());
    }

    /** A list with two headers whose holders a factory makes and fills, as RecommendationAdapter does for
     *  its one: each header is filled with its own title (the last added shows on top). */
    @Test
    public void headersAreFilledAsTheyWereMade() throws Exception {
        final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> titles = java.util.Arrays.asList("Menu", "Banner");
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = textRows(screen, java.util.Collections.<String>emptyList());
        im.xingzhe.adapter.HeaderFooterAdapter2 wrapper = new im.xingzhe.adapter.HeaderFooterAdapter2(rows,
                new im.xingzhe.adapter.HeaderFooterManager.ExtraViewHolderFactory() {
            @Override
            public RecyclerView.ViewHolder createHeaderViewHolder(android.view.View view, int index) {
                return new RecyclerView.ViewHolder(view) { };
            }

            @Override
            public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int index) {
                ((TextView) holder.itemView).setText(titles.get(index));
            }

            @Override
            public RecyclerView.ViewHolder createFooterViewHolder(android.view.View view, int index) {
                return new RecyclerView.ViewHolder(view) { };
            }

            @Override
            public void bindFooterViewHolder(RecyclerView.ViewHolder holder, int index) {
            }
        });
        TextView menu = new TextView(screen);
        TextView banner = new TextView(screen);
        wrapper.addHeader(menu);
        wrapper.addHeader(banner);
        RecyclerView list = new RecyclerView(screen);
        list.setAdapter(wrapper);
        assertEquals(banner, row(list, 0));
        assertEquals("Banner", banner.getText().toString());
        assertEquals(menu, row(list, 1));
        assertEquals("Menu", menu.getText().toString());
    }

    /** Rows of plain text views, one per title, as the route lists show their rows. */
    private static RecyclerView.Adapter<RecyclerView.ViewHolder> textRows(final Activity screen, final List<String> titles) {
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(new TextView(screen)) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(titles.get(position));
            }

            @Override
            public int getItemCount() {
                return titles.size();
            }
        };
    }

    /** A search by start point lists only the stored route that starts near it; searching with no point picked asks for one. */
    @Test
    public void searchesRoutesByStartPoint() throws Exception {
        im.xingzhe.App.getInstance().initImageLoader(im.xingzhe.App.getInstance()); // as the launch screen does
        Store st = BackendApp.server.store();
        st.lushus.add(Store.obj("title", "Far loop", "uuid", "far", "user_id", 0, "distance", 9000, "start_lat", 31.0, "start_lng", 121.0));
        st.lushus.add(Store.obj("title", "Near loop", "uuid", "near", "user_id", 0, "distance", 4000, "start_lat", 30.0, "start_lng", 120.0));

        LushuStartPositionSearchActivity search = Robolectric.buildActivity(LushuStartPositionSearchActivity.class, new Intent()).setup().get();
        search.findViewById(R.id.searchBtn).performClick();
        StartApp.run(50);
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(search.getString(R.string.lushu_point_select_toast)));

        search.findViewById(R.id.chooseStart).performClick();
        Intent asked = shadowOf(search).getNextStartedActivity();
        shadowOf(search).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("lat", 30.001).putExtra("lng", 120.001).putExtra("address", "Lake gate"));
        search.findViewById(R.id.searchBtn).performClick();
        Intent started = shadowOf(search).getNextStartedActivity();

        // The result list pulls to refresh at start and springs back when the answer comes: the clock runs on meanwhile.
        AccountAndHistoryJobsTest.ticking(30000);
        LushuSearchResultActivity result = Robolectric.buildActivity(LushuSearchResultActivity.class, started).setup().get();
        final android.widget.ListView list = result.findViewById(R.id.listView);
        AccountAndHistoryJobsTest.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        StartApp.run(200);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Near loop", ((Lushu) list.getAdapter().getItem(0)).getTitle());
    }

    /** A displayed server route's elevation chart on the ride map shows the altitude of each of its points, taken
     *  from stored tracks near them. */
    @Test
    public void loadsRouteElevationChart() throws Exception {
        Store st = BackendApp.server.store();
        List<JSONObject> track = new ArrayList<>();
        com.alibaba.fastjson.JSONArray own = new com.alibaba.fastjson.JSONArray();
        for (int i = 0; i < 10; i++) {
            track.add(Store.obj("latitude", 30 + i * 0.002, "longitude", 120d, "altitude", 50d + 5 * i));
            own.add(Store.obj("lat", 30 + i * 0.002, "lng", 120d));
        }
        st.points.put(99L, track);
        JSONObject route = st.lushus.add(Store.obj("title", "Hill road", "uuid", "hill", "user_id", 0, "distance", 2000, "point", own));
        Lushu local = new Lushu();
        local.setTitle("Hill road");
        local.setServerId(route.getLongValue("id"));
        local.setServerType(1);
        local.setDistance(2000);
        local.setDisplay(true);
        local.save();
        im.xingzhe.settings.AppSettings.getInstance().setCurLocationInfo(30, 120, "Lake");

        // As the main tab's sport button starts it; the displayed routes load once the map is ready.
        final im.xingzhe.activity.sport.SportActivity sport = Robolectric.buildActivity(im.xingzhe.activity.sport.SportActivity.class,
                new Intent(im.xingzhe.App.getInstance(), im.xingzhe.activity.sport.SportActivity.class)).setup().get();
        sport.onEnterAnimationComplete();
        final java.lang.reflect.Field routes = im.xingzhe.mvp.view.sport.MapControlFragment.class.getDeclaredField("lushus");
        routes.setAccessible(true);
        final android.support.v4.app.Fragment mapControl = sport.getSupportFragmentManager().findFragmentByTag("mapControl");
        AccountAndHistoryJobsTest.until(() -> routes.get(mapControl) != null);
        sport.findViewById(R.id.altitude_chart_btn).performClick();
        final android.view.View chartView = sport.findViewById(R.id.altitude_chart_view);
        final com.github.mikephil.charting.charts.LineChart chart = chartView.findViewById(R.id.altitudeChart);
        AccountAndHistoryJobsTest.until(() -> chartView.getVisibility() == android.view.View.VISIBLE && chart.getData() != null);
        int entries = 0;
        for (int i = 0; i < chart.getData().getDataSetCount(); i++) entries += chart.getData().getDataSetByIndex(i).getEntryCount();
        assertEquals(10, entries);
        assertEquals(50, chart.getData().getYMin(), 0.01);
        assertEquals(95, chart.getData().getYMax(), 0.01);
    }
}
