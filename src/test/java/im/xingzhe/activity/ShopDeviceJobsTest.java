package im.xingzhe.activity;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.ListPreference;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import backend.Store;
import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.StartApp;
import im.xingzhe.activity.bluetooth.CadenceStatusActivity;
import im.xingzhe.activity.bluetooth.HeartRateStatusActivity;
import im.xingzhe.activity.payment.GoodsPaymentActivity;
import im.xingzhe.activity.payment.GoodsPaymentResultActivity;
import im.xingzhe.activity.workout.WorkoutDetailActivity;
import im.xingzhe.databinding.PaymentActivityBinding;
import im.xingzhe.fragment.NotificationSettingsFragment;
import im.xingzhe.activity.bluetooth.BiciLocationActivity;
import im.xingzhe.activity.bluetooth.BiciStatusActivity;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.model.database.Device;
import im.xingzhe.model.database.GoodsInfo;
import im.xingzhe.model.database.ProPerms;
import im.xingzhe.model.database.User;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.mvp.repository.ProPermsRepository;
import im.xingzhe.mvp.repository.PushModel;
import im.xingzhe.mvp.repository.ServerRepository;
import im.xingzhe.mvp.repository.SportUnlockPresenter;
import im.xingzhe.mvp.repository.WatchFacePresenter;
import im.xingzhe.model.payment.Goods;
import im.xingzhe.mvp.view.sportdata.SportDisplay;
import im.xingzhe.mvp.view.activity.MainTabActivity;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.FirmwareManager;

import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static im.xingzhe.activity.AccountAndHistoryJobsTest.signIn;
import static im.xingzhe.activity.AccountAndHistoryJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pro perms, credit exchange, the Mine tab's heat, push settings and paired devices, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class ShopDeviceJobsTest {

    @Before
    public void setUp() {
        ((BaseSharedPreference) AppSettings.getInstance()).putValue("rsa_public_key", BackendApp.server.publicKeyBase64());
        ApiClient2.init("test");
    }

    /** A ride of km kilometres held by the stand-in for the user, started now: it earns one credit a km. */
    public static void ride(long userId, String uuid, int km) {
        BackendApp.server.store().workouts.add(Store.obj("user", userId, "uuid", uuid, "title", uuid,
                "sport", 3, "distance", km * 1000.0, "duration", 3600, "credits", (double) km,
                "start_time", System.currentTimeMillis(), "end_time", System.currentTimeMillis()));
    }

    /** The signed-in user as the Mine tab refreshes it from the stand-in's profile, made the current user. */
    static User refreshed(User user) {
        User fresh = new ServerRepository().loadUser(user.getUid()).toBlocking().first();
        fresh.setId(user.getId());
        fresh.save();
        App.getInstance().setCurrentUser(fresh);
        return fresh;
    }

    private static PaymentActivityBinding binding(android.app.Activity a) {
        return android.databinding.DataBindingUtil.findBinding(((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
    }

    /** The user's credits as the stand-in's profile gives them. */
    private static int credits(long userId) throws Exception {
        try (Response r = ApiClient2.getUserInfo(userId).execute()) {
            return new org.json.JSONObject(r.body().string()).getInt("credits");
        }
    }

    /** Pro perms: stored with their maps for a user who is not pro (benefit off), and on once the test's setPro call says so. */
    @Test
    public void proPermsFollowProState() throws Exception {
        User user = signIn("pro@example.org");
        ProPerms perms = new ProPermsRepository().loadProPerms().toBlocking().first();
        assertEquals(0, perms.getBenefitCan());
        assertNotNull(ProPerms.getProPerms());
        assertNotNull(ProPerms.getProPerms().getMaps());

        BackendApp.server.setPro(user.getUid(), true);
        perms = new ProPermsRepository().loadProPerms().toBlocking().first();
        assertEquals(1, perms.getBenefitCan());
        assertEquals(1, perms.getPerms().getWorkoutMerge());
        assertTrue(perms.getTimeEnd() > System.currentTimeMillis() / 1000);
    }

    /** Credit exchange: a theme is bought from the credits that rides earned and then listed as owned; a second one
     *  that the rest can't pay is refused as the payment screen says. */
    @Test
    public void exchangesCreditsForDashboardTheme() throws Exception {
        BackendApp.register("shop@example.org", "secret6");
        JSONObject held = BackendApp.server.store().users.first(u -> "shop@example.org".equals(u.getString("email")));
        ride(held.getLongValue("userid"), "r1", 12);
        User user = signIn("shop@example.org");
        User fresh = refreshed(user); // as the Mine tab refreshes the user
        assertEquals(12, fresh.getScore());
        BackendApp.server.addGoods("Night", 3, 10);
        BackendApp.server.addGoods("Sunset", 4, 5);
        WatchFacePresenter shop = new WatchFacePresenter(null);
        shop.loadAllGoodsInfo().toBlocking().first();
        // The dashboard's themes 1, 3, 4, 2, each with the goods that unlocks it.
        SportUnlockPresenter themes = new SportUnlockPresenter(new im.xingzhe.model.sport.SportContextImpl());
        List<SportDisplay> items = themes.loadPurchases().toBlocking().first();
        List<Goods> goods = java.util.Arrays.asList(themes.buildGoods(items.get(1)), themes.buildGoods(items.get(2)));
        assertEquals("Night", goods.get(0).getTitle());

        GoodsPaymentActivity pay = Robolectric.buildActivity(GoodsPaymentActivity.class,
                new Intent().putExtra("goods", goods.get(0))).setup().get();
        PaymentActivityBinding b = binding(pay);
        assertTrue(b.goodsTitleView.isEnabled());
        b.goodsTitleView.performClick();
        until(pay::isFinishing);
        assertEquals(GoodsPaymentResultActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, credits(user.getUid()));
        List<GoodsInfo> owned = shop.loadAllGoodsInfo().toBlocking().first();
        assertEquals(1, owned.size());
        assertEquals(3, owned.get(0).getObjectPk());

        GoodsPaymentActivity second = Robolectric.buildActivity(GoodsPaymentActivity.class,
                new Intent().putExtra("goods", goods.get(1))).setup().get();
        PaymentActivityBinding b2 = binding(second);
        assertTrue(b2.goodsTitleView.isEnabled()); // the score shown is from before the first exchange
        b2.goodsTitleView.performClick();
        until(() -> second.getString(R.string.payment_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, BackendApp.server.store().orders.get(2).getLongValue("payment_time"));
        assertEquals(2, credits(user.getUid()));
    }

    /** Dashboard panels: the layout saved on one phone is kept by the stand-in for the user and loaded back from it. */
    @Test
    public void dashboardPanelSettingsAreKept() throws Exception {
        User user = signIn("panel@example.org");
        WatchFacePresenter panels = new WatchFacePresenter(new im.xingzhe.model.sport.SportContextImpl());
        List<SportDisplay> faces = panels.loadShopItems(user.getUid(), 0, false).toBlocking().first();
        assertTrue(panels.saveShopItems(user.getUid(), 0, faces).toBlocking().first());
        String held = BackendApp.server.store().panelSettings.get((long) user.getUid());
        assertNotNull(held);
        im.xingzhe.model.sport.WatchFacesCache.clearWatchFaces(); // as on another phone
        assertEquals(held, panels.loadOrderInfo(user.getUid(), AppSettings.getInstance().isNightMode()).toBlocking().first());
    }

    /** Mine tab at start: the heat that today's ride earned and that is not received yet shows as pending. */
    @Test
    public void mineTabShowsPendingHeat() throws Exception {
        User user = signIn("heat@example.org");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, new Intent()).setup().get();
        StartApp.run(1000);
        final View pending = main.findViewById(R.id.tv_heat_pending);
        assertEquals(View.GONE, pending.getVisibility());

        ride(user.getUid(), "h1", 8);
        MainTabActivity again = Robolectric.buildActivity(MainTabActivity.class, new Intent()).setup().get();
        final View shown = again.findViewById(R.id.tv_heat_pending);
        until(() -> shown.getVisibility() == View.VISIBLE);
    }

    /** Push: the fragment's switches are kept by the stand-in per user and come back into a new screen; the client id is synced. */
    @Test
    public void pushSwitchesAndClientIdAreKept() throws Exception {
        User user = signIn("push@example.org");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NotificationSettingsFragment settings = new NotificationSettingsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        String club = host.getString(R.string.notification_settings_club_key);
        String follower = host.getString(R.string.notification_settings_follower_key);
        ((ListPreference) settings.findPreference(club)).setValue("1");
        ((ListPreference) settings.findPreference(follower)).setValue("1");
        until(() -> BackendApp.server.store().pushSwitches.getOrDefault((long) user.getUid(), new java.util.HashMap<>()).size() == 2);
        assertEquals(Integer.valueOf(1), BackendApp.server.store().pushSwitches.get((long) user.getUid()).get(10));
        assertEquals(Integer.valueOf(1), BackendApp.server.store().pushSwitches.get((long) user.getUid()).get(17));

        BackendApp.server.store().pushSwitches.get((long) user.getUid()).put(17, 0); // switched off on another phone
        AppCompatActivity host2 = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NotificationSettingsFragment reopened = new NotificationSettingsFragment();
        host2.getSupportFragmentManager().beginTransaction().add(android.R.id.content, reopened).commitNow();
        until(() -> "0".equals(((ListPreference) reopened.findPreference(follower)).getValue()));
        assertEquals("1", ((ListPreference) reopened.findPreference(club)).getValue());

        new PushModel().registerClientId("client-7");
        assertEquals("client-7", BackendApp.server.store().pushClients.get((long) user.getUid()));
    }

    /** Opens another rider's ride (stored by the stand-in with its track) from a message and exports it as a route,
     *  spending credits when the app asks; answers whether the route was stored. */
    private static boolean exportOthersRide(String title) throws Exception {
        Store st = BackendApp.server.store();
        JSONObject w = st.workouts.add(Store.obj("user", 999, "uuid", "other-" + title, "title", title, "sport", 3,
                "distance", 3000.0, "start_time", System.currentTimeMillis(), "end_time", System.currentTimeMillis()));
        java.util.List<JSONObject> track = new java.util.ArrayList<>();
        for (int i = 0; i < 3; i++) track.add(Store.obj("latitude", 30 + i * 0.01, "longitude", 120.0, "altitude", 10.0));
        st.points.put(w.getLongValue("workout_id"), track);
        im.xingzhe.model.database.WorkoutOther other = new im.xingzhe.model.database.WorkoutOther();
        other.setServerId(w.getLongValue("workout_id"));
        final WorkoutDetailActivity detail = Robolectric.buildActivity(WorkoutDetailActivity.class,
                new Intent().putExtra("workout", (android.os.Parcelable) other)).setup().get();
        until(() -> im.xingzhe.model.database.WorkoutOther.getByServerId(other.getServerId()) != null);
        StartApp.run(300);
        org.robolectric.shadows.ShadowDialog.reset();
        shadowOf(detail).clickMenuItem(R.id.workout_export);
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (ask != null && ask.isShowing()) {
            ((android.support.v7.app.AlertDialog) ask).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        StartApp.run(50);
        final android.app.Dialog exporting = org.robolectric.shadows.ShadowDialog.getLatestDialog(); // "exporting"
        until(() -> !exporting.isShowing());
        return im.xingzhe.model.database.Lushu.getByServerIdAndServerType(other.getServerId(), 2) != null;
    }

    /** Route export of other riders' rides: Lv.2's one free export a day goes free, the next is asked for and takes 10
     *  credits from the balance in the stand-in, and one more with only 5 left is refused and stores no route. */
    @Test
    public void exportingRidesPastTheFreeUseTakesCredits() throws Exception {
        User user = signIn("export@example.org");
        ride(user.getUid(), "own", 15); // 15 credits: Lv.2
        im.xingzhe.settings.LevelManager levels = im.xingzhe.settings.LevelManager.getInstance();
        levels.refreshRules();
        levels.refreshLevelHP();
        until(() -> levels.getLevelHP() != null && levels.getLevelHP().getWorkoutExport() == 1);
        assertTrue(exportOthersRide("Lake"));
        assertEquals(15, credits(user.getUid()));

        assertTrue(exportOthersRide("Hill"));
        assertTrue(ShadowToast.showedToast(App.getInstance().getString(R.string.mine_level_toast_export_to_lushu_successful)
                + App.getInstance().getString(R.string.mine_level_toast_consume_credits, 10)));
        assertEquals(5, credits(user.getUid()));

        assertFalse(exportOthersRide("Coast"));
        assertEquals(5, credits(user.getUid()));
    }

    /** From the app's settings screen (the Mine tab's settings entry) the user turns club pushes off; the stand-in holds it. */
    @Test
    public void turnsPushOffFromSettings() throws Exception {
        User user = signIn("pushoff@example.org");
        BackendApp.server.store().pushSwitches.put((long) user.getUid(), new java.util.TreeMap<>(java.util.Collections.singletonMap(10, 1)));
        AppCompatActivity more = Robolectric.buildActivity(im.xingzhe.activity.more.NewMoreActivity.class, new Intent()).setup().get();
        NotificationSettingsFragment settings = (NotificationSettingsFragment) more.getSupportFragmentManager().findFragmentById(R.id.notification_settings_container);
        ListPreference club = (ListPreference) settings.findPreference(more.getString(R.string.notification_settings_club_key));
        android.support.v7.widget.RecyclerView rows = settings.getListView();
        until(() -> rows.getChildCount() == 6 && "On".contentEquals(club.getSummary()));
        rows.getChildAt(1).performClick(); // the club row
        // The list preference's own dialog, which the settings fragment shows.
        android.support.v4.app.DialogFragment[] choice = new android.support.v4.app.DialogFragment[1];
        until(() -> settings.getFragmentManager().getFragments().size() == 2
                && (choice[0] = (android.support.v4.app.DialogFragment) settings.getFragmentManager().getFragments().get(1)).getDialog() != null);
        ((android.support.v7.app.AlertDialog) choice[0].getDialog()).getListView().performItemClick(null, 1, 1); // Off
        until(() -> Integer.valueOf(0).equals(BackendApp.server.store().pushSwitches.get((long) user.getUid()).get(10)));
    }

    /** Uploads the paired bike as its binding does; answers its server number. */
    private static int uploaded(Device bike) throws Exception {
        final int[] number = {0};
        ApiClient2.uploadDevice(new im.xingzhe.network.BaseCallback() {
            @Override
            public void onSuccess(String s) throws JSONException {
                number[0] = new org.json.JSONObject(s).getInt("deviceServerId");
            }
        }, bike);
        until(() -> number[0] > 0);
        return number[0];
    }

    /** This JVM plays the named process from here on, with no devices held and no process name cached. */
    private static void playProcess(String name) throws Exception {
        DeviceConfig.releaseDevices();
        java.lang.reflect.Field processName = im.xingzhe.util.ProcessInfo.class.getDeclaredField("processName");
        processName.setAccessible(true);
        processName.set(null, null);
        org.robolectric.shadows.ShadowApplication.setProcessName(name);
    }

    private static Device paired(User user, String address, int type, String name) {
        Device d = new Device();
        d.setAddress(address);
        d.setType(type);
        d.setName(name);
        d.setUserId(user.getUid());
        d.save();
        return d;
    }

    /** Sensors: each status screen gets its device a server number kept for the user; unbinding deletes it there. */
    @Test
    public void pairedSensorsGetServerNumbersAndUnbind() throws Exception {
        User user = signIn("sensor@example.org");
        paired(user, "AA:00:00:00:00:03", 3, "Belt");
        paired(user, "AA:00:00:00:00:02", 2, "Cadence");
        HeartRateStatusActivity hr = Robolectric.buildActivity(HeartRateStatusActivity.class, new Intent()
                .putExtra("EXTRA_DEVICE_ADDRESS", "AA:00:00:00:00:03").putExtra("EXTRA_DEVICE_TYPE", 3)).setup().get();
        Robolectric.buildActivity(CadenceStatusActivity.class, new Intent()
                .putExtra("EXTRA_DEVICE_ADDRESS", "AA:00:00:00:00:02").putExtra("EXTRA_DEVICE_TYPE", 2)).setup().get();
        until(() -> Device.getByAddress("AA:00:00:00:00:03").getDeviceNumber() > 0 && Device.getByAddress("AA:00:00:00:00:02").getDeviceNumber() > 0);
        Store.Table held = BackendApp.server.store().devices;
        JSONObject belt = held.get(Device.getByAddress("AA:00:00:00:00:03").getDeviceNumber());
        assertEquals("Belt", belt.getString("name"));
        assertEquals(user.getUid(), belt.getLongValue("user_id"));

        hr.findViewById(R.id.unbindBtn).performClick();
        until(() -> held.all().size() == 1);
        assertEquals("Cadence", held.all().get(0).getString("name"));
        assertNull(Device.getByAddress("AA:00:00:00:00:03"));
    }

    /** Bici: the paired bike is bound by its id, synced back with its server number, locked, located, unlocked and given new firmware;
     *  a status asked for before binding is refused. */
    @Test
    public void biciBindLockLocateAndFirmware() throws Exception {
        User user = signIn("bici@example.org");
        final Device bike = paired(user, "BB:00:00:00:00:01", 1, "My Bici");
        final int number = uploaded(bike);
        assertEquals(400, answer(cb -> ApiClient2.controlBicProtect(cb, 4)).code());

        assertTrue(new im.xingzhe.devices.app.BiciDeviceAdapter().saveFile("BC-1234"));
        final Device[] synced = new Device[1];
        new ServerRepository().loadDevices(new rx.Subscriber<Device>() {
            public void onCompleted() {
            }

            public void onError(Throwable e) {
            }

            public void onNext(Device d) {
                synced[0] = d;
            }
        });
        until(() -> synced[0] != null);
        assertEquals(number, synced[0].getDeviceNumber());
        assertEquals("BC-1234", synced[0].getBikeId());

        answer(cb -> ApiClient2.uploadDeviceLocation(cb, new com.baidu.mapapi.model.LatLng(30.25, 120.125)));
        answer(cb -> ApiClient2.controlBicLock(cb, true));
        // The location screen as the status screen opens it, with no Bluetooth link: the bike is held by the device
        // process's manager, which this JVM plays (as RemoteDeviceClearJobsTest does).
        playProcess("im.xingzhe:bg");
        shadowOf(App.getInstance()).declareActionUnbindable("im.xingzhe.devices.service"); // the process's own service: not needed
        try {
            DeviceConfig.initDevices(App.getInstance());
            BiciLocationActivity located = Robolectric.buildActivity(BiciLocationActivity.class,
                    new Intent().putExtra("bluetooth_name", "My Bici")).setup().get();
            com.baidu.mapapi.map.BaiduMap map = ((com.baidu.mapapi.map.MapView) located.findViewById(R.id.mapView)).getMap();
            com.baidu.mapapi.model.LatLng shown = im.xingzhe.util.CoordinateTransform.toGpsCoordinate(new com.baidu.mapapi.model.LatLng(30.25, 120.125));
            until(() -> Math.abs(map.getLocationData().latitude - shown.latitude) < 1e-6);
            assertEquals(shown.longitude, map.getLocationData().longitude, 1e-6);
            assertTrue(AccountAndHistoryJobsTest.onMap((com.baidu.mapapi.map.MapView) located.findViewById(R.id.mapView), 30.25, 120.125));
            assertEquals(located.getString(R.string.device_bici_location_label_lock), ((android.widget.TextView) located.findViewById(R.id.lock_control_text)).getText().toString());
            // unlocking from the screen: the server's reply is followed by the bike's new status, which closes the dialog
            located.findViewById(R.id.lock_control_layout).performClick();
            until(() -> located.getString(R.string.device_bici_location_label_unlock).equals(((android.widget.TextView) located.findViewById(R.id.lock_control_text)).getText().toString()));
            assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        } finally {
            playProcess("im.xingzhe");
        }

        BackendApp.server.publishFirmware(3, "Brighter lights", new byte[]{1, 2, 3});
        FirmwareManager.getInstance().checkFirmware();
        until(() -> Device.getByType(1).getServerFwVersion() == 3);
        final java.io.File file = new java.io.File(im.xingzhe.util.FileUtils.buildExternalDirectoryPath("bici/firmware/") + "3.bin");
        until(() -> file.length() == 3);
    }

    /** Bici status screen with no Bluetooth link: it shows the bike's status from the server; a lock through the server shows
     *  the bike locked and closes the dialog; with the server out of reach, an unlock there or on its location screen closes the
     *  dialog and says the network failed. */
    @Test
    public void biciLockWithoutBluetoothClosesItsDialog() throws Exception {
        final Device bike = paired(signIn("lock@example.org"), "BB:00:00:00:00:04", 1, "My Bici");
        uploaded(bike);
        assertTrue(new im.xingzhe.devices.app.BiciDeviceAdapter().saveFile("BC-1234"));
        // the bike is held by the device process's manager, which this JVM plays (as in biciBindLockLocateAndFirmware)
        playProcess("im.xingzhe:bg");
        shadowOf(App.getInstance()).declareActionUnbindable("im.xingzhe.devices.service");
        try {
            DeviceConfig.initDevices(App.getInstance());
            // as the smart device list opens it
            BiciStatusActivity status = Robolectric.buildActivity(BiciStatusActivity.class, new Intent()).setup().get();
            android.widget.TextView lock = (android.widget.TextView) status.findViewById(R.id.lock_status_text);
            until(() -> status.getString(R.string.device_bici_status_label_status_unlock).equals(lock.getText().toString()));
            status.findViewById(R.id.lock_status_icon).performClick();
            until(() -> status.getString(R.string.device_bici_status_label_status_lock).equals(lock.getText().toString())
                    && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
            BackendApp.server.stop();
            status.findViewById(R.id.lock_status_icon).performClick();
            until(() -> status.getString(R.string.network_err).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
            // the same on the location screen it opens
            status.findViewById(R.id.location_icon).performClick();
            BiciLocationActivity located = Robolectric.buildActivity(BiciLocationActivity.class,
                    shadowOf(status).getNextStartedActivity()).setup().get();
            ShadowToast.reset();
            located.findViewById(R.id.lock_control_layout).performClick();
            until(() -> located.getString(R.string.network_err).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        } finally {
            playProcess("im.xingzhe");
        }
    }

    /** Bici: a new firmware whose download breaks off midway leaves no part of it for the upgrade to flash. */
    @Test
    public void biciFirmwareCutOffMidwayIsNotKept() throws Exception {
        User user = signIn("cut@example.org");
        paired(user, "BB:00:00:00:00:02", 1, "My Bici");
        final java.io.File file = new java.io.File(im.xingzhe.util.FileUtils.buildExternalDirectoryPath("bici/firmware/") + "4.bin");
        try (java.net.ServerSocket host = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            host.setSoTimeout(20_000);
            BackendApp.server.store().firmware = Store.obj("version", 4, "update_log", "Longer rides",
                    "file_url", "http://" + host.getInetAddress().getHostAddress() + ":" + host.getLocalPort() + "/4.bin");
            FirmwareManager.getInstance().checkFirmware();
            // the file's host sends a part of the file, then the link drops
            try (java.net.Socket link = host.accept()) {
                link.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4096\r\n\r\n".getBytes("US-ASCII"));
                link.getOutputStream().write(new byte[100]);
                link.getOutputStream().flush();
                until(() -> file.length() == 100);
            }
        }
        assertEquals("4.bin", Device.getByType(1).getLocalFwFileName());
        until(() -> !file.exists());
    }

    /** Bici: a new firmware whose file its host doesn't have (404) is not kept as the firmware to flash. */
    @Test
    public void biciFirmwareMissingOnItsHostIsNotKept() throws Exception {
        User user = signIn("missing@example.org");
        paired(user, "BB:00:00:00:00:03", 1, "My Bici");
        BackendApp.server.publishFirmware(5, "Longer rides", new byte[]{1, 2, 3});
        BackendApp.server.store().files.remove("bici/5.bin");
        FirmwareManager.getInstance().checkFirmware();
        until(() -> Device.getByType(1).getServerFwVersion() == 5 && ApiClient2.httpClient.dispatcher().runningCallsCount() == 0);
        assertFalse(new java.io.File(im.xingzhe.util.FileUtils.buildExternalDirectoryPath("bici/firmware/") + "5.bin").exists());
    }

    /** The status and body of one call that the app makes with a callback. */
    private static Answer answer(java.util.function.Consumer<okhttp3.Callback> call) throws Exception {
        final Answer a = new Answer();
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        call.accept(new okhttp3.Callback() {
            public void onFailure(okhttp3.Call c, java.io.IOException e) {
                done.countDown();
            }

            public void onResponse(okhttp3.Call c, Response r) throws java.io.IOException {
                a.code = r.code();
                a.body = r.body().string();
                done.countDown();
            }
        });
        assertTrue(done.await(20, java.util.concurrent.TimeUnit.SECONDS));
        return a;
    }

    private static class Answer {
        int code;
        String body;

        int code() {
            return code;
        }
    }
}
