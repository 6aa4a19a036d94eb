package im.xingzhe.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import backend.Store;
import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.StartApp;
import im.xingzhe.activity.map.RouteDetailMapActivity;
import im.xingzhe.activity.sport.SportActivity;
import im.xingzhe.databinding.RouteInfoAdapterItemBinding;
import im.xingzhe.databinding.RouteInfoHeaderBinding;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.PostQueue;
import im.xingzhe.model.database.User;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.mvp.view.activity.RouteInfoActivity;
import im.xingzhe.mvp.view.adapter.LushuCommentAdapter;
import im.xingzhe.nav.NavEngine;
import im.xingzhe.nav.NavServiceConnector;
import im.xingzhe.nav.json.Route;
import im.xingzhe.service.NavigationService;
import im.xingzhe.service.PostQueueService;
import im.xingzhe.util.text.UrlSpan;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A route's page: its header's actions, their results, and its altitude chart and slopes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class RoutePageJobsTest {

    /** Metres of one step north (0.0009 degrees). */
    private static final double STEP = Store.distance(30, 120, 30.0009, 120);

    @After
    public void stopNavigation() {
        NavServiceConnector.getInstance().unbindNavService();
        NavEngine.release();
    }

    /** A route on the stand-in of 31 points a step apart going north from lat: it climbs 100 m over its first 20
     *  steps, then runs flat. */
    private static JSONObject hillRoute(String title, double lat, long owner) {
        return route(title, lat, owner, 31, i -> 100d + 5 * Math.min(i, 20));
    }

    /** A route on the stand-in of n points a step apart going north from lat, point i at altitude(i) (the altitudes
     *  are those of a stored ride along it). */
    private static JSONObject route(String title, double lat, long owner, int n, java.util.function.IntToDoubleFunction altitude) {
        Store st = BackendApp.server.store();
        List<JSONObject> ride = new ArrayList<>();
        JSONArray own = new JSONArray();
        for (int i = 0; i < n; i++) {
            ride.add(Store.obj("latitude", lat + i * 0.0009, "longitude", 120d, "altitude", altitude.applyAsDouble(i)));
            own.add(Store.obj("lat", lat + i * 0.0009, "lng", 120d));
        }
        st.points.put((long) st.points.size() + 1000, ride);
        return st.lushus.add(Store.obj("title", title, "uuid", "uuid-" + title, "user_id", owner, "distance", Math.round((n - 1) * STEP),
                "start_lat", lat, "start_lng", 120d, "point", own));
    }

    /** The rider's comment on the route, sent by the app's post queue. */
    private static void comment(JSONObject route, String text) throws Exception {
        PostQueueService.enqueue(App.getInstance(), new PostQueue(route.getLongValue("id"), 32, JSON.toJSONString(Store.obj("content", text))), null);
        MedalRankCommentJobsTest.sendPosts();
        BackendApp.waitFor(() -> BackendApp.server.store().comments.first(c -> text.equals(c.getString("content"))) != null);
    }

    /** Whether the view shows whole on its window. */
    private static boolean onWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return view.isShown() && view.getHeight() > 0 && at[1] >= 0 && at[1] + view.getHeight() <= view.getRootView().getHeight();
    }

    /** The route's comment rows (content, time) as the page shows them. */
    private static List<String[]> comments(RecyclerView rows) {
        List<String[]> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.databinding.ViewDataBinding binding = android.databinding.DataBindingUtil.getBinding(rows.getChildAt(i));
            if (binding instanceof RouteInfoAdapterItemBinding) {
                RouteInfoAdapterItemBinding row = (RouteInfoAdapterItemBinding) binding;
                out.add(new String[]{row.distanceView.getText().toString(), row.nameView.getText().toString()});
            }
        }
        return out;
    }

    /** The stand-in's route as stored here once downloaded. */
    private static Lushu stored(JSONObject route) {
        Lushu local = new Lushu();
        local.setTitle(route.getString("title"));
        local.setUuid(route.getString("uuid"));
        local.setServerId(route.getLongValue("id"));
        local.setServerType(1);
        local.setDistance(route.getDoubleValue("distance"));
        local.save();
        return local;
    }

    /** The route's altitude chart's profile once it and the slope list have come. */
    private static ILineDataSet profile(android.app.Activity screen) throws Exception {
        final LineChart chart = screen.findViewById(R.id.route_altitude_chart_view);
        final RecyclerView slopes = screen.findViewById(R.id.route_level_list_view);
        BackendApp.waitFor(() -> chart.getData() != null && chart.getData().getDataSetCount() > 1
                && slopes.getAdapter() != null && slopes.getAdapter().getItemCount() == 1);
        layout(screen.getWindow().getDecorView());
        return chart.getData().getDataSetByIndex(0);
    }

    /** The route's page as its collection's list opens it (a tap on the route's row). */
    private static RouteInfoActivity openFromCollection(JSONObject route) throws Exception {
        RecommendationLushuDetailActivity set = Robolectric.buildActivity(RecommendationLushuDetailActivity.class,
                new Intent().putExtra("extra_lushu_collection_id", route.getLongValue("id"))).setup().get();
        final RecyclerView rows = set.findViewById(R.id.recyclerView);
        BackendApp.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        layout(rows);
        rows.getChildAt(1).findViewById(R.id.dataContainer).performClick();
        return Robolectric.buildActivity(RouteInfoActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    /** The page's header as it shows now, after the answers that came. */
    static RouteInfoHeaderBinding header(RouteInfoActivity page) throws Exception {
        StartApp.run(300);
        layout(page.getWindow().getDecorView());
        RouteInfoHeaderBinding header = ((LushuCommentAdapter) ((RecyclerView) page.findViewById(R.id.listView)).getAdapter()).getHeaderBinding();
        header.executePendingBindings();
        return header;
    }

    /** The app's navigation service bound as the host binds it. */
    public static void bindNavigationService() {
        Intent bind = new Intent(App.getInstance(), NavigationService.class).putExtra("play_voice", true);
        NavigationService service = Robolectric.buildService(NavigationService.class, bind).create().get();
        shadowOf(App.getInstance()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(App.getInstance(), NavigationService.class), service.onBind(bind));
    }

    /** The path of the route the navigation follows. */
    private static List<com.baidu.mapapi.model.LatLng> navigatedPath() throws Exception {
        Field route = NavEngine.class.getDeclaredField("route");
        route.setAccessible(true);
        return ((Route) route.get(NavEngine.getInstance())).getOverviewPolyline().getPolyPath();
    }

    /** Start on the page of a route not stored here downloads it, stores it shown on the map and navigates along it
     *  on the sport screen. */
    @Test
    public void startsNavigationWithRoute() throws Exception {
        ShopDeviceJobsTest.ride(AccountAndHistoryJobsTest.signIn("start@example.org").getUid(), "own", 12); // credits for the download
        bindNavigationService();
        hillRoute("Lake road", 31, 0);
        RouteInfoActivity page = openFromCollection(hillRoute("Hill road", 30, 0));
        assertEquals(0, Lushu.count(Lushu.class));

        header(page).commentText.performClick();
        BackendApp.waitFor(() -> NavEngine.getInstance().isNavigating());
        Lushu stored = Lushu.getByServerId(page.getIntent().<Lushu>getParcelableExtra("lushu").getServerId());
        assertEquals("Hill road", stored.getTitle());
        assertTrue(stored.isDisplay());
        assertTrue(ShadowToast.showedToast(page.getString(R.string.toast_download_finish)));
        Intent sport = shadowOf(page).getNextStartedActivity();
        assertEquals(SportActivity.class.getName(), sport.getComponent().getClassName());
        assertEquals((long) stored.getId(), sport.getLongExtra(SportActivity.EXTRA_LUSHU_ID, 0));
        List<com.baidu.mapapi.model.LatLng> path = navigatedPath();
        assertEquals(30, path.get(0).latitude, 1e-5);
        assertEquals(30 + 30 * 0.0009, path.get(path.size() - 1).latitude, 1e-5);
    }

    /** A stored route's page charts the altitude of its 31 points and lists its one climb (100 m at 5%); a point
     *  chosen on the chart's flat part starts the navigation there. */
    @Test
    public void chartsRouteAndStartsAtChosenPoint() throws Exception {
        bindNavigationService();
        JSONObject route = hillRoute("Hill road", 30, 0);
        Lushu local = stored(route);

        final RouteInfoActivity page = Robolectric.buildActivity(RouteInfoActivity.class,
                new Intent().putExtra("lushu_id", (long) local.getId())).setup().get();
        ILineDataSet profile = profile(page);
        assertEquals(31, profile.getEntryCount());
        assertEquals(100, profile.getYMin(), 0.01);
        assertEquals(200, profile.getYMax(), 0.01);
        View climb = ((RecyclerView) page.findViewById(R.id.route_level_list_view)).getChildAt(0);
        assertEquals("4", ((TextView) climb.findViewById(R.id.item_slope_level)).getText().toString());
        assertEquals("100", ((TextView) climb.findViewById(R.id.item_slope_elevation_gain)).getText().toString());
        assertEquals("5.0%", ((TextView) climb.findViewById(R.id.item_slope_avg_grade)).getText().toString());

        com.github.mikephil.charting.data.Entry point25 = profile.getEntryForIndex(25);
        float[] at = {point25.getX(), point25.getY()};
        LineChart chart = page.findViewById(R.id.route_altitude_chart_view);
        chart.getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(at);
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, at[0], at[1], 0));
        BackendApp.waitFor(() -> NavEngine.getInstance().isNavigating());
        assertEquals(30 + 25 * 0.0009, navigatedPath().get(0).latitude, 1e-5);
        assertEquals(SportActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** The route's id in the header collects it, and again uncollects it, each with its toast and as the stand-in
     *  holds it; the rider's name shares it through the share panel's "more" (the system's chooser). */
    @Test
    public void collectsUncollectsAndSharesRoute() throws Exception {
        User user = AccountAndHistoryJobsTest.signIn("collect@example.org");
        hillRoute("Lake road", 31, 0);
        JSONObject route = hillRoute("Hill road", 30, 0);
        RouteInfoActivity page = openFromCollection(route);
        java.util.Set<Long> collected = BackendApp.server.store().set("lushu_collect:" + user.getUid());

        header(page).locationText.performClick();
        BackendApp.waitFor(() -> ShadowToast.showedToast(page.getString(R.string.lushu_toast_collected)));
        assertTrue(collected.contains(route.getLongValue("id")));
        header(page).locationText.performClick();
        BackendApp.waitFor(() -> ShadowToast.showedToast(page.getString(R.string.lushu_toast_uncollected)));
        assertTrue(collected.isEmpty());

        header(page).tagText.performClick();
        android.view.ViewGroup panel = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        GridView items = (GridView) ((android.view.ViewGroup) panel.getChildAt(0)).getChildAt(0);
        items.performItemClick(null, items.getCount() - 1, 0);
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hill road", text.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains(route.getLongValue("id") + "/"));
    }

    /** Delete on another rider's route is refused by the server and keeps it; on the rider's own stored route it
     *  deletes it there and here and closes the page. */
    @Test
    public void deletesOwnRoute() throws Exception {
        User user = AccountAndHistoryJobsTest.signIn("delete@example.org");
        JSONObject other = hillRoute("Lake road", 31, 0);
        JSONObject own = hillRoute("Hill road", 30, user.getUid());
        RouteInfoActivity otherPage = openFromCollection(other);
        header(otherPage).followLayout.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BackendApp.waitFor(() -> ShadowToast.showedToast("not your route"));
        assertFalse(other.getBooleanValue("deleted"));
        assertFalse(otherPage.isFinishing());

        Lushu local = stored(own);
        RouteInfoActivity page = Robolectric.buildActivity(RouteInfoActivity.class,
                new Intent().putExtra("lushu_id", (long) local.getId())).setup().get();
        header(page).followLayout.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BackendApp.waitFor(page::isFinishing);
        assertTrue(ShadowToast.showedToast(page.getString(R.string.toast_delete_successful)));
        assertTrue(own.getBooleanValue("deleted"));
        assertNull(Lushu.getById(local.getId()));
    }

    /** A stored route that was imported from a file opens on its map page (as the local list opens it), which
     *  charts its 31 points and lists its one climb. */
    @Test
    public void mapPageChartsRoute() throws Exception {
        Lushu local = stored(hillRoute("Hill road", 30, 0));
        local.setSourceType(2);
        local.save();
        RouteDetailMapActivity map = Robolectric.buildActivity(RouteDetailMapActivity.class,
                new Intent().putExtra("lushu_id", (long) local.getId())).setup().get();
        assertEquals(31, profile(map).getEntryCount());
        assertEquals("Hill road", ((TextView) map.findViewById(R.id.toolbar_title)).getText().toString());
        View climb = ((RecyclerView) map.findViewById(R.id.route_level_list_view)).getChildAt(0);
        assertEquals("100", ((TextView) climb.findViewById(R.id.item_slope_elevation_gain)).getText().toString());
    }

    /** A comment that replies to another rider starts with that rider's name as a link in its colour. */
    @Test
    public void showsReplyToRiderAsLink() throws Exception {
        AccountAndHistoryJobsTest.signIn("reply@example.org");
        JSONObject route = hillRoute("Reply road", 30, 0);
        BackendApp.server.store().comments.add(Store.obj("kind", "lushu", "target", route.get("id"), "user_id", 0L, "user_name", "Bo",
                "content", "Agreed", "type", 0, "time", System.currentTimeMillis() / 1000,
                "reply_user", java.util.Collections.singletonList(Store.obj("user_id", 7L, "user_name", "Ann"))));
        RouteInfoActivity page = Robolectric.buildActivity(RouteInfoActivity.class,
                new Intent().putExtra("lushu_id", (long) stored(route).getId())).setup().get();
        RecyclerView rows = page.findViewById(R.id.listView);
        BackendApp.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        layout(rows);
        CharSequence shown = ((RouteInfoAdapterItemBinding) android.databinding.DataBindingUtil.getBinding(rows.getChildAt(1))).distanceView.getText();
        assertEquals(page.getString(R.string.topic_post_reply_to, "Ann") + " Agreed", shown.toString());
        assertTrue("a styled text", shown instanceof android.text.Spanned);
        UrlSpan[] link = ((android.text.Spanned) shown).getSpans(0, shown.length(), UrlSpan.class);
        assertEquals(1, link.length);
        assertEquals("Ann", shown.subSequence(((android.text.Spanned) shown).getSpanStart(link[0]), shown.toString().indexOf(" Agreed")).toString());
        android.text.TextPaint paint = new android.text.TextPaint();
        link[0].updateDrawState(paint);
        assertEquals(page.getResources().getColor(R.color.global_blue_color), paint.getColor());
    }

    /** With 20 climbs listed on a downloaded route's page (as the Routes tab's My routes opens it), and with none: a
     *  comment posted meanwhile does not show after a pull too short (a slip), and shows dated today after a pull at
     *  the top; a finger drags the page on until the header's collect is on the window and taps it, and on until the
     *  comments are. */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reachesActionsAndCommentsPastSlopesAndPullsNewOnes() throws Exception {
        User user = AccountAndHistoryJobsTest.signIn("slopes@example.org");
        java.util.Set<Long> collected = BackendApp.server.store().set("lushu_collect:" + user.getUid());
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // a comment on a route the server no longer has fails its three tries; the next comment still goes out
        PostQueueService.enqueue(App.getInstance(), new PostQueue(-1, 32, JSON.toJSONString(Store.obj("content", "Gone"))), null);
        for (int climbs : new int[]{20, 0}) {
            // climbs teeth of 20 m a step, then flat
            JSONObject route = route("Saw road " + climbs, 30 + climbs * 0.01, 0, 2 * climbs + 11, i -> i < 2 * climbs && i % 2 == 1 ? 120d : 100d);
            comment(route, "Steep start " + climbs);
            RouteInfoActivity page = Robolectric.buildActivity(RouteInfoActivity.class,
                    new Intent().putExtra("lushu_id", (long) stored(route).getId())).setup().get();
            RecyclerView slopes = page.findViewById(R.id.route_level_list_view), rows = page.findViewById(R.id.listView);
            PtrFrameLayout refresh = page.findViewById(R.id.refreshView);
            BackendApp.waitFor(() -> slopes.getAdapter() != null && slopes.getAdapter().getItemCount() == climbs
                    && rows.getAdapter().getItemCount() == 2);
            StartApp.run(500);

            comment(route, "Windy top " + climbs);
            ClubMemberNewsJobsTest.drag(refresh, -20); // a slip: a pull too short to refresh
            assertFalse(refresh.isRefreshing());
            assertEquals("comments shown", 1, comments(rows).size());
            RideRouteToolJobsTest.pull(refresh);
            BackendApp.waitFor(() -> {
                StartApp.run(50);
                return comments(rows).size() == 2;
            });
            List<String[]> shown = comments(rows);
            assertEquals(2, shown.size());
            assertEquals("Windy top " + climbs, shown.get(1)[0]);
            assertTrue(shown.get(1)[1], shown.get(1)[1].startsWith(today));

            View collect = ((LushuCommentAdapter) rows.getAdapter()).getHeaderBinding().locationText;
            for (int i = 0; i < 20 && !onWindow(collect); i++) ClubMemberNewsJobsTest.drag(refresh, 400);
            ScreenControlsJobsTest.tap(collect);
            BackendApp.waitFor(() -> collected.contains(route.getLongValue("id")));
            BackendApp.waitFor(() -> shadowOf(page).getResultCode() == android.app.Activity.RESULT_OK); // the page takes the answer in too
            View last = rows.getChildAt(rows.getChildCount() - 1);
            for (int i = 0; i < 20 && !onWindow(last); i++) ClubMemberNewsJobsTest.drag(refresh, 400);
            assertTrue("last comment at y " + last.getTop(), onWindow(last));
        }
    }
}
