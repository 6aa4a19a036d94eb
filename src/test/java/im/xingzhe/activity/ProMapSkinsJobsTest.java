package im.xingzhe.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.StartApp;
import im.xingzhe.activity.workout.WorkoutDetailActivity;
import im.xingzhe.model.database.ProPerms;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.User;
import im.xingzhe.model.database.Workout;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.mvp.repository.ProPermsRepository;
import im.xingzhe.util.CoordinateTransform;

import com.baidu.mapapi.model.LatLng;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import static im.xingzhe.activity.AccountAndHistoryJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pro map skins that the operators published: the ride map's skin chooser and the share panel list them for a pro rider. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class ProMapSkinsJobsTest {

    /** A pro rider's ride shows whole in the window of its detail's map; he picks the paper skin there, whose map opens at that
     *  zoom around the ride, shows it whole in the window and draws its tiles; Baidu standard
     *  then opens where the skin's map stood; back on paper, in the share panel he picks the dark one. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void proRiderPicksPublishedSkins() throws Exception {
        Activity detail = rideOf("skins@example.org", true);
        // The header's Baidu map fills the map's window and is zoomed out from 17 to show the whole ride in that window.
        com.baidu.mapapi.map.MapView baidu = ClubEventJobsTest.find(detail.getWindow().getDecorView(), com.baidu.mapapi.map.MapView.class);
        Rect window = ScreenControlsJobsTest.shownAt(detail.findViewById(R.id.map_content));
        assertTrue("map " + baidu.getWidth() + "x" + baidu.getHeight(), baidu.getHeight() >= window.height() && baidu.getWidth() > 0);
        float zoom = baidu.getMap().getMapStatus().zoom;
        assertTrue("zoom " + zoom, zoom < 16);
        for (LatLng end : ENDS) {
            shows(window, baidu, baidu.getMap().getProjection().toScreenLocation(CoordinateTransform.toGpsCoordinate(end)));
        }
        RecyclerView chooser = chooser(detail);
        assertEquals(Arrays.asList("Dark", "Paper"), labels(chooser));
        shown(chooser, 1).findViewById(R.id.ll_choose_map).performClick();
        MapView osm = opened(detail, MapView.class); // the skin's map opens at the header map's zoom, then stays around the ride
        assertEquals((int) zoom, osm.getZoomLevel());
        until(() -> "http://skins.example/paper/12/3456/1234.png".equals(tileUrl(detail)));
        until(() -> Math.abs(osm.getMapCenter().getLatitude() - 30.055) < 0.01); // the ride drawn in the middle
        assertTrue("zoom " + osm.getZoomLevel(), osm.getZoomLevel() >= (int) zoom - 1);
        for (LatLng end : ENDS) {
            shows(window, osm, osm.getProjection().toPixels(new org.osmdroid.util.GeoPoint(end.latitude, end.longitude), null));
        }
        // Back to Baidu standard: its map opens where the skin's map (WGS-84) stood.
        org.osmdroid.api.IGeoPoint stood = osm.getProjection().fromPixels(osm.getWidth() / 2, osm.getHeight() / 2);
        chooser(detail);
        shown(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv_map), 3)
                .findViewById(R.id.ll_choose_map).performClick();
        LatLng at = CoordinateTransform.bd09ToWgs84(opened(detail, com.baidu.mapapi.map.MapView.class).getMap().getMapStatus().target);
        double off = im.xingzhe.activity.sport.RideMapNavJobsTest.metres(at, new LatLng(stood.getLatitude(), stood.getLongitude()));
        assertTrue("Baidu opens " + off + " m from the skin's map", off < 5);
        shown(chooser(detail), 1).findViewById(R.id.ll_choose_map).performClick(); // the paper skin again, for the share panel
        until(() -> "http://skins.example/paper/12/3456/1234.png".equals(tileUrl(detail)));

        shadowOf(detail).clickMenuItem(R.id.workout_share);
        RecyclerView panel = ShadowDialog.getLatestDialog().findViewById(R.id.rv_map_style);
        assertEquals(Arrays.asList("谷歌标准", "谷歌卫星", "谷歌地形", "百度标准", "百度卫星", "Dark", "Paper"), labels(panel));
        tap(panel, 5);
        until(() -> "http://skins.example/dark/12/3456/1234.png".equals(tileUrl(detail)));
        Bitmap image = BitmapFactory.decodeFile(ScreenControlsJobsTest.saveImage().getPath());
        int dark = 0, n = 0; // the picture is drawn on the dark template: most of it dark
        for (int y = 0; y < image.getHeight(); y += 16) {
            for (int x = 0; x < image.getWidth(); x += 16, n++) {
                int c = image.getPixel(x, y);
                if (Color.red(c) + Color.green(c) + Color.blue(c) < 3 * 100) dark++;
            }
        }
        assertTrue(dark + " of " + n + " dark", dark > n / 2);
    }

    /** A rider who is not pro sees the skins too, and a pick offers the pro membership and leaves the map as it was. */
    @Test
    public void riderWhoIsNotProIsOfferedPro() throws Exception {
        Activity detail = rideOf("free@example.org", false);
        RecyclerView chooser = chooser(detail);
        assertEquals(Arrays.asList("Dark", "Paper"), labels(chooser));
        tap(chooser, 0);
        android.app.AlertDialog prompt = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(detail.getString(R.string.dialog_btn_pro), prompt.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        assertNull(tileUrl(detail));
    }

    /** The ride's two ends. */
    private static final LatLng[] ENDS = {new LatLng(30, 120), new LatLng(30.11, 120.011)};

    /** A point of the map view lies on the screen inside the header's window (its edges included). */
    private static void shows(Rect window, View map, Point p) {
        int[] at = new int[2];
        map.getLocationOnScreen(at);
        p.offset(at[0], at[1]);
        assertTrue(p + " in " + window, p.x >= window.left && p.x <= window.right && p.y >= window.top && p.y <= window.bottom);
    }

    /** Two published skins; the rider's local ride opened on its detail screen. */
    private static Activity rideOf(String email, boolean pro) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BackendApp.server.publishMapSkin(1002, "Dark", "http://skins.example/dark/{z}/{x}/{y}.png", "#ffffff");
        BackendApp.server.publishMapSkin(1003, "Paper", "http://skins.example/paper/{z}/{x}/{y}.png", "#c8ff4000");
        User user = AccountAndHistoryJobsTest.signIn(email);
        until(() -> ProPerms.getProPerms() != null);
        BackendApp.server.setPro(user.getUid(), pro);
        new ProPermsRepository().loadProPerms().toBlocking().first();
        Workout w = AccountAndHistoryJobsTest.storedWorkout("Skins", 5000, 12);
        for (Trackpoint p : Trackpoint.find(Trackpoint.class, "workout_id = ?", String.valueOf(w.getId()))) {
            p.setSpeed(8); // moving
            p.save();
        }
        Activity detail = Robolectric.buildActivity(WorkoutDetailActivity.class,
                new Intent().putExtra("workout", (Parcelable) w).putExtra("list_pos", -1)).setup().visible().get();
        StartApp.run(1000);
        return detail;
    }

    /** The map's skin button opens the chooser: its pro row. */
    private static RecyclerView chooser(Activity detail) throws Exception {
        detail.findViewById(R.id.mapChangeBtn).performClick();
        StartApp.run(500);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv_map_pro);
    }

    /** Runs the main thread a task at a time until a map of the kind is made: the map as it first shows, before the ride is drawn on it. */
    private static <V extends View> V opened(Activity detail, Class<V> kind) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        V map = null;
        for (int i = 0; i < 10000 && map == null; i++) {
            if (main.isIdle()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            } else {
                main.runOneTask();
            }
            map = ClubEventJobsTest.find(detail.getWindow().getDecorView(), kind);
        }
        assertNotNull(map);
        return map;
    }

    private static List<String> labels(RecyclerView row) throws Exception {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < row.getAdapter().getItemCount(); i++) {
            labels.add(((TextView) shown(row, i).findViewById(R.id.tv_tile_label)).getText().toString());
        }
        return labels;
    }

    private static void tap(RecyclerView row, int position) throws Exception {
        shown(row, position).findViewById(R.id.ll_choose_map).performClick();
        StartApp.run(500);
    }

    private static View shown(RecyclerView row, int position) throws Exception {
        row.scrollToPosition(position);
        until(() -> row.findViewHolderForAdapterPosition(position) != null);
        return row.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The tile a skin's map loads for zoom 12, x 3456, y 1234, or null on a map of no skin. */
    private static String tileUrl(Activity detail) {
        MapView map = ClubEventJobsTest.find(detail.getWindow().getDecorView(), MapView.class);
        if (map == null || !(map.getTileProvider().getTileSource() instanceof OnlineTileSourceBase)) return null;
        return ((OnlineTileSourceBase) map.getTileProvider().getTileSource()).getTileURLString(new MapTile(12, 3456, 1234));
    }
}
