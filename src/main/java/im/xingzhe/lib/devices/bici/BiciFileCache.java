/*
 * Keeps the files read from a device in one per-device directory and rebuilds them from transfer
 * chunks. A single lazily built instance fixes the directory when it is created, from the first
 * device of type 1 in the repository. If there is no such device, the directory stays null and the
 * file methods return early with null, false or no action. writeChunk appends chunks to a name.tmp
 * file, checks their order and reports percent progress. On the last chunk it renames the temp
 * file without its last extension and announces it. The read methods parse the files named
 * filelist and con in the same directory.
 */
package im.xingzhe.lib.devices.bici;

import im.xingzhe.lib.devices.api.DeviceRepository;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.bici.cmd.FileTransCMD;
import im.xingzhe.lib.devices.bici.model.BiciDeviceInfo;
import im.xingzhe.lib.devices.bici.model.BiciFile;
import im.xingzhe.lib.devices.core.d.DeviceServiceLocator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 存放从设备中读取的数据，包括文件和设备信息
 */
public class BiciFileCache {

    private static BiciFileCache instance;

    private File dir;

    public static final int MAX_PROGRESS = 100;

    public static final int STATUS_OK = 0;
    public static final int STATUS_FAILED = 1;

    /**
     * Runs once, under the lock in getInstance. The directory is named after the device address
     * with colons removed, e.g. AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF, and sits under the parent
     * returned by DeviceServiceLocator.getAddressOrNull.
     */
    private BiciFileCache() {
        final DeviceRepository deviceRepository = DeviceServiceLocator.getDeviceFactory();
        if (deviceRepository == null) {
            return;
        }
        SmartDevice device = null;
        List<SmartDevice> devices = deviceRepository.getDevicesByType(1);
        if (devices != null && !devices.isEmpty()) {
            device = devices.get(0);
        }
        if (device != null) {
            String address = device.getAddress().replaceAll(":", "");
            dir = new File(
                    DeviceServiceLocator.getAddressOrNull(1, device.getAddress()),
                    address);
            if (!dir.exists()) {
                // The mkdirs result is ignored; writeChunk later returns early if the directory
                // still does not exist.
                dir.mkdirs();
            }
        }
    }

    /**
     * Creation is locked so concurrent first callers share one instance; the directory chosen then
     * is kept for as long as this instance lives.
     */
    public static BiciFileCache getInstance() {
        synchronized (BiciFileCache.class) {
            if (instance == null) {
                instance = new BiciFileCache();
            }
        }
        return instance;
    }

    /**
     * Shared by all transfers, so writeChunk tracks one file at a time: a chunk of index 0 for any
     * name resets both this and lastChunkIndex.
     */
    private int status;
    private int lastChunkIndex; // 上一次写进文件里的数据的index

    public static final String FILE_LIST_NAME = "filelist";
    public static final String INFO_FILE_NAME = "con";
    public static final String LAST_SUFFIX = ".l";
    public static final String HEADER_SUFFIX = ".h";
    /**
     * Marks files still being assembled; listDataFiles leaves them out.
     */
    private final String TEMP_SUFFIX = ".tmp";

    /**
     * Returns true when no temp file is left for that name, either because none existed or because
     * the delete worked.
     */
    private boolean deleteTempFile(String fileName) {
         if (dir == null) {
             return false;
         }
         File file = getTempFile(fileName);
         return !file.exists() || file.delete();
    }

    /**
     * Synchronized because status and lastChunkIndex carry over between calls. A chunk is dropped
     * unless its temp file resolves inside dir.
     */
    public synchronized void writeChunk(FileTransCMD cmd, BiciEventSource callback) throws IOException {
         if (dir == null || !dir.exists() || cmd.getTransName() == null) {
             return;
         }
         File file = getTempFile(cmd.getTransName());
         if (!isInsideDir(file)) {
             return;
         }
         // Chunks are numbered from 0, so with packageCount 10 the chunk at index 9 is the last.
         boolean isLast = cmd.getIndex() + 1 == cmd.getPackageCount();
         boolean isFirst = (cmd.getIndex() == 0);
         float progress;
         // Index 0 starts a fresh transfer. Any leftover temp file is removed first, so
         // createNewFile can succeed and chunks are not appended to old data.
         if (isFirst) {
             status = STATUS_OK;
             lastChunkIndex = 0;
             deleteTempFile(cmd.getTransName());
             if (!file.createNewFile()) {
                 callback.notifyProgress(cmd.getDeviceId(), STATUS_FAILED);
                 status = STATUS_FAILED;
                 return;
             }
         } else {
             // After a failure, later chunks are ignored until a new index-0 chunk arrives.
             if (status == STATUS_FAILED) {
                 return;
             }
             // 检查index是否连续
             boolean isInfoFile = cmd.getTransName().toLowerCase().endsWith(LAST_SUFFIX);
             if (!file.exists()) {
                 callback.notifyProgress(cmd.getDeviceId(), STATUS_FAILED);
                 status = STATUS_FAILED;
                 return;
             }
             // Ordinary files must arrive in order: after index 3, only index 4 is accepted. Names
             // ending in .l skip this check but still need the temp file created by their first
             // chunk.
             if (!isInfoFile && cmd.getIndex() - 1 != lastChunkIndex) {
                 callback.notifyProgress(cmd.getDeviceId(), STATUS_FAILED);
                 status = STATUS_FAILED;
                 return;
             }
         }
         // Fraction of chunks received, e.g. index 4 of 10 chunks gives 0.5, which is sent below
         // as 50.
         progress = ((float) (cmd.getIndex() + 1)) / cmd.getPackageCount();
         lastChunkIndex = cmd.getIndex();
         // Opened in append mode so each chunk lands after the previous ones; the stream is closed
         // even when the write throws.
         OutputStream outputStream = new FileOutputStream(file, true);
         try {
             outputStream.write(cmd.getContent());
         } finally {
             outputStream.close();
         }
         // No progress is reported for .h files; for other files it goes out through
         // notifyStateChanged as a percent capped at 100.
         if (!cmd.getTransName().toLowerCase().endsWith(HEADER_SUFFIX)) {
             callback.notifyStateChanged(cmd.getDeviceId(), Math.min(100, (int) (progress * 100)));
         }
         if (isLast) {
             // Drops the last extension of the temp name, so log.fit.tmp becomes log.fit in the
             // same directory. An existing file of that name is deleted first so renameTo can take
             // its place.
             String newFileName = stripExtension(file.getAbsolutePath());
             File newFile = new File(dir, newFileName);
             if (!newFile.exists() || newFile.delete()) {
                 file.renameTo(newFile);
             }
             callback.notifyFileReady(newFile.getAbsolutePath());
             // Removes the temp file if the rename did not move it; after a successful rename the
             // temp file no longer exists.
             file.delete();
         }
    }
    
    /**
     * Reads the whole con file into memory and hands the bytes to BiciDeviceInfo. Returns null
     * when the directory or file is missing, or when reading or parsing throws.
     */
    public BiciDeviceInfo readDeviceInfo() {
        if (dir == null || !dir.exists()) {
            return null;
        }
        File file = new File(dir, INFO_FILE_NAME);
        if (!file.exists()) {
            return null;
        }
        try {
            ByteArrayOutputStream yourByteArrayOutputStream = new ByteArrayOutputStream();
            FileInputStream inputStream = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                yourByteArrayOutputStream.write(buffer, 0, read);
            }
            inputStream.close();
            yourByteArrayOutputStream.close();
            byte[] byteData = yourByteArrayOutputStream.toByteArray();
            return new BiciDeviceInfo(byteData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes each direct entry of the directory; the directory itself stays.
     */
    public void clearCache() {
        if (dir != null) {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }
    
    /**
     * Parses filelist as fixed records of FILE_ENTRY_SIZE bytes, e.g. a 39-byte file gives three
     * entries. Returns null when the file is missing, and an empty list when reading or parsing
     * throws. A read shorter than a full record ends the loop, so a trailing partial record is
     * dropped.
     */
    public List<BiciFile> readFileList() {
        if (dir == null || !dir.exists()) {
            return null;
        }
        File file = new File(dir, FILE_LIST_NAME);
        if (!file.exists()) {
            return null;
        }
        List<BiciFile> fileEntries = new ArrayList<>();

        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            byte[] buffer = new byte[FILE_ENTRY_SIZE];
            int read;
            while ((read = fileInputStream.read(buffer)) != -1) {
                if (read < FILE_ENTRY_SIZE) {
                    break;
                }
                BiciFile entry = new BiciFile(buffer);
                fileEntries.add(entry);
            }
            fileInputStream.close();
        } catch (Exception e) {
            fileEntries.clear();
            e.printStackTrace();
        }
        return fileEntries;
    }

    /**
     * Returns the same list filtered to entries whose type is 'L'; a null list is passed through
     * as null.
     */
    public List<BiciFile> readFileEntries() {
        List<BiciFile> fileEntries = readFileList();
        if (fileEntries != null) {
            for (Iterator<BiciFile> it = fileEntries.listIterator(); it.hasNext(); ) {
                BiciFile entry = it.next();
                if (entry.getType() != 'L') {
                    it.remove();
                }
            }
        }
        return fileEntries;
    }

    /**
     * Returns true only when the file existed and was deleted.
     */
    public boolean deleteFileList() {
        if (dir != null) {
            File file = new File(dir, FILE_LIST_NAME);
            if (file.exists()) {
                return file.delete();
            }
        }
        return false;
    }

    public boolean deleteDeviceInfo() {
        if (dir != null) {
            File file = new File(dir, INFO_FILE_NAME);
            if (file.exists()) {
                return file.delete();
            }
        }
        return false;
    }

    /**
     * Returns every non-temp entry, including filelist and con. The result is null, not an empty
     * list, when the directory is empty or missing.
     */
    public List<File> listDataFiles() {
        if (dir == null || !dir.exists()) {
            return null;
        }
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        List<File> datas = new ArrayList<>();
        for (File f : files) {
            if (!f.getAbsolutePath().endsWith(TEMP_SUFFIX)) {
                datas.add(f);
            }
        }
        return datas;
    }

    private File getTempFile(String fileName) {
        fileName = fileName + TEMP_SUFFIX;
        return new File(dir, fileName);
    }

    /**
     * Compares canonical paths, so names such as ../x that climb out of dir are rejected. The
     * trailing separator keeps a sibling such as dir2 from matching dir.
     */
    private boolean isInsideDir(File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Works on the last path element only and returns a bare name, not a path; a name without a
     * dot comes back unchanged.
     */
    private String stripExtension(String str) {
        // Get position of last '.'.
        File f = new File(str);
        String name = f.getName();
        int pos = name.lastIndexOf(".");

        // If there wasn't any '.' just return the name as is.
        if (pos == -1) return name;

        // Otherwise return the name, up to the dot.
        return name.substring(0, pos);
    }

    /**
     * Byte length of one filelist record.
     */
    private static final int FILE_ENTRY_SIZE = 13;

}
