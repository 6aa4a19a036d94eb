package im.xingzhe.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.StartApp;
import im.xingzhe.activity.map.OfflineAreaSelectActivity;
import im.xingzhe.activity.map.OfflineListActivity;
import im.xingzhe.activity.map.OfflineMapManageActivity;
import im.xingzhe.activity.more.SosActivity;
import im.xingzhe.activity.sport.SportActivity;
import im.xingzhe.lib.widget.BothSeekBar;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.map.GoogleTileSource;
import im.xingzhe.util.map.MapDefaults;
import im.xingzhe.util.map.offline.OsmOfflineData;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Offline maps, the photo watermark and the SOS help screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class MapCameraSettingsJobsTest {

    /** An area framed on the map zoomed in by its buttons, counted in tiles, is saved with its zoom range and queued for download; the tile set's list shows it.
     *  With no place stored (a fresh install) the map opens at the default place; dragged away, its location button brings it back.
     *  Once a place is stored, the screen opens there. */
    @Test
    public void picksOfflineAreaThatTheListShows() throws Exception {
        Activity manage = Robolectric.buildActivity(OfflineMapManageActivity.class, new Intent()).setup().get();
        Preference tiles = ((PreferenceFragment) manage.getFragmentManager().findFragmentById(R.id.viewsContainer))
                .findPreference("setting_offline_map_g_n");
        tiles.getOnPreferenceClickListener().onPreferenceClick(tiles);
        Intent listIntent = shadowOf(manage).getNextStartedActivity();
        OfflineListActivity list = Robolectric.buildActivity(OfflineListActivity.class, listIntent).setup().get();
        list.findViewById(R.id.confirmBtn).performClick();

        Activity select = Robolectric.buildActivity(OfflineAreaSelectActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With no place stored, the map opens at the default place
        final MapView map = ClubEventJobsTest.find(select.getWindow().getDecorView(), MapView.class);
        IGeoPoint opened = map.getMapCenter();
        assertNear(DEFAULT_PLACE, opened);
        // A finger drags it away, and the location button brings it back: it glides there over a second, a frame drawn at the end
        Rect at = ScreenControlsJobsTest.shownAt(select.findViewById(R.id.map_container));
        long t = SystemClock.uptimeMillis();
        int[] drag = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < drag.length; i++) {
            select.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, drag[i], at.centerX() + Math.min(i, 3) * 40, at.centerY(), 0));
        }
        assertTrue("centre " + map.getMapCenter(), Math.abs(map.getMapCenter().getLongitude() - opened.getLongitude()) > 0.002);
        ScreenControlsJobsTest.tap(select.findViewById(R.id.locationBtn));
        StartApp.run(1200);
        View window = select.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(opened.getLongitude(), map.getMapCenter().getLongitude(), 1e-4);
        assertEquals(opened.getLatitude(), map.getMapCenter().getLatitude(), 1e-4);
        // Zoomed in twice and out once by its buttons, a step each
        for (final int button : new int[]{R.id.zoomIn, R.id.zoomIn, R.id.zoomOut}) {
            final int zoom = map.getZoomLevel(false);
            select.findViewById(button).performClick();
            ClubEventJobsTest.await(() -> !map.isAnimating() && map.getZoomLevel(false) == zoom + (button == R.id.zoomIn ? 1 : -1));
        }
        // The frame over the map, in world pixels at the map's zoom (its corners from the map's centre)
        View frame = select.findViewById(R.id.map_offline_select_area);
        int[] m = new int[2], f = new int[2];
        map.getLocationInWindow(m);
        frame.getLocationInWindow(f);
        assertTrue("frame " + frame.getHeight() + " high at " + f[1] + ", map " + map.getHeight() + " at " + m[1],
                frame.getHeight() > map.getHeight() / 2 && f[1] > m[1] && f[1] + frame.getHeight() < m[1] + map.getHeight());
        double size = 256 << map.getZoomLevel(), lat = Math.toRadians(map.getMapCenter().getLatitude());
        double left = (map.getMapCenter().getLongitude() + 180) / 360 * size + f[0] - m[0] - map.getWidth() / 2.0;
        double top = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * size + f[1] - m[1] - map.getHeight() / 2.0;
        int count = 0; // its tiles at zoom 8 to 17, the range the dialog opens with
        for (int zoom = 8; zoom <= 17; zoom++) {
            double k = Math.pow(2, zoom - map.getZoomLevel()) / 256;
            count += ((int) ((left + frame.getWidth()) * k) - (int) (left * k) + 1) * ((int) ((top + frame.getHeight()) * k) - (int) (top * k) + 1);
        }
        shadowOf(select).clickMenuItem(R.id.map_offline_select_done);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(select.getString(R.string.map_offline_tiles_count, count, GoogleTileSource.getDownloadSizeText(count)),
                ((TextView) dialog.findViewById(R.id.map_offline_download_tiles)).getText().toString());
        ((EditText) dialog.findViewById(R.id.map_offline_download_name)).setText("Home hills");
        BothSeekBar levels = (BothSeekBar) dialog.findViewById(R.id.map_offline_level_set);
        levels.setStart(5);
        levels.setEnd(6);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        OsmOfflineData queued = shadowOf(select).getNextStartedService().getParcelableExtra("osm_offline_map_data");
        assertEquals("Home hills", queued.getDataName());
        assertEquals(10, queued.getZoomMin());
        assertEquals(11, queued.getZoomMax());

        ListView shown = Robolectric.buildActivity(OfflineListActivity.class, listIntent).setup().get().findViewById(R.id.listView);
        assertEquals(1, shown.getAdapter().getCount());
        assertTrue(String.valueOf(shown.getAdapter().getItem(0)).startsWith("Home hills"));

        // Once a place is stored (as the location client stores a fix), the screen opens there
        AppSettings.getInstance().setCurLocationInfo(30.0, 120.0, "Hangzhou");
        list.findViewById(R.id.confirmBtn).performClick();
        Activity again = Robolectric.buildActivity(OfflineAreaSelectActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNear(new double[]{30.0, 120.0}, ClubEventJobsTest.find(again.getWindow().getDecorView(), MapView.class).getMapCenter());
    }

    /** The sport screen's OSM map (the map type the chooser stores) opens at the default place on a fresh install, and at the
     *  stored place once there is one. */
    @Test
    public void sportOsmMapOpensAtDefaultOrStoredPlace() {
        AppSettings.getInstance().putValue(MapDefaults.KEY_MAP_CHOOSE_TYPE, 2);
        for (double[] place : new double[][]{DEFAULT_PLACE, {30.0, 120.0}}) {
            if (place != DEFAULT_PLACE) {
                AppSettings.getInstance().setCurLocationInfo(place[0], place[1], "Hangzhou");
            }
            // As the main tab's sport button starts it.
            SportActivity sport = Robolectric.buildActivity(SportActivity.class, new Intent(App.getInstance(), SportActivity.class)).setup().get();
            sport.onEnterAnimationComplete();
            shadowOf(Looper.getMainLooper()).idle();
            assertNear(place, ClubEventJobsTest.find(sport.getWindow().getDecorView(), MapView.class).getMapCenter());
        }
    }

    /** Beijing, where maps open when no place is stored. */
    private static final double[] DEFAULT_PLACE = {39.90, 116.40};

    /** Within about a kilometre (the maps show China's shifted coordinates). */
    private static void assertNear(double[] place, IGeoPoint centre) {
        assertTrue("centre " + centre, Math.abs(centre.getLatitude() - place[0]) < 0.01 && Math.abs(centre.getLongitude() - place[1]) < 0.01);
    }

    /** A photo from the camera screen is shown, saved with its watermark and handed on to sharing. */
    @Test
    public void watermarksPhotoAndSharesIt() throws Exception {
        File photo = new File(App.getInstance().getCacheDir(), "ride.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(App.getInstance(), WatermarkActivity.class).putExtra("image_url", Uri.fromFile(photo))
                .putExtra("address", "Lake road").putExtra("workout_id", 0L);
        Activity watermark = Robolectric.buildActivity(WatermarkActivity.class, intent).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) watermark.findViewById(R.id.watermarkImage)).getDrawable()).getBitmap();
        assertEquals(64, shown.getWidth());

        watermark.findViewById(R.id.confirmBtn).performClick();
        Intent share = shadowOf(watermark).getNextStartedActivity();
        assertEquals(WatermarkShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(new File(((Uri) share.getParcelableExtra("image_uri")).getPath()).length() > 0);
        assertEquals(Activity.RESULT_OK, shadowOf(watermark).getResultCode());
    }

    /** A photo viewed in the album takes a second finger that lands 6 px from the first and then spreads the two 300 px apart, and moves with a one-finger drag. */
    @Test
    public void photoAlbumTakesTwoFingersLandingClose() throws Exception {
        App.getInstance().initImageLoader(App.getInstance());
        File photo = new File(App.getInstance().getCacheDir(), "ride.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Activity album = Robolectric.buildActivity(PhotoAlbumActivity.class,
                new Intent().putExtra("photo_url", Uri.fromFile(photo).toString())).setup().get();
        View image = album.findViewById(R.id.photoView);
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        image.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | second, 106));
        image.dispatchTouchEvent(twoFingers(t + 50, MotionEvent.ACTION_MOVE, 400));
        image.dispatchTouchEvent(twoFingers(t + 100, MotionEvent.ACTION_POINTER_UP | second, 400));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 100, 0));
        assertTrue(!album.isFinishing());
        // Once the photo shows, a one-finger drag of 30 px moves it by 30 px.
        BackendApp.await(() -> ((ImageView) image).getDrawable() != null);
        float[] before = new float[9], after = new float[9];
        ((ImageView) image).getImageMatrix().getValues(before);
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_DOWN, 100, 100, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_MOVE, 130, 100, 0));
        ((ImageView) image).getImageMatrix().getValues(after);
        assertEquals(30f, after[Matrix.MTRANS_X] - before[Matrix.MTRANS_X], 0.01f);
    }

    /** Fingers at (100, 100) and (x, 100). */
    private static MotionEvent twoFingers(long t, int action, float x) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i].x = i == 0 ? 100 : x;
            at[i].y = 100;
        }
        return MotionEvent.obtain(t, t, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The SOS screen fills in a map link to the current place and sends it by text message. */
    @Test
    public void sosSendsCurrentPlaceByText() {
        AppSettings.getInstance().setCurLocationInfo(30.0, 120.0, "Hangzhou");
        Activity sos = Robolectric.buildActivity(SosActivity.class, new Intent()).setup().get();
        String text = ((EditText) sos.findViewById(R.id.sosContent)).getText().toString();
        assertTrue(text, text.contains("maps?q="));
        sos.findViewById(R.id.sendSOSBySms).performClick();
        Intent sms = shadowOf(sos).getNextStartedActivity();
        assertEquals("sms:", sms.getDataString());
        assertEquals(text, sms.getStringExtra("sms_body"));
    }
}
