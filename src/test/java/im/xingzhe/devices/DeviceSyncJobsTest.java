package im.xingzhe.devices;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.DateTime;
import com.garmin.fit.Decode;
import com.garmin.fit.EventMesg;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.Sport;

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
import im.xingzhe.lib.devices.core.d.DeviceServiceLocator;
import im.xingzhe.lib.devices.bryton.bbcp.BbcpManager;
import im.xingzhe.lib.devices.igpsport.IgpsportDevice;
import im.xingzhe.lib.devices.manager.DeviceManager2;
import im.xingzhe.lib.devices.sprint.protocol.FileTransferSource;
import im.xingzhe.lib.devices.sprint.protocol.PacketCodec;
import im.xingzhe.model.database.Device;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.Workout;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.mvp.view.activity.MainTabActivity;
import im.xingzhe.service.AppSyncService;
import im.xingzhe.service.AutoSyncService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Devices connected as the app connects them, whose files the app lists and syncs into workouts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class DeviceSyncJobsTest {

    /** A FIT ride as a device records it: points 10 s apart over the distance. */
    static byte[] ride(long start, int points, float meters) throws Exception {
        File file = File.createTempFile("ride", ".fit", App.getInstance().getCacheDir());
        FileEncoder encoder = new FileEncoder(file);
        FileIdMesg fileId = new FileIdMesg();
        fileId.setType(com.garmin.fit.File.ACTIVITY);
        fileId.setTimeCreated(new DateTime(new Date(start)));
        encoder.write(fileId);
        for (int i = 0; i < points; i++) {
            RecordMesg record = new RecordMesg();
            record.setTimestamp(new DateTime(new Date(start + i * 10_000L)));
            record.setPositionLat((int) Math.round((30 + i * 0.003) * Math.pow(2, 31) / 180));
            record.setPositionLong((int) Math.round(120 * Math.pow(2, 31) / 180));
            record.setSpeed(9f);
            record.setDistance(i * meters / (points - 1));
            encoder.write(record);
        }
        SessionMesg session = new SessionMesg();
        session.setStartTime(new DateTime(new Date(start)));
        session.setTimestamp(new DateTime(new Date(start + (points - 1) * 10_000L)));
        session.setSport(Sport.CYCLING);
        session.setTotalTimerTime((points - 1) * 10f);
        session.setTotalElapsedTime((points - 1) * 10f);
        session.setTotalDistance(meters);
        encoder.write(session);
        encoder.close();
        return Files.readAllBytes(file.toPath());
    }

    /**
     * The device connects as DeviceConnectPresenter.connect has it connected: ready once its
     * services are found and the app has heard of it (a connected device is stored).
     */
    public static Application connect(int type, String address, String name) throws Exception {
        Application app = App.getInstance();
        shadowOf(app).declareActionUnbindable("im.xingzhe.devices.service");
        DeviceConfig.initDevices(app);
        ComponentName sync = new ComponentName(app, AppSyncService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(sync), sync,
                Robolectric.buildService(AppSyncService.class).create().get().onBind(null));
        Device device = new Device();
        device.setAddress(address);
        device.setName(name);
        device.setType(type);
        device.setProtocol(1);
        DeviceConfig.bindDevice(device);
        BackendApp.waitFor(() -> DeviceConfig.getDeviceManager().findController(address).getConnectionState() == 8
                && DeviceManager2.findDeviceByAddress(address) != null);
        return app;
    }

    /**
     * An iGPSPORT computer: it answers the app's FIT requests (a history request, event type 1,
     * and a request for activity ids, event type 2) with its ride list and with a ride's file.
     */
    static class Igpsport extends GattDevice {
        static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
        static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
        final Map<Long, byte[]> rides = new LinkedHashMap<>();
        final Map<Long, Long> starts = new LinkedHashMap<>();
        private ByteArrayOutputStream request = new ByteArrayOutputStream();

        Igpsport(String address) {
            super(address);
        }

        void add(long id, long start, byte[] ride) {
            rides.put(id, ride);
            starts.put(id, start);
        }

        @Override
        protected List<BluetoothGattService> services() {
            return Collections.singletonList(service(IgpsportDevice.SERVICE_UUID, WRITE, NOTIFY));
        }

        @Override
        protected void written(BluetoothGatt gatt, UUID characteristic, byte[] value) {
            request.write(value, 0, value.length);
            byte[] bytes = request.toByteArray();
            // a whole FIT file: header, data of the size the header gives, CRC
            if (bytes.length < 12 || bytes.length < (bytes[0] & 0xff) + ((bytes[4] & 0xff) | (bytes[5] & 0xff) << 8) + 2) {
                return;
            }
            request = new ByteArrayOutputStream();
            final List<Long> ids = new ArrayList<>();
            final int[] event = {0};
            new Decode().read(new ByteArrayInputStream(bytes), mesg -> {
                if (mesg.getNum() == 21) event[0] = new EventMesg(mesg).getEventType().getValue();
                if (mesg.getNum() == 34) ids.add(new ActivityMesg(mesg).getLocalTimestamp());
            });
            try {
                if (event[0] == 1) {
                    File list = File.createTempFile("history", ".fit", App.getInstance().getCacheDir());
                    FileEncoder encoder = new FileEncoder(list);
                    encoder.write(new FileIdMesg());
                    for (long id : rides.keySet()) {
                        ActivityMesg activity = new ActivityMesg();
                        activity.setTimestamp(new DateTime(new Date(starts.get(id))));
                        activity.setLocalTimestamp(id);
                        activity.setTotalTimerTime(40f);
                        encoder.write(activity);
                    }
                    encoder.close();
                    notify(gatt, NOTIFY, packets(Files.readAllBytes(list.toPath())));
                } else if (event[0] == 2 && rides.containsKey(ids.get(0))) {
                    notify(gatt, NOTIFY, packets(rides.get(ids.get(0))));
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** iGPSPORT: its file list shows the device's two rides, and a tap on one makes it a workout. */
    @Test
    public void igpsportFilesListAndOneSyncsIntoAWorkout() throws Exception {
        long start = 1_717_225_200_000L; // 2024-06-01 07:00 UTC
        Igpsport igps = new Igpsport("C0:16:00:00:00:0B");
        igps.add(7, start, ride(start, 5, 1200f));
        igps.add(8, start + 86_400_000L, ride(start + 86_400_000L, 5, 1500f));
        Thread clock = BackendApp.tickingClock();
        ActivityController<IgpsActivity> home = null;
        ActivityController<GenericSyncActivity> files = null;
        try {
            Application app = connect(11, igps.address, "iGS50");
            // as DeviceConnectPresenter opens a connected iGPSPORT's screen
            home = Robolectric.buildActivity(IgpsActivity.class, new Intent(app, IgpsActivity.class)
                    .putExtra("EXTRA_DEVICE_ADDRESS", igps.address).putExtra("EXTRA_DEVICE_TYPE", 11)).setup();
            home.get().findViewById(R.id.fileListBtn).performClick();
            files = Robolectric.buildActivity(GenericSyncActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
            RecyclerView list = files.get().findViewById(R.id.rv_list);
            BackendApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                    && list.findViewHolderForAdapterPosition(1) != null);
            assertEquals(start + 86_400_000L, ((SyncFileAdapter) list.getAdapter()).getFiles().get(1).getId());

            DeviceSyncFileBinding row = DataBindingUtil.getBinding(list.findViewHolderForAdapterPosition(1).itemView);
            row.statusView.performClick();
            // the device sends the ride, and the app takes 3.5 s without data as its end
            BackendApp.await(() -> Workout.count(Workout.class, "distance > 0", null) > 0);
            BackendApp.waitFor(() -> Workout.count(Workout.class, "distance > 0", null) > 0);
            Workout workout = Workout.find(Workout.class, "distance > 0").get(0);
            assertEquals(1500, workout.getDistance(), 0.5);
            assertEquals(40, workout.getDuration());
            assertEquals(5, Trackpoint.getCountByWorkout(workout.getId()));
        } finally {
            clock.interrupt();
            if (files != null) files.pause().stop().destroy();
            if (home != null) home.pause().stop().destroy();
            DeviceConfig.releaseDevices();
            igps.release();
        }
    }

    /**
     * A Bryton computer: it answers the app's BBCP requests on its control point (result 2, go on)
     * and, on the read action, sends its record list over the data characteristic as start, data
     * and end fragments; notifications to show arrive on its notification characteristic.
     */
    public static class Bryton extends GattDevice {
        public static final UUID NOTIFICATION = uuid("NOTIFICATION_CHARACTERISTIC_UUID");
        static final UUID CONTROL = uuid("UUID_CONTROL_POINT");
        static final UUID DATA = uuid("UUID_DATA_CHARACTERISTIC");
        private final ByteArrayOutputStream records = new ByteArrayOutputStream();
        private int count;

        public Bryton(String address) {
            super(address);
        }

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
            java.nio.ByteBuffer record = java.nio.ByteBuffer.allocate(20).put((byte) 19).putInt(time).putInt(bytes)
                    .putInt(bytes).put((byte) 1).putInt(1).put((byte) 0);
            records.write(record.array(), 0, 20);
            count++;
        }

        @Override
        protected List<BluetoothGattService> services() {
            return java.util.Arrays.asList(service(BbcpManager.SERVICE_UUID, CONTROL, DATA),
                    service(BbcpManager.NOTIFICATION_SERVICE_UUID, NOTIFICATION));
        }

        @Override
        protected void written(BluetoothGatt gatt, UUID characteristic, byte[] value) {
            if (!CONTROL.equals(characteristic)) {
                return;
            }
            int type = (value[1] & 0xE0) >> 5;
            byte header = (byte) (value[1] & 0x1C | 1 << 5);
            if (type == 0) {
                notify(gatt, CONTROL, new byte[]{value[0], header, 2});
            } else if (type == 2 && value[0] == 11) {
                byte[] list = records.toByteArray();
                int fragments = (list.length + 17) / 18;
                List<byte[]> packets = new ArrayList<>();
                packets.add(new byte[]{0, 0, 0, (byte) fragments, (byte) (list.length - (fragments - 1) * 18), 11, 0, 0, (byte) count});
                for (int i = 0; i < fragments; i++) {
                    int size = Math.min(18, list.length - i * 18);
                    byte[] fragment = new byte[2 + size];
                    fragment[1] = (byte) (i + 1);
                    System.arraycopy(list, i * 18, fragment, 2, size);
                    packets.add(fragment);
                }
                packets.add(new byte[]{0, (byte) (fragments + 1), 0, 0, 0, 0, 0});
                notify(gatt, DATA, packets.toArray(new byte[0][]));
            }
        }
    }

    /** Bryton: its record list, from the device's screen, shows the device's two records. */
    @Test
    public void brytonRecordListShowsTheDevicesTwoRecords() throws Exception {
        Bryton bryton = new Bryton("C0:16:00:00:00:0C");
        bryton.record(1_717_225_200, 52_000);
        bryton.record(1_717_311_600, 61_000);
        Thread clock = BackendApp.tickingClock();
        ActivityController<BrytonActivity> home = null;
        ActivityController<GenericSyncActivity> files = null;
        try {
            Application app = connect(12, bryton.address, "Rider 530");
            // as DeviceConnectPresenter opens a connected Bryton's screen
            home = Robolectric.buildActivity(BrytonActivity.class, new Intent(app, BrytonActivity.class)
                    .putExtra("EXTRA_DEVICE_ADDRESS", bryton.address).putExtra("EXTRA_DEVICE_TYPE", 12)).setup();
            home.get().findViewById(R.id.fileListBtn).performClick();
            files = Robolectric.buildActivity(GenericSyncActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
            RecyclerView list = files.get().findViewById(R.id.rv_list);
            BackendApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
            List<im.xingzhe.lib.devices.core.sync.DeviceFile> records = ((SyncFileAdapter) list.getAdapter()).getFiles();
            assertEquals(1_717_225_200, records.get(0).getId());
            assertEquals(61_000, ((im.xingzhe.lib.devices.core.sync.FitDeviceFile) records.get(1)).getLength());
        } finally {
            clock.interrupt();
            if (files != null) files.pause().stop().destroy();
            if (home != null) home.pause().stop().destroy();
            DeviceConfig.releaseDevices();
            bryton.release();
        }
    }

    /**
     * A XOSS G computer (Sprint protocol): a file request on its command characteristic is
     * answered "ready to send" (6), then the file goes out by YModem over its notifications: block
     * 0 (name and size) on the first 'C', data blocks on the second 'C' and each ACK, then EOT,
     * and EOT again after the NAK.
     */
    static class XossG extends GattDevice {
        static final UUID COMMAND = UUID.fromString("6E400004-B5A3-F393-E0A9-E50E24DCCA9E");
        static final UUID DATA = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
        static final UUID NOTIFY = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
        final File dir;
        private FileTransferSource source;
        private int phase;

        XossG(String address) throws java.io.IOException {
            super(address);
            dir = Files.createTempDirectory(App.getInstance().getCacheDir().toPath(), "xoss").toFile();
        }

        void file(String name, byte[] content) throws java.io.IOException {
            Files.write(new File(dir, name).toPath(), content);
        }

        @Override
        protected List<BluetoothGattService> services() {
            return Collections.singletonList(service(UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E"), COMMAND, DATA, NOTIFY));
        }

        @Override
        protected void written(BluetoothGatt gatt, UUID characteristic, byte[] value) {
            try {
                if (COMMAND.equals(characteristic) && value[0] == 5) {
                    source = new FileTransferSource(new File(dir, new String(value, 1, 18, "UTF-8").trim()));
                    phase = 0;
                    notify(gatt, COMMAND, new byte[]{6, 6});
                } else if (DATA.equals(characteristic) && source != null) {
                    byte control = value[0];
                    if (control == 0x43 && phase == 0) {
                        phase = 1;
                        notify(gatt, NOTIFY, packets(PacketCodec.toBytes(source.createInfoPacket())));
                    } else if (control == 0x06 && phase == 1) {
                        phase = 2;
                    } else if (control == 0x43 && phase == 2 || control == 0x06 && phase == 3) {
                        byte[] block = source.readRawPacket();
                        phase = block != null ? 3 : 4;
                        notify(gatt, NOTIFY, block != null ? packets(block) : new byte[][]{{4}});
                    } else if (control == 0x15 && phase == 4) {
                        source = null;
                        notify(gatt, NOTIFY, new byte[]{4});
                    }
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * XOSS G: once its home screen has been opened, the Mine tab starts the auto sync, which gets
     * the device's two files and makes a workout of the one not yet on the phone.
     */
    @Test
    public void xossGIsSyncedFromTheMineTab() throws Exception {
        XossG xoss = new XossG("C0:16:00:00:00:11");
        xoss.file("20240601080000.fit", ride(1_717_228_800_000L, 5, 900f));
        xoss.file("20240602080000.fit", ride(1_717_315_200_000L, 5, 1500f));
        xoss.file("filelist.txt", "20240601080000.fit 900\n20240602080000.fit 900\n".getBytes("UTF-8"));
        Thread clock = BackendApp.tickingClock();
        ActivityController<MainTabActivity> main = null;
        ServiceController<AutoSyncService> sync = null;
        try {
            Application app = connect(17, xoss.address, "XOSS G");
            // the older ride is on the phone already
            File dir = new File(DeviceServiceLocator.getAddressOrNull(17, xoss.address));
            Files.copy(new File(xoss.dir, "20240601080000.fit").toPath(), new File(dir, "20240601080000.fit").toPath());
            // as DeviceConnectPresenter opens a connected XOSS G's screen, and back
            ActivityController<XossGDeviceActivity> home = Robolectric.buildActivity(XossGDeviceActivity.class,
                    new Intent(app, XossGDeviceActivity.class).putExtra("EXTRA_DEVICE_ADDRESS", xoss.address)
                            .putExtra("EXTRA_DEVICE_TYPE", 17)).setup();
            StartApp.run(300);
            home.pause().stop().destroy();

            // the system creates the sync service that the Mine tab starts and binds
            sync = Robolectric.buildService(AutoSyncService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AutoSyncService.class), sync.get().onBind(null));
            main = Robolectric.buildActivity(MainTabActivity.class).setup();
            Intent started;
            do {
                started = shadowOf(app).getNextStartedService();
            } while (started != null && !new ComponentName(app, AutoSyncService.class).equals(started.getComponent()));
            assertNotNull(started);
            sync.withIntent(started).startCommand(0, 1);

            BackendApp.waitFor(() -> Workout.count(Workout.class, "distance > 0", null) > 0);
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
            xoss.release();
        }
    }
}
