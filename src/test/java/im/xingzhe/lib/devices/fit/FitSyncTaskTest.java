/*
 * Drives the sync task's receive path with raw bytes, the way a device transfer delivers them. A
 * whole FIT file is cut into 20-byte FitTrans payloads and queued on the task's fitManager, and
 * only the last chunk is marked completed. A good file must end up as "<id>.fit" holding the same
 * bytes and read as synced. Its session must also reach the recorder callback, which fills the
 * shared sports list and latch from the manager's thread. A file with a corrupted CRC must end in
 * SYNC_FAIL and leave nothing on disk, while a third file whose chunks straddle that failure still
 * completes.
 */
package im.xingzhe.lib.devices.fit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Mesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.Sport;

import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.lib.devices.core.sync.DeviceFileStatus;
import im.xingzhe.lib.devices.core.sync.FitDeviceFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FitSyncTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A sync task whose device transport is the test: it accepts every file. */
    static class Task extends FitSyncTask {
        void load(List<DeviceFile> files) { setFiles(files); }
        @Override protected boolean canProcess(DeviceFile file) { return true; }
        @Override public boolean matchesFile(String name) { return false; }
        @Override public boolean detachManager(DeviceFile file) { return false; }
        @Override public void delete(long id) { }
        @Override public void start() { }
        @Override public void clear() { }
    }

    /**
     * Both are written from the manager's thread through the recorder, and the latch counts down
     * on the first onFileComplete only. The later completion of file 9 does not affect it.
     */
    private final List<Sport> sports = new ArrayList<>();
    private final CountDownLatch decoded = new CountDownLatch(1);
    private final FitCallback recorder = new FitCallback() {
        @Override public void onMessage(Mesg mesg) { }
        @Override public void onFileSaved(FitTrans trans) { }
        @Override public void onFileInfo(SessionMesg fileInfo) { sports.add(fileInfo.getSport()); }
        @Override public void onFileComplete(FitTrans trans) { decoded.countDown(); }
    };

    /**
     * The name "<id>.fit" is the name that the saved file is looked up under in the assertions,
     * for example 7.fit and 8.fit.
     */
    private static FitDeviceFile deviceFile(long id) {
        FitDeviceFile file = new FitDeviceFile();
        file.setId(id);
        file.setName(id + ".fit");
        return file;
    }

    /**
     * Splits the bytes into 20-byte chunks and marks only the last one completed. For example, 45
     * bytes give offsets 0, 20 and 40 with lengths 20, 20 and 5, and only offset 40 satisfies 40 +
     * 20 >= 45. An empty array queues nothing.
     */
    private static void receive(Task task, long id, byte[] bytes) {
        for (int offset = 0; offset < bytes.length; offset += 20) {
            FitTrans trans = FitTrans.obtain();
            trans.setId(id);
            trans.setPayload(Arrays.copyOfRange(bytes, offset, Math.min(bytes.length, offset + 20)));
            trans.setCompleted(offset + 20 >= bytes.length);
            task.fitManager.enqueueWrite(trans);
        }
    }

    /**
     * Polls for up to about 5 s and then asserts, so a timeout reports the expected status value
     * against the actual progress.
     */
    private static void awaitStatus(Task task, long id, DeviceFileStatus status) throws InterruptedException {
        for (int i = 0; i < 500 && task.getProgress(id) != status.getValue(); i++) {
            Thread.sleep(10);
        }
        assertEquals(status.getValue(), task.getProgress(id));
    }

    @Test
    public void receivedBytesAreCrcCheckedSavedAndDecoded() throws Exception {
        File source = tmp.newFile("source.fit");
        FileEncoder encoder = new FileEncoder(source);
        FileIdMesg fileId = new FileIdMesg();
        fileId.setType(com.garmin.fit.File.ACTIVITY);
        encoder.write(fileId);
        SessionMesg session = new SessionMesg();
        session.setSport(Sport.CYCLING);
        encoder.write(session);
        encoder.close();
        // The bytes as the encoder wrote them, header through the file CRC that the FIT format
        // puts in the last two bytes.
        byte[] bytes = Files.readAllBytes(source.toPath());

        File dir = tmp.newFolder("device");
        Task task = new Task();
        task.openFile(dir.getAbsolutePath(), recorder);
        // All three entries are loaded before any bytes arrive, so each id has an entry to report
        // progress on.
        task.load(new ArrayList<DeviceFile>(Arrays.asList(deviceFile(7), deviceFile(8), deviceFile(9))));

        receive(task, 7, bytes);
        awaitStatus(task, 7, DeviceFileStatus.STATUS_SYNCED);
        // the saved file already reads as synced; its decoding, on the manager's thread, ends later
        assertTrue(decoded.await(5, TimeUnit.SECONDS));
        // The saved file lands in the folder given to openFile, under the device file's name, byte
        // for byte equal to what was sent.
        assertArrayEquals(bytes, Files.readAllBytes(new File(dir, "7.fit").toPath()));
        assertEquals(Arrays.asList(Sport.CYCLING), sports);

        byte[] corrupt = bytes.clone();
        // XOR with 0x5A changes the final byte, which is part of the file CRC. The check therefore
        // fails while the length and chunk boundaries stay the same.
        corrupt[corrupt.length - 1] ^= 0x5A;
        // a third file's first chunk arrives before the second fails; its rest still makes it whole
        FitTrans first = FitTrans.obtain();
        first.setId(9);
        first.setPayload(Arrays.copyOfRange(bytes, 0, 20));
        task.fitManager.enqueueWrite(first);
        receive(task, 8, corrupt);
        awaitStatus(task, 8, DeviceFileStatus.STATUS_SYNC_FAIL);
        // Neither the final name nor the .tmp name may remain after a failed check.
        assertFalse(new File(dir, "8.fit").exists());
        assertFalse(new File(dir, "8.fit.tmp").exists());
        // The rest starts at offset 20, so together with the early chunk file 9 receives the full
        // file. That works only if its first chunk was kept through file 8's failure.
        receive(task, 9, Arrays.copyOfRange(bytes, 20, bytes.length));
        awaitStatus(task, 9, DeviceFileStatus.STATUS_SYNCED);
    }
}
