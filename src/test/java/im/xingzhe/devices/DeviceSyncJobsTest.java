/*
 * Drives the app's device screens and sync paths under Robolectric against Bluetooth peers built
 * on StandInBle and StandInSprint, which answer the app's writes with notifications. Igpsport and
 * Bryton hold a device's rides or records and reply from onWrite. fileList connects such a peer,
 * opens its screen, follows the file-list button into GenericSyncActivity and hands the list to a
 * check. Tests that open screens or run a ticking clock tear them down in finally and call
 * DeviceConfig.releaseDevices. bindSyncService must run before MainTabActivity is set up, and
 * startSync after, so the tab's bind finds the binder and its requested start can be delivered.
 */
package im.xingzhe.devices;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.DateTime;
import com.garmin.fit.Decode;
import com.garmin.fit.EventMesg;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.StartApp;
import im.xingzhe.activity.bluetooth.BrytonActivity;
import im.xingzhe.activity.bluetooth.GenericSyncActivity;
import im.xingzhe.activity.bluetooth.XossGDeviceActivity;
import im.xingzhe.adapter.SyncFileAdapter;
import im.xingzhe.databinding.DeviceSyncFileBinding;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.igps.IgpsActivity;
import im.xingzhe.igps.IgpsAuthActivity;
import im.xingzhe.igps.IgpsConstants;
import im.xingzhe.lib.devices.StandInBle;
import im.xingzhe.lib.devices.core.d.DeviceServiceLocator;
import im.xingzhe.lib.devices.core.sync.SprintHistoryJobsTest;
import im.xingzhe.lib.devices.bryton.bbcp.BBDevice;
import im.xingzhe.lib.devices.bryton.bbcp.BbcpListener;
import im.xingzhe.lib.devices.bryton.bbcp.BbcpManager;
import im.xingzhe.lib.devices.bryton.bbcp.BbcpScanner;
import im.xingzhe.lib.devices.bryton.bbcp.TransferState;
import im.xingzhe.lib.devices.igpsport.IgpsportDevice;
import im.xingzhe.lib.devices.sprint.StandInSprint;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.Workout;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.mvp.view.activity.MainTabActivity;
import im.xingzhe.service.AutoSyncService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Devices connected as the app connects them, whose files the app lists and syncs into workouts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class DeviceSyncJobsTest {

    /**
     * Property mask OR-ing read, write and notify, given to every characteristic the peers here
     * add, so the app can both write requests to it and subscribe to its notifications.
     */
    private static final int READ_WRITE_NOTIFY = BluetoothGattCharacteristic.PROPERTY_READ
            | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY;

    /** A FIT ride's bytes as a device records it (SprintHistoryJobsTest.writeRide). */
    static byte[] ride(long start, int points, float meters) throws Exception {
        // Goes through a temporary file in the app's cache directory because
        // SprintHistoryJobsTest.writeRide writes to a File; the bytes read back are what record
        // and Files.write hand on.
        File file = File.createTempFile("ride", ".fit", App.getInstance().getCacheDir());
        SprintHistoryJobsTest.writeRide(file, start, points, meters);
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Lets each test pass its list assertions as a lambda that may throw checked exceptions.
     */
    interface FileListCheck {
        void on(RecyclerView list) throws Exception;
    }

    /**
     * The device connected as the app connects it and its screen opened as DeviceConnectPresenter
     * opens it; its file list, from that screen's button, goes to check.
     */
    private static void fileList(StandInBle device, int type, String name, Class<? extends Activity> screen,
                                 FileListCheck check) throws Exception {
        // Started before anything connects and interrupted in finally, so the thread does not
        // outlive the test even when a check fails.
        Thread clock = BackendApp.tickingClock();
        ActivityController<? extends Activity> home = null;
        ActivityController<GenericSyncActivity> files = null;
        try {
            // The device manager is started before the peer connects and before its screen opens.
            StandInBle.startDeviceManager();
            device.connect(type, name);
            home = device.open(screen);
            // The button only asks to start GenericSyncActivity; Robolectric records that intent
            // instead of launching, so the next line builds the activity from the recorded intent.
            home.get().findViewById(R.id.fileListBtn).performClick();
            files = Robolectric.buildActivity(GenericSyncActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
            check.on(files.get().findViewById(R.id.rv_list));
        } finally {
            clock.interrupt();
            // Teardown runs in reverse order of opening, file list before home screen, and each
            // step is skipped if setup failed before it was built.
            if (files != null) files.pause().stop().destroy();
            if (home != null) home.pause().stop().destroy();
            DeviceConfig.releaseDevices();
        }
    }

    /**
     * An iGPSPORT computer: it answers the app's FIT requests (a history request, event type 1,
     * and a request for activity ids, event type 2) with its ride list and with a ride's file.
     */
    static class Igpsport extends StandInBle {
        /**
         * Keyed by the id the app asks for; LinkedHashMap keeps insertion order, so the history
         * list, and with it the app's rows, follows the order rides were recorded.
         */
        final Map<Long, byte[]> rides = new LinkedHashMap<>();
        /**
         * Start time in ms for each key, written as that ride's history entry timestamp.
         */
        final Map<Long, Long> starts = new LinkedHashMap<>();
        private final BluetoothGattCharacteristic notify;
        /**
         * Collects write chunks until they add up to one whole FIT file; replaced by a new buffer
         * once a file is handled, so the next request starts empty.
         */
        private ByteArrayOutputStream request = new ByteArrayOutputStream();

        Igpsport(String address) {
            super(address);
            // Two characteristics on the service: writes to either reach onWrite, and replies go
            // out only on the second, held in notify.
            add(IgpsportDevice.SERVICE_UUID, UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"), READ_WRITE_NOTIFY, null);
            notify = add(IgpsportDevice.SERVICE_UUID, UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"), READ_WRITE_NOTIFY, null);
        }

        void record(long id, long start, byte[] ride) {
            rides.put(id, ride);
            starts.put(id, start);
        }

        @Override
        protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
            request.write(value, 0, value.length);
            byte[] bytes = request.toByteArray();
            // a whole FIT file: header, data of the size the header gives, CRC
            if (bytes.length < 12 || bytes.length < (bytes[0] & 0xff) + ((bytes[4] & 0xff) | (bytes[5] & 0xff) << 8) + 2) {
                return;
            }
            request = new ByteArrayOutputStream();
            final List<Long> ids = new ArrayList<>();
            // One-element array so the lambda can set the event type; ids gathers each activity
            // message's local timestamp, which carries the ride key both in the list sent out and
            // in the app's request.
            final int[] event = {0};
            new Decode().read(new ByteArrayInputStream(bytes), mesg -> {
                // Messages numbered 21 are read as events and 34 as activities; every other
                // message, the file id included, is ignored.
                if (mesg.getNum() == 21) event[0] = new EventMesg(mesg).getEventType().getValue();
                if (mesg.getNum() == 34) ids.add(new ActivityMesg(mesg).getLocalTimestamp());
            });
            try {
                // Event type 1 answers with a history file listing every recorded ride; event type
                // 2 answers with the file of the ride whose key is the first id asked for, and
                // stays silent for an unknown key. Any other request gets no reply.
                if (event[0] == 1) {
                    File list = File.createTempFile("history", ".fit", App.getInstance().getCacheDir());
                    FileEncoder encoder = new FileEncoder(list);
                    // An empty file id message leads the list, then one activity message per ride
                    // with its start as timestamp, its key as local timestamp and a timer time of
                    // 40 s.
                    encoder.write(new FileIdMesg());
                    for (long id : rides.keySet()) {
                        ActivityMesg activity = new ActivityMesg();
                        activity.setTimestamp(new DateTime(new Date(starts.get(id))));
                        activity.setLocalTimestamp(id);
                        activity.setTotalTimerTime(40f);
                        encoder.write(activity);
                    }
                    encoder.close();
                    // The encoded list is read back from the temporary file and notified as the
                    // packets that packets() splits it into.
                    notify(notify, packets(Files.readAllBytes(list.toPath())));
                } else if (event[0] == 2 && rides.containsKey(ids.get(0))) {
                    notify(notify, packets(rides.get(ids.get(0))));
                }
            } catch (java.io.IOException e) {
                // onWrite can't throw checked exceptions, so an I/O failure while building the
                // list is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * iGPSPORT: its file list shows the device's two rides, and a tap on one makes it a workout, which
     * its row and a toast show as synced; a tap on the other, which the device sends broken, fails.
     */
    @Test
    public void igpsportFilesListAndOneSyncsIntoAWorkout() throws Exception {
        long start = 1_717_225_200_000L; // 2024-06-01 07:00 UTC
        Igpsport igps = new Igpsport("C0:16:00:00:00:0B");
        // Ride 7 gets its last byte flipped so its file no longer matches its CRC, while ride 8, a
        // day (86 400 000 ms) later, stays whole.
        byte[] broken = ride(start, 5, 1200f);
        broken[broken.length - 1] ^= 1; // its CRC
        igps.record(7, start, broken);
        igps.record(8, start + 86_400_000L, ride(start + 86_400_000L, 5, 1500f));
        fileList(igps, 11, "iGS50", IgpsActivity.class, list -> {
            // Waits until both rides are listed and row 1 is laid out, since the next steps take
            // its view holder; row 1 is ride 8, the second recorded.
            BackendApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                    && list.findViewHolderForAdapterPosition(1) != null);
            // The row's id is the ride's start in ms, taken from the history entry's timestamp,
            // not its key 8.
            assertEquals(start + 86_400_000L, ((SyncFileAdapter) list.getAdapter()).getFiles().get(1).getId());

            // DataBindingUtil returns the binding the adapter inflated for the row, so the test
            // taps the same status view the app updates.
            DeviceSyncFileBinding row = DataBindingUtil.getBinding(list.findViewHolderForAdapterPosition(1).itemView);
            row.statusView.performClick();
            // the device sends the ride, and the app takes 3.5 s without data as its end
            BackendApp.await(() -> Workout.count(Workout.class, "distance > 0", null) > 0);
            BackendApp.waitFor(() -> Workout.count(Workout.class, "distance > 0", null) > 0);
            // Only ride 8 is whole, so the one workout with distance is its 1500 m ride of 5
            // points.
            Workout workout = Workout.find(Workout.class, "distance > 0").get(0);
            assertEquals(1500, workout.getDistance(), 0.5);
            assertEquals(40, workout.getDuration());
            assertEquals(5, Trackpoint.getCountByWorkout(workout.getId()));
            String synced = App.getInstance().getString(R.string.str_sync_already_exists);
            // After the sync the row's status reads as already existing, and the latest toast
            // reports success.
            BackendApp.waitFor(() -> synced.equals(row.statusView.getText().toString()));
            assertEquals(App.getInstance().getString(R.string.str_sync_success), ShadowToast.getTextOfLatestToast());

            // Row 0 is ride 7, whose CRC was broken; its sync must end failed without adding a
            // workout, so the count of workouts with distance stays 1.
            DeviceSyncFileBinding other = DataBindingUtil.getBinding(list.findViewHolderForAdapterPosition(0).itemView);
            other.statusView.performClick();
            String failed = App.getInstance().getString(R.string.str_sync_failed);
            BackendApp.await(() -> failed.equals(other.statusView.getText().toString()));
            BackendApp.waitFor(() -> failed.equals(other.statusView.getText().toString()));
            assertEquals(failed, ShadowToast.getTextOfLatestToast());
            assertEquals(1, Workout.count(Workout.class, "distance > 0", null));
        });
    }

    /** iGPSPORT: the bind-account button opens the account's login page, which loads over HTTPS. */
    @Test
    public void igpsportBindAccountLoadsTheLoginPageOverHttps() throws Exception {
        // Connected but given no rides: this test never asks the device for files.
        Igpsport igps = new Igpsport("C0:16:00:00:00:0C");
        ActivityController<IgpsActivity> home = null;
        ActivityController<IgpsAuthActivity> auth = null;
        try {
            StandInBle.startDeviceManager();
            igps.connect(11, "iGS50");
            home = igps.open(IgpsActivity.class);
            home.get().findViewById(R.id.bindAccountBtn).performClick();
            auth = Robolectric.buildActivity(IgpsAuthActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
            // Lets queued work run so the auth screen has loaded its page before the WebView's
            // last loaded URL is read.
            StartApp.run(100);
            WebView page = auth.get().findViewById(R.id.wvAuth);
            // The expected URL ends with IgpsConstants.APP_ID, so a change to that constant needs
            // no change here.
            assertEquals("https://my.igpsport.com/webapi/WebLoginAuth?appid=" + IgpsConstants.APP_ID, shadowOf(page).getLastLoadedUrl());
        } finally {
            if (auth != null) auth.pause().stop().destroy();
            if (home != null) home.pause().stop().destroy();
            DeviceConfig.releaseDevices();
        }
    }

    /**
     * A Bryton computer: it answers the app's BBCP requests on its control point (result 2, go on)
     * and, on the read action, sends its record list over the data characteristic as start, data
     * and end fragments; notifications to show arrive on its notification characteristic.
     */
    public static class Bryton extends StandInBle {
        /**
         * Read from BbcpManager by field name through uuid(), so the peer uses the same UUIDs the
         * app does.
         */
        public static final UUID NOTIFICATION = uuid("NOTIFICATION_CHARACTERISTIC_UUID");
        private final BluetoothGattCharacteristic control, data;
        private final ByteArrayOutputStream records = new ByteArrayOutputStream();
        /**
         * Number of records added, sent as the last byte of the list's start packet.
         */
        private int count;

        public Bryton(String address) {
            super(address);
            control = add(BbcpManager.SERVICE_UUID, uuid("UUID_CONTROL_POINT"), READ_WRITE_NOTIFY, null);
            data = add(BbcpManager.SERVICE_UUID, uuid("UUID_DATA_CHARACTERISTIC"), READ_WRITE_NOTIFY, null);
            add(BbcpManager.NOTIFICATION_SERVICE_UUID, NOTIFICATION, READ_WRITE_NOTIFY, null);
        }

        /**
         * Reads a private UUID constant of BbcpManager by reflection; field.get(null) needs the
         * field to be static. A renamed field fails here with IllegalStateException rather than at
         * the first write.
         */
        private static UUID uuid(String name) {
            try {
                java.lang.reflect.Field field = BbcpManager.class.getDeclaredField(name);
                field.setAccessible(true);
                return (UUID) field.get(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        /** A record of its list: its time (s), size and length byte as the device lays it out. */
        void record(int time, int bytes) {
            // Big-endian record: length byte 19, time, the size twice, a 1 byte, an int 1 and a 0
            // byte. Those puts fill 19 bytes, so the 20th stays zero, and all 20 go into the list.
            java.nio.ByteBuffer record = java.nio.ByteBuffer.allocate(20).put((byte) 19).putInt(time).putInt(bytes)
                    .putInt(bytes).put((byte) 1).putInt(1).put((byte) 0);
            records.write(record.array(), 0, 20);
            count++;
        }

        @Override
        protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
            // Only the control point is answered; writes to the data or notification
            // characteristic are dropped.
            if (characteristic != control) {
                return;
            }
            // The request type sits in the top three bits of byte 1; the reply header keeps bits 2
            // to 4 and sets type 1 on top (& binds before |). Example: byte 1 = 0x04 gives type 0
            // and header 0x24; byte 1 = 0x44 gives type 2 and header 0x24.
            int type = (value[1] & 0xE0) >> 5;
            byte header = (byte) (value[1] & 0x1C | 1 << 5);
            if (type == 0) {
                // Any type-0 request is answered on the control point with its own byte 0, the
                // reply header and result 2.
                notify(control, new byte[]{value[0], header, 2});
            } else if (type == 2 && value[0] == 11) {
                byte[] list = records.toByteArray();
                // Fragments of 18 list bytes, rounded up: two 20-byte records make 40 bytes, so
                // (40 + 17) / 18 = 3 fragments of 18, 18 and 4 bytes.
                int fragments = (list.length + 17) / 18;
                List<byte[]> packets = new ArrayList<>();
                // Start packet: fragment count at index 3, the last fragment's size at index 4 (40
                // - 2 * 18 = 4 in the example), action 11 at index 5 and the record count last.
                packets.add(new byte[]{0, 0, 0, (byte) fragments, (byte) (list.length - (fragments - 1) * 18), 11, 0, 0, (byte) count});
                for (int i = 0; i < fragments; i++) {
                    int size = Math.min(18, list.length - i * 18);
                    byte[] fragment = new byte[2 + size];
                    // Each fragment is two header bytes with its 1-based index in byte 1, then up
                    // to 18 bytes of the list.
                    fragment[1] = (byte) (i + 1);
                    System.arraycopy(list, i * 18, fragment, 2, size);
                    packets.add(fragment);
                }
                // End packet carries index fragments + 1, one past the last data fragment, then
                // zeros.
                packets.add(new byte[]{0, (byte) (fragments + 1), 0, 0, 0, 0, 0});
                // All packets go out on the data characteristic in order: start, fragments, end.
                notify(data, packets.toArray(new byte[0][]));
            }
        }
    }

    /** Bryton: its record list, from the device's screen, shows the device's two records. */
    @Test
    public void brytonRecordListShowsTheDevicesTwoRecords() throws Exception {
        Bryton bryton = new Bryton("C0:16:00:00:00:0C");
        // Times in seconds and sizes in bytes; the list shows them in the order recorded, row 0
        // the first.
        bryton.record(1_717_225_200, 52_000);
        bryton.record(1_717_311_600, 61_000);
        fileList(bryton, 12, "Rider 530", BrytonActivity.class, list -> {
            BackendApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
            List<im.xingzhe.lib.devices.core.sync.DeviceFile> records = ((SyncFileAdapter) list.getAdapter()).getFiles();
            // Row 0's id is the first record's time, and row 1's length is the second record's
            // size.
            assertEquals(1_717_225_200, records.get(0).getId());
            assertEquals(61_000, ((im.xingzhe.lib.devices.core.sync.FitDeviceFile) records.get(1)).getLength());
        });
    }

    /** Bryton: a file that can't be read, written to the connected computer, ends the write with the data error (264) that its listener hears. */
    @Test
    public void brytonWriteOfAnUnreadableFileReportsTheDataError() throws Exception {
        Bryton bryton = new Bryton("C0:16:00:00:00:3C");
        // CopyOnWriteArrayList because listener calls and the test's polling may run on different
        // threads.
        final List<Integer> results = new java.util.concurrent.CopyOnWriteArrayList<>();
        final List<Integer> links = new java.util.concurrent.CopyOnWriteArrayList<>();
        BBDevice device = new BBDevice(App.getInstance());
        // Connects BBDevice straight to the peer's address, without the app's screens; only
        // onProgress for the write action and onLinkChanged record anything.
        device.connect(bryton.address, false, new BbcpListener() {
            public void onStatus(int stopCode) {}
            public void onProgress(int fileType, int percent) {
                if (fileType == BBDevice.ACTION_WRITE_FILE) results.add(percent);
            }
            public void onData(int subFileType, int fileId, byte[] payload, java.util.AbstractMap<String, String> fields) {}
            public void onEnabled(int type, boolean success) {}
            public void onPackets(int fieldType, TransferState[] states) {}
            public void onRawData(byte[] payload) {}
            public void onLinkChanged(int status) {
                links.add(status);
            }
            public void onAck(int statusCode) {}
            public void onIndexChanged(int index) {}
            public void onCountChanged(int count) {}
            public void onError(int error) {}
        });
        try {
            // The write starts only once onLinkChanged has reported status 0.
            BackendApp.waitFor(() -> links.contains(0));
            // The path names a file the test never creates in the cache directory, so reading it
            // fails.
            device.writeFile(new File(App.getInstance().getCacheDir(), "no-such-route.fit").getPath(), 0);
            BackendApp.waitFor(() -> !results.isEmpty());
            // The failure arrives as a single progress call carrying 264 in place of a percentage,
            // with no other write progress around it.
            assertEquals(java.util.Collections.singletonList(264), results);
        } finally {
            device.disconnect();
        }
    }

    /** Bryton: the scan for its computers reports the one that advertises the BBCP service, not a heart-rate belt nearby. */
    @Test
    public void brytonScanReportsOnlyDevicesWithItsService() throws Exception {
        final List<String> found = new java.util.concurrent.CopyOnWriteArrayList<>();
        BbcpScanner scanner = new BBDevice(App.getInstance()).getScanner();
        // Every address the scanner reports is collected; the test expects exactly one.
        scanner.startScan((address, name, rssi, record) -> found.add(address));
        // the host's scan hears a belt (16-bit heart rate service) and a Bryton (its 128-bit service)
        byte[] belt = {3, 0x03, 0x0D, 0x18};
        // 18 bytes: a length byte of 17 counting the type byte and the 16 UUID bytes, then the
        // UUID little-endian, least significant half first, as advertising data lays out 128-bit
        // UUIDs.
        byte[] computer = java.nio.ByteBuffer.allocate(18).order(java.nio.ByteOrder.LITTLE_ENDIAN).put((byte) 17).put((byte) 0x07)
                .putLong(BbcpManager.SERVICE_UUID.getLeastSignificantBits()).putLong(BbcpManager.SERVICE_UUID.getMostSignificantBits()).array();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Each LE scan callback registered with the shadow adapter hears both advertisements, the
        // belt's first.
        for (BluetoothAdapter.LeScanCallback host : shadowOf(adapter).getLeScanCallbacks()) {
            host.onLeScan(adapter.getRemoteDevice("C0:16:00:00:00:4D"), -60, belt);
            host.onLeScan(adapter.getRemoteDevice("C0:16:00:00:00:4C"), -50, computer);
        }
        BackendApp.waitFor(() -> !found.isEmpty());
        // Only the second device's address is reported; the belt is filtered out.
        assertEquals(java.util.Collections.singletonList("C0:16:00:00:00:4C"), found);
        scanner.stopScan();
    }

    /**
     * XOSS G (a computer on the Sprint protocol): once its home screen has been opened, the Mine tab
     * starts the auto sync, which gets the device's two files and makes a workout of the one not yet
     * on the phone.
     */
    @Test
    public void xossGIsSyncedFromTheMineTab() throws Exception {
        // The device's files are read from this folder under the cache directory.
        StandInSprint xoss = new StandInSprint("C0:16:00:00:00:11", new File(App.getInstance().getCacheDir(), "standin-xoss"));
        Files.write(new File(xoss.folder, "20240601080000.fit").toPath(), ride(1_717_228_800_000L, 5, 900f));
        Files.write(new File(xoss.folder, "20240602080000.fit").toPath(), ride(1_717_315_200_000L, 5, 1500f));
        // filelist.txt names both files, each followed by the number 900, one per line.
        Files.write(new File(xoss.folder, "filelist.txt").toPath(), "20240601080000.fit 900\n20240602080000.fit 900\n".getBytes("UTF-8"));
        Thread clock = BackendApp.tickingClock();
        ActivityController<MainTabActivity> main = null;
        ServiceController<AutoSyncService> sync = null;
        try {
            // The Application returned here is needed later to bind and start the sync service.
            Application app = StandInBle.startDeviceManager();
            xoss.connect(17, "XOSS G");
            // the older ride is on the phone already
            File dir = new File(DeviceServiceLocator.getAddressOrNull(17, xoss.address));
            Files.copy(new File(xoss.folder, "20240601080000.fit").toPath(), new File(dir, "20240601080000.fit").toPath());
            // as DeviceConnectPresenter opens a connected XOSS G's screen, and back
            ActivityController<XossGDeviceActivity> home = xoss.open(XossGDeviceActivity.class);
            // Lets the screen's queued work run before it is torn down; the Mine tab's sync relies
            // on the screen having been opened once.
            StartApp.run(300);
            home.pause().stop().destroy();

            // The binder is registered before MainTabActivity is set up, so the tab's bind
            // receives it; startSync then delivers the start the tab requested.
            sync = bindSyncService(app);
            main = Robolectric.buildActivity(MainTabActivity.class).setup();
            startSync(app, sync);

            BackendApp.waitFor(() -> Workout.count(Workout.class, "distance > 0", null) > 0);
            // Exactly one workout, the newer ride: the 900 m ride already in the folder is not
            // imported again.
            assertEquals(1, Workout.count(Workout.class, "distance > 0", null));
            Workout workout = Workout.find(Workout.class, "distance > 0").get(0);
            assertEquals(1500, workout.getDistance(), 0.5);
            assertEquals(40, workout.getDuration());
            assertEquals(5, Trackpoint.getCountByWorkout(workout.getId()));
        } finally {
            clock.interrupt();
            if (main != null) main.pause().stop().destroy();
            if (sync != null) sync.destroy();
            DeviceConfig.releaseDevices();
        }
    }

    /** The system's part as the Mine tab starts and binds the sync service: the service, created and bound. */
    public static ServiceController<AutoSyncService> bindSyncService(Application app) {
        ServiceController<AutoSyncService> sync = Robolectric.buildService(AutoSyncService.class).create();
        // Robolectric hands this binder to any bindService call for AutoSyncService's component;
        // onBind(null) yields the binder without a bind intent.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AutoSyncService.class), sync.get().onBind(null));
        return sync;
    }

    /** The start of the sync service that the Mine tab asked for, delivered to it. */
    public static void startSync(Application app, ServiceController<AutoSyncService> sync) {
        Intent started;
        do {
            // Skips started services for other components until AutoSyncService's start, or null
            // once the queue runs out; assertNotNull then fails the test if the tab never asked.
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !new ComponentName(app, AutoSyncService.class).equals(started.getComponent()));
        assertNotNull(started);
        // Delivers the recorded intent with flags 0 and start id 1, as on a first start.
        sync.withIntent(started).startCommand(0, 1);
    }
}
