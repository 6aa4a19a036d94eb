/*
 * Robolectric tests run under BackendApp, each driving a presenter, screen or service and then
 * checking what it shows or stores. The watch-face tests save faces through WatchFacePresenter and
 * clear the static WatchFacesCache before reloading, so later reads come from storage and from
 * BackendApp.server's store rather than from memory. The settings test reads the speed limit back
 * from RemoteSharedPrefs. The photo test compares bitmaps that the watermark helper takes from
 * WatermarkActivity. The offline test fills the tile cache first, so the download service finds
 * every tile of the area already present.
 */
package im.xingzhe.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceFragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.StartApp;
import im.xingzhe.activity.map.OfflineListActivity;
import im.xingzhe.activity.sport.SportActivity;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.User;
import im.xingzhe.model.database.Workout;
import im.xingzhe.model.sport.ISportItem;
import im.xingzhe.model.sport.WatchFacesCache;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.mvp.repository.WatchFacePresenter;
import im.xingzhe.mvp.view.sportdata.SportDisplay;
import im.xingzhe.mvp.view.sportdata.SportDisplayState;
import im.xingzhe.setting.SettingActivity;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.util.map.GoogleTileSource;
import im.xingzhe.util.map.offline.OfflineMapDownloadService;
import im.xingzhe.util.map.offline.OfflineMapManager;
import im.xingzhe.util.map.offline.OsmOfflineData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.modules.SqlTileWriter;
import org.osmdroid.util.BoundingBoxE6;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Dashboard faces, voice limits, the ride photo watermark and offline map downloads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class RideFacesPhotoOfflineJobsTest {

    /** A cycling face with its first two data fields swapped is stored for the rider and comes back so after a restart. */
    @Test
    public void editedFaceIsStoredAndShownAgain() throws Exception {
        // The rider's uid keys the presenter's load and save as well as the server's panelSettings
        // map checked below.
        User rider = BackendApp.signUp("facer");
        WatchFacePresenter faces = new WatchFacePresenter(WatchFacesCache.getSportContext());
        List<SportDisplay> cycling = faces.loadShopItems(rider.getUid(), Workout.TYPE_CYCLING, false).toBlocking().first();
        ISportItem[] items = cycling.get(0).getItems();
        // The types are read before the swap; because the clone is a new array holding the same
        // items, swapping its slots leaves items[0] and items[1] unchanged.
        int first = items[0].getType(), second = items[1].getType();
        ISportItem[] edited = items.clone();
        edited[0] = items[1];
        edited[1] = items[0];
        cycling.get(0).setItems(edited);
        assertTrue(faces.saveShopItems(rider.getUid(), Workout.TYPE_CYCLING, cycling).toBlocking().first());

        // Without this the next load could return the list just saved from memory instead of what
        // was stored.
        WatchFacesCache.clearWatchFaces();
        SportDisplay shown = faces.loadShopItems(rider.getUid(), Workout.TYPE_CYCLING, false).toBlocking().first().get(0);
        assertEquals(second, shown.getItems()[0].getType());
        assertEquals(first, shown.getItems()[1].getType());
        String uploaded = BackendApp.server.store().panelSettings.get((long) rider.getUid());
        // The map is keyed by long, hence the cast; the check is a prefix, so with types 5 and 7
        // swapped it looks for "sport_types":[7,5 and allows more types after.
        assertTrue(uploaded, uploaded.contains("\"sport_types\":[" + second + "," + first));
    }

    /** The sport screen's faces, edited and saved, show the same fields when the screen opens again. */
    @Test
    public void savedFacesShowTheSameFieldsWhenReopened() throws Exception {
        User rider = BackendApp.signUp("rider");
        WatchFacesCache.clearWatchFaces(); // an earlier test's faces stay in the cache
        WatchFacePresenter faces = new WatchFacePresenter(WatchFacesCache.getSportContext());
        List<SportDisplay> cycling = faces.loadShopItems(rider.getUid(), Workout.TYPE_CYCLING, false).toBlocking().first();
        while (cycling.size() < 3) cycling.add((SportDisplay) ((SportDisplayState) cycling.get(0)).clone()); // three faces stored
        assertTrue(faces.saveShopItems(rider.getUid(), Workout.TYPE_CYCLING, cycling).toBlocking().first());
        WatchFacesCache.clearWatchFaces();
        // The same intent opens the screen both times, so the two openings differ only in what was
        // stored between them.
        Intent open = new Intent(App.getInstance(), SportActivity.class);
        ActivityController<SportActivity> sport = Robolectric.buildActivity(SportActivity.class, open).setup();
        StartApp.run(1500);
        ViewPager pager = sport.get().findViewById(R.id.dashboard_view_pager);
        assertEquals(3, pager.getAdapter().getCount()); // a page for each stored face
        List<String> shown = new ArrayList<>();
        // The texts are gathered in page order; the final equality compares this list with the one
        // from the reopened screen, order included.
        StartApp.collect(sport.get().findViewById(R.id.dashboard_view_pager), shown);
        assertTrue(shown.toString(), shown.contains("Speed(km/h)"));
        // The same button enters edit mode and, pressed again, saves, so the save runs without any
        // field being changed.
        sport.get().findViewById(R.id.dashboard_edit_btn).performClick(); // Edit
        StartApp.run(500);
        sport.get().findViewById(R.id.dashboard_edit_btn).performClick(); // Save
        StartApp.run(1500);
        // The first screen is torn down before the second one is built.
        sport.pause().stop().destroy();

        WatchFacesCache.clearWatchFaces(); // the faces as stored
        sport = Robolectric.buildActivity(SportActivity.class, open).setup();
        StartApp.run(1500);
        List<String> reopened = new ArrayList<>();
        StartApp.collect(sport.get().findViewById(R.id.dashboard_view_pager), reopened);
        int pages = ((ViewPager) sport.get().findViewById(R.id.dashboard_view_pager)).getAdapter().getCount();
        sport.pause().stop().destroy();
        assertEquals(shown, reopened);
        assertEquals(3, pages); // saving kept all three
    }

    /** The speed limit field opens on the limit in force; confirming it keeps a number the ride reads. */
    @Test
    public void speedLimitFieldStartsOnTheLimitInForce() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class, new Intent()).setup().get();
        // The voice settings live in a PreferenceFragment inside setting_tts_container, and its
        // rows are in the framework's list view.
        PreferenceFragment voice = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.setting_tts_container);
        ListView rows = voice.getView().findViewById(android.R.id.list);
        ListAdapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by preference identity because the row's position in the list is
            // not fixed.
            if (adapter.getItem(i) == voice.findPreference("key_speed_warning_value")) {
                rows.performItemClick(null, i, i);
            }
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The edit box must open on 60 before anything is confirmed.
        assertEquals("60", ((EditText) dialog.findViewById(android.R.id.edit)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming stores the value, which is then read back as the integer 60.
        assertEquals(60, RemoteSharedPrefs.getInstance().getSpeedWarningValue());
    }

    /** A photo taken during a ride carries the ride's data strip; the same photo without a ride does not. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ridePhotoShowsTheRidesData() throws Exception {
        File photo = new File(App.getInstance().getCacheDir(), "ride.jpg");
        // A real JPEG file is written so the watermark screen loads it through a file Uri, as it
        // would a camera photo.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap plain = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            plain.eraseColor(Color.GRAY);
            plain.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Workout ride = new Workout();
        ride.setTitle("Lake ride");
        ride.setDistance(23450);
        ride.setElevationGain(312);
        // Saving gives the ride the id passed as workout_id; the second call below passes 0, a
        // ride-less photo.
        ride.save();
        Bitmap withRide = watermark(photo, ride.getId());
        Bitmap withoutRide = watermark(photo, 0);
        // The watermark keeps the source's 400-pixel width.
        assertEquals(400, withRide.getWidth());
        assertFalse(withRide.sameAs(withoutRide));

        // A ride of one track point still gets its blue end mark in the track box (top left).
        Workout shortRide = new Workout();
        shortRide.setDistance(10);
        shortRide.save();
        Trackpoint point = new Trackpoint();
        point.setWorkoutId(shortRide.getId());
        point.setLatitude(30.25);
        point.setLongitude(120.15);
        // Only one track point is stored for this ride.
        point.save();
        Bitmap withPoint = watermark(photo, shortRide.getId());
        boolean blue = false;
        // The scan stops at the first pixel with blue above 200 and red below 100, within the
        // top-left 200 by 150 region; green is not checked.
        for (int x = 0; x < 200 && !blue; x++) {
            for (int y = 0; y < 150 && !blue; y++) {
                int c = withPoint.getPixel(x, y);
                blue = Color.blue(c) > 200 && Color.red(c) < 100;
            }
        }
        assertTrue("end mark of a one-point ride", blue);
    }

    private static Bitmap watermark(File photo, long workoutId) {
        // The photo, an address and the ride id go in as extras.
        Intent intent = new Intent(App.getInstance(), WatermarkActivity.class).putExtra("image_url", Uri.fromFile(photo))
                .putExtra("address", "Lake road").putExtra("workout_id", workoutId);
        Activity watermark = Robolectric.buildActivity(WatermarkActivity.class, intent).setup().get();
        // The cast requires the image view's drawable to be a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) watermark.findViewById(R.id.watermarkImage)).getDrawable()).getBitmap();
    }

    /** A finished download of an area (its tiles already cached) lists its tile count as loaded. */
    @Test
    public void finishedDownloadShowsItsTileCount() throws Exception {
        // BoundingBoxE6 takes north, east, south, west, so this spans 30.2–30.3 N and 120.1–120.3
        // E.
        BoundingBoxE6 area = new BoundingBoxE6(30.3, 120.3, 30.2, 120.1);
        OsmOfflineData data = new OsmOfflineData(area, 1, 10, 11, "Home hills");
        data.save();
        GoogleTileSource source = new GoogleTileSource("MAP_GOOGLE_1", 0);
        SqlTileWriter cache = new SqlTileWriter();
        for (int zoom = 10; zoom <= 11; zoom++) {
            // Each x range is a column span over the area's longitudes: at zoom 10,
            // (120.1+180)/360·1024 ≈ 853.6 and (120.3+180)/360·1024 ≈ 854.2, giving columns
            // 853–854; at zoom 11 the columns are 1707–1708.
            for (int x = (int) ((120.1 + 180) / 360 * (1 << zoom)); x <= (int) ((120.3 + 180) / 360 * (1 << zoom)); x++) {
                // Every row of those columns is written whatever its latitude, so 2·1024 + 2·2048
                // = 6144 tiles are cached, a superset of the area.
                for (int y = 0; y < 1 << zoom; y++) {
                    cache.saveFile(source, new MapTile(zoom, x, y), new ByteArrayInputStream(new byte[]{1}));
                }
            }
        }
        // The writer is released before the manager and the download service read the same cache.
        cache.onDetach();
        // The expected count comes from the manager's own tile count for the area at zooms 10 to
        // 11.
        int total = OfflineMapManager.getInstance().getTileCount(area, 10, 11);

        Robolectric.buildService(OfflineMapDownloadService.class, new Intent(App.getInstance(), OfflineMapDownloadService.class)
                .putExtra(OfflineMapDownloadService.EXTRA_DATA, data)).create().startCommand(0, 1);
        // The list is opened only after the manager reports idle, once the download has finished.
        BackendApp.waitFor(() -> OfflineMapManager.getInstance().isIdle());

        ListView list = Robolectric.buildActivity(OfflineListActivity.class, new Intent().putExtra("map_tile_type", 1))
                .setup().get().findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        String row = String.valueOf(list.getAdapter().getItem(0));
        // The row's text must end with the count loaded over the total, both equal to total, for
        // example "N / N".
        assertTrue(row, row.endsWith(total + " / " + total));
    }
}
