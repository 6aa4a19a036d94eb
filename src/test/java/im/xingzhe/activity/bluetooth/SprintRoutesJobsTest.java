/*
 * Drives the Sprint routes screens under Robolectric. Routes saved in the local database stand for
 * what the rider owns, and .ro files in the StandInSprint's folder stand for what the device
 * holds. The tests click through SprintActivity, SprintNavActivity and SprintNavSyncActivity, then
 * check row counts, the files written to or removed from the folder, the progress texts and the
 * toasts. Each test starts a ticking clock before any screen opens. Its finally block calls
 * closeScreens, which tears down whichever controllers the fields still hold. Background work is
 * awaited with until, which polls a condition before asserting it.
 */
package im.xingzhe.activity.bluetooth;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.RideRouteToolJobsTest;
import im.xingzhe.activity.RoutePageJobsTest;
import im.xingzhe.activity.ShopDeviceJobsTest;
import im.xingzhe.databinding.SprintNavBinding;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.lib.devices.StandInBle;
import im.xingzhe.lib.devices.sprint.StandInSprint;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.mvp.view.activity.RouteInfoActivity;
import im.xingzhe.nav.NavEngine;
import im.xingzhe.nav.NavServiceConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Routes on a Sprint: the Sprint home's Routes item lists the device's routes, sends picked ones to it and deletes one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class SprintRoutesJobsTest {

    /** The rider's uploaded route #serverId: a short track of points going north. */
    private static void saveRoute(long serverId) {
        // The route is saved before its points are built, so lushu.getId() below returns the id
        // the points are stored under. The title and file name both come from serverId, which is
        // how the lists and the device folder refer to it.
        Lushu lushu = new Lushu();
        lushu.setTitle("Route " + serverId);
        lushu.setUuid("route-" + serverId);
        lushu.setFileName("route-" + serverId + ".gpx");
        lushu.setServerId(serverId);
        lushu.setServerType(1);
        lushu.setDistance(900);
        lushu.setCreateTime(System.currentTimeMillis());
        lushu.save();
        List<LushuPoint> points = new ArrayList<>();
        // Ten points step 0.001 north each and alternate between two longitudes, so the track
        // zigzags slightly. For example, point 3 is at 30.003, 120.0005 with altitude 13.
        for (int i = 0; i < 10; i++) {
            LushuPoint point = new LushuPoint();
            point.setLushuId(lushu.getId());
            point.setLatitude(30 + i * 0.001);
            point.setLongitude(120 + (i % 2) * 0.0005);
            point.setAltitude(10 + i);
            points.add(point);
        }
        // All points are stored in one batch after the loop.
        LushuPoint.savePoints(points);
    }

    /**
     * This allows at most six waits, each skipped once the condition holds, then asserts the
     * condition. A timeout therefore fails the test here instead of letting it continue. The
     * condition is called repeatedly, so it must have no side effects.
     */
    private static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 6 && !done.call(); i++) {
            BackendApp.await(done);
        }
        assertTrue(done.call());
    }

    /** The row at the position, laid out. */
    private static View row(RecyclerView list, int position) {
        // Only the rows bound by this explicit measure and layout at 480 by 800 have view holders.
        // The result is dereferenced without a null check, so a position that is not bound here
        // throws.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The screens are held in fields so closeScreens can destroy whatever is still open, even when
     * an assertion fails partway.
     */
    private Thread clock;
    private ActivityController<SprintActivity> home;
    private ActivityController<SprintNavActivity> routes;
    private ActivityController<SprintNavSyncActivity> send;

    /** The connected Sprint's home, and its Routes item's screen. */
    private void openRoutes(StandInSprint sprint) throws Exception {
        // Robolectric records started activities without launching them. The routes screen is
        // therefore built from the intent the home recorded when its Routes item was clicked.
        sprint.connect(9, "Sprint");
        home = sprint.open(SprintActivity.class);
        shadowOf(home.get()).clickMenuItem(R.id.device_sprint_routes);
        routes = Robolectric.buildActivity(SprintNavActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
    }

    /** Stops the clock, closes the screens still open and releases the devices. */
    private void closeScreens() {
        // Screens are destroyed in the reverse order of opening: sync, routes list, then home. The
        // devices are released only after that.
        clock.interrupt();
        if (send != null) send.pause().stop().destroy();
        if (routes != null) routes.pause().stop().destroy();
        if (home != null) home.pause().stop().destroy();
        DeviceConfig.releaseDevices();
    }

    @Test
    public void routesAreListedSentAndDeletedOnTheDevice() throws Exception {
        String address = "C0:11:22:33:44:79";
        Application app = StandInBle.startDeviceManager();
        App.getInstance().initImageLoader(app); // as the launch screen does
        // The folder serves as the device's storage. Sent routes appear in it as files named
        // "<serverId>.ro".
        StandInSprint sprint = new StandInSprint(address, new File(app.getCacheDir(), "standin-sprint-routes"));
        // Eleven routes are saved, with ids 101 to 111.
        for (long id = 101; id <= 111; id++) {
            saveRoute(id);
        }
        for (String held : new String[]{"101.ro", "102.ro"}) { // sent before
            try (FileOutputStream out = new FileOutputStream(new File(sprint.folder, held))) {
                out.write(new byte[300]);
            }
        }
        clock = BackendApp.tickingClock();
        try {
            openRoutes(sprint);
            RecyclerView onDevice = (RecyclerView) routes.get().findViewById(R.id.sprint_nav_list);
            // Only the two files placed above are on the device, so the list must settle at two
            // rows.
            until(() -> onDevice.getAdapter().getItemCount() == 2);
            // Laying out position 1 binds both rows before findText searches them.
            row(onDevice, 1);
            assertTrue(SprintPageJobsTest.findText(onDevice, "Route 101") != null && SprintPageJobsTest.findText(onDevice, "Route 102") != null);

            // the rider's routes that the device lacks, newest first
            shadowOf(routes.get()).clickMenuItem(R.id.device_sprint_nav_add);
            // This intent is kept because receiveResult later needs the same request intent.
            Intent adding = shadowOf(routes.get()).getNextStartedActivity();
            send = Robolectric.buildActivity(SprintNavSyncActivity.class, adding).setup();
            RecyclerView pick = (RecyclerView) send.get().findViewById(R.id.rv_list);
            // Nine rows are expected: eleven saved routes minus the two the device already holds.
            until(() -> pick.getAdapter() != null && pick.getAdapter().getItemCount() == 9);
            // Since the list is newest first, rows 0 and 1 are routes 111 and 110, which are the
            // files awaited after sending.
            row(pick, 0).findViewById(R.id.rl_top_container).performClick();
            row(pick, 1).findViewById(R.id.rl_top_container).performClick();
            // the ninth is picked too, then unpicked
            View ninth = row(pick, 8);
            ninth.findViewById(R.id.rl_top_container).performClick();
            assertTrue(((CheckBox) ninth.findViewById(R.id.cb_selector)).isChecked());
            ((CheckBox) ninth.findViewById(R.id.cb_selector)).setChecked(false);

            // The progress text is reached through the private progressBinding field. It is the
            // second child of the binding root's first child, so a layout change breaks this cast
            // chain.
            Field progressField = SprintNavSyncActivity.class.getDeclaredField("progressBinding");
            progressField.setAccessible(true);
            TextView progress = (TextView) ((ViewGroup) ((ViewGroup) ((SprintNavBinding) progressField.get(send.get())).getRoot()).getChildAt(0)).getChildAt(1);
            // Each distinct text is kept once, in the order it first appears. Repeated redraws of
            // the same text therefore cannot push the last two entries out of place.
            List<String> shown = new ArrayList<>();
            progress.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    if (!shown.contains(s.toString())) shown.add(s.toString());
                }
            });
            TextView title = SprintPageJobsTest.findText(send.get().findViewById(android.R.id.content), app.getString(R.string.device_sprint_nav_send));
            // The send title is clicked only once it is enabled.
            until(title::isEnabled);
            title.performClick();
            until(() -> new File(sprint.folder, "111.ro").exists() && new File(sprint.folder, "110.ro").exists()
                    && app.getString(R.string.str_sync_success).equals(ShadowToast.getTextOfLatestToast()));
            // The last two texts must read 1 of 2 and then 2 of 2. This means the unticked route
            // was not counted.
            assertEquals(app.getString(R.string.device_sprint_nav_importing, 1, 2), shown.get(shown.size() - 2));
            assertEquals(app.getString(R.string.device_sprint_nav_importing, 2, 2), shown.get(shown.size() - 1));
            assertFalse(new File(sprint.folder, "103.ro").exists());
            // The list now has seven rows: nine minus the two sent.
            assertEquals(7, pick.getAdapter().getItemCount());

            // back on the list: four routes on the device
            send.pause().stop().destroy();
            // The routes screen receives the sync screen's result code as if it had returned.
            // Clearing send afterwards keeps closeScreens from destroying that screen twice.
            shadowOf(routes.get()).receiveResult(adding, shadowOf(send.get()).getResultCode(), null);
            send = null;
            // The device now holds four routes: the two held before plus the two sent.
            until(() -> onDevice.getAdapter().getItemCount() == 4);

            // one deleted from the device
            row(onDevice, 0).performLongClick();
            ShadowPopupMenu popup = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
            // The popup's listener is called directly with its Delete item.
            popup.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.delete));
            until(() -> onDevice.getAdapter().getItemCount() == 3);
            // Only .ro files are counted: four minus the one deleted leaves three.
            assertEquals(3, sprint.folder.listFiles((dir, name) -> name.endsWith(".ro")).length);
        } finally {
            closeScreens();
        }
    }

    /** The owner's uploaded three-point route (its direction file no longer here) sent from Add routes: while the owner
     *  has no credits left the stand-in refuses its download, the failure shows and the route keeps its track; with
     *  credits it is downloaded (a redirected JSON file), its track kept, and reaches the device. */
    @Test
    public void uploadedRouteKeepsItsTrackAndReachesTheDevice() throws Exception {
        Application app = StandInBle.startDeviceManager();
        // The navigation service is needed for the route page's Start below. The finally block
        // unbinds it and releases NavEngine.
        RoutePageJobsTest.bindNavigationService();
        Lushu route = RideRouteToolJobsTest.uploadedThreePointRoute("sprint-owner@example.org");
        // The point count is recorded so that both send attempts can be checked to leave the track
        // unchanged.
        int points = LushuPoint.getByLushuId(route.getId()).size();
        StandInSprint sprint = new StandInSprint("C0:11:22:33:44:7A", new File(app.getCacheDir(), "standin-sprint-upload"));
        clock = BackendApp.tickingClock();
        try {
            // Add routes for a Sprint not connected (no route list known) still lists the route
            send = Robolectric.buildActivity(SprintNavSyncActivity.class, new Intent().putExtra("EXTRA_DEVICE_ADDRESS", "C0:11:22:33:44:7B")).setup();
            RecyclerView offline = (RecyclerView) send.get().findViewById(R.id.rv_list);
            until(() -> offline.getAdapter() != null && offline.getAdapter().getItemCount() == 1);
            // The screen is destroyed before openRoutes so the send field can hold the next one.
            send.pause().stop().destroy();

            openRoutes(sprint);
            shadowOf(routes.get()).clickMenuItem(R.id.device_sprint_nav_add);
            send = Robolectric.buildActivity(SprintNavSyncActivity.class, shadowOf(routes.get()).getNextStartedActivity()).setup();
            RecyclerView pick = (RecyclerView) send.get().findViewById(R.id.rv_list);
            until(() -> pick.getAdapter() != null && pick.getAdapter().getItemCount() == 1);
            row(pick, 0).findViewById(R.id.rl_top_container).performClick();
            TextView title = SprintPageJobsTest.findText(send.get().findViewById(android.R.id.content), app.getString(R.string.device_sprint_nav_send));
            until(title::isEnabled);
            title.performClick();
            // After the refusal, the title must be enabled again so the same screen can retry.
            until(() -> app.getString(R.string.str_sync_failed).equals(ShadowToast.getTextOfLatestToast()) && title.isEnabled());
            assertEquals(points, LushuPoint.getByLushuId(route.getId()).size());

            // Its page's Start navigates it (and writes its direction file again); with credits it then reaches the device.
            RideRouteToolJobsTest.start(Robolectric.buildActivity(RouteInfoActivity.class, new Intent().putExtra("lushu_id", route.getId())).setup().get(), null);
            ShopDeviceJobsTest.ride(route.getUserId(), "credits", 12);
            // The retry reuses the same sync screen and title.
            title.performClick();
            until(() -> new File(sprint.folder, route.getServerId() + ".ro").exists()
                    && app.getString(R.string.str_sync_success).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(points, LushuPoint.getByLushuId(route.getId()).size());
        } finally {
            closeScreens();
            NavServiceConnector.getInstance().unbindNavService();
            NavEngine.release();
        }
    }
}
