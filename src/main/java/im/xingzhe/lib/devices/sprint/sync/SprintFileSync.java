/*
 * Lists and fetches FIT activity files from a Sprint device through the SprintApi transport,
 * keeping a copy of the device's file list in filelist.txt under the given directory. start()
 * either reuses the cached list or asks the transport for a new one. The transport then reports
 * back through the SprintCallback methods: onMessage delivers a received list or file by its path,
 * onProgress reports frame progress, and onResponse reports command results. Queued files are
 * requested one at a time in canProcess. A successful delete removes the entry both from memory
 * and from filelist.txt.
 */
package im.xingzhe.lib.devices.sprint.sync;

import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.lib.devices.core.sync.DeviceFileStatus;
import im.xingzhe.lib.devices.core.sync.FitDeviceFile;
import im.xingzhe.lib.devices.fit.FitSyncTask;
import im.xingzhe.lib.devices.fit.FitTrans;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.manager.DeviceManager2;
import im.xingzhe.lib.devices.sprint.SprintApi;
import im.xingzhe.lib.devices.sprint.SprintCallback;
import im.xingzhe.lib.devices.sprint.SprintFile;
import im.xingzhe.lib.devices.sprint.SprintFrame;
import im.xingzhe.lib.devices.sprint.SprintFrameCodec;
import im.xingzhe.lib.devices.sprint.util.SprintDeviceUtils;
import im.xingzhe.lib.devices.sprint.util.SprintFileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class SprintFileSync extends FitSyncTask implements SprintCallback {

    /**
     * Folder holding filelist.txt and filelist.tmp; parseFileList hands the list file's parent
     * folder to the loader.
     */
    private String directory;
    private String address;
    /**
     * Shared by every request; null only after release, after which getTransport looks the device
     * up again.
     */
    private SprintApi transport;

    public SprintFileSync(String deviceAddr, String path) {
        super();
        this.address = deviceAddr;
        this.directory = path;
        transport = SprintDeviceUtils.findSprintDevice(deviceAddr);
        // The task receives transport callbacks from construction on, until release removes the
        // registration.
        transport.addListener(this);
    }

    /**
     * Type of the device the files come from: the bound device at this address, else a Sprint.
     */
    protected int getDeviceType() {
        SmartDevice device = DeviceManager2.findDeviceByAddress(address);
        return device != null ? device.getType() : SmartDevice.TYPE_SPRINT;
    }

    /**
     * Returns the shared transport, looking it up and adding this listener again if release
     * cleared it.
     */
    protected SprintApi getTransport() {
        if (transport == null) {
            transport = SprintDeviceUtils.findSprintDevice(address);
            transport.addListener(this);
        }
        return transport;
    }

    @Override
    public void start() {
        // The cached list is used only when its check against the in-memory list passes.
        // Otherwise, or when no cache exists, startTransfer fetches a new list, which later
        // arrives through onMessage.
        File listFile = new File(directory, "filelist.txt");
        if (listFile.exists()) {
            List<DeviceFile> files = parseFileList(listFile.getAbsolutePath());
            if (getFiles() == null || getFiles().size() != listFile.length()) {
                // 文件列表不一致，刷新文件列表
                getTransport().startTransfer();
            } else {
                // 文件列表不变，直接使用本地文件
                setFiles(files);
                notifyFileList(files);
            }
        } else {
            // 没有缓存文件列表
            getTransport().startTransfer();
        }
    }

    /**
     * Each entry gets a fresh id, the device type, and the size, name and path from the loader.
     * Its creation time is parsed from the file name without the extension, using the pattern
     * yyyyMMddHHmmss in the default locale; a name that does not parse leaves the time at 0.
     * Returns null when the loader returns null.
     */
    private List<DeviceFile> parseFileList(String listFile) {
        File listFileEntry = new File(listFile);
        final List<SprintFile> spFiles = SprintFileUtils.loadSprintFiles(listFileEntry.getParent(), listFileEntry.getAbsolutePath());
        if (spFiles != null) {
            List<DeviceFile> files = new ArrayList<>();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss",  Locale.getDefault());
            for (SprintFile sprintFile : spFiles) {
                Date createTime = null;
                try {
                    String filename = sprintFile.getName();
                    int pos = filename.lastIndexOf(".");
                    if (pos != -1) {
                        filename = filename.substring(0, pos);
                    }
                    createTime = dateFormat.parse(filename);
                } catch (ParseException e) {
                }
                FitDeviceFile fdf = new FitDeviceFile();
                fdf.setId(nextId());
                fdf.setType(getDeviceType());
                fdf.setSize(sprintFile.getSize());
                fdf.setCreateTime(createTime != null ? createTime.getTime() : 0L);
                fdf.setName(sprintFile.getName());
                fdf.setPath(sprintFile.getPath());
                files.add(fdf);
            }
            // 按创建时间降序排列
            Collections.sort(files, new Comparator<DeviceFile>() {
                @Override
                public int compare(DeviceFile o1, DeviceFile o2) {
                    // Times are compared in whole seconds, and t2 - t1 puts larger times first:
                    // with 2000 and 1000 seconds the 2000 entry sorts first, and time-0 entries
                    // sort last.
                    int t1 = (int) (((FitDeviceFile) o1).getCreateTime() / 1000);
                    int t2 = (int) (((FitDeviceFile) o2).getCreateTime() / 1000);
                    return t2 - t1;
                }
            });
            return files;
        }
        return null;
    }

    @Override
    public boolean detachManager(DeviceFile file) {
        return false;
    }

    @Override
    public boolean matchesFile(String filename) {
        return false;
    }

    /**
     * Copies each line whose trimmed text does not contain srcName into filelist.tmp, then renames
     * the temp file over filelist.txt. The match is a substring test. Returns false when no list
     * exists, the temp file cannot be created, I/O fails or the rename fails.
     */
    private boolean removeFileListEntry(String srcName) {
        final File fileList = new File(directory, "filelist.txt");
        final File tmpList = new File(directory, "filelist.tmp");
        String line;
        if (!fileList.exists()) {
            return false;
        }
        if (!tmpList.exists()) {
            try {
                tmpList.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        BufferedReader reader = null;
        BufferedWriter writer = null;
        try {
            reader = new BufferedReader(new FileReader(fileList));
            writer = new BufferedWriter(new FileWriter(tmpList));
            while ((line = reader.readLine()) != null) {
                String trimmedLine = line.trim();
                if (!trimmedLine.contains(srcName)) {
                    writer.write(line + System.getProperty("line.separator"));
                }
            }
            // Both streams are closed before the rename so the temp file is complete when it
            // replaces the list.
            writer.close();
            reader.close();
            return tmpList.renameTo(fileList);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(writer);
            closeQuietly(reader);
        }
        return false;
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    protected void onTaskStart(DeviceFile task) {
    }

    @Override
    protected boolean canProcess(DeviceFile file) {
        // Only issues the request by name and returns true without waiting; the data arrives later
        // through onProgress, onResponse and onMessage.
        getTransport().requestFile(file.getName());
        return true;
    }

    @Override
    public String getFilePath(long id) {
        DeviceFile f = findFileById(id);
        return f != null ? f.getPath() : null;
    }

    /**
     * Matches by base name only: the directory part of fullPath is dropped, and null is returned
     * when there is no path or no file list.
     */
    public DeviceFile findFileByPath(String fullPath) {
        if (getFiles() == null || getFiles().isEmpty() || fullPath == null) {
            return null;
        }
        final File f = new File(fullPath);
        return findFileByName(f.getName());
    }

    @Override
    public void onProgress(SprintFrame sprintFrame, float progress) {
        // Progress is reported against the current task; frames that arrive while no task is
        // running are dropped.
        DeviceFile current = getCurrentTask();
        if (current == null) {
            return;
        }
        // 命令 5：同步文件
        if (sprintFrame.getCommand() == 5) {
            notifyProgress(current, progress);
        }
    }

    @Override
    public void onResponse(SprintFrame sprintFrame, int state, byte[] framesData) {
        final String filename = SprintFrameCodec.frameDataText(sprintFrame);
        // A null frame is treated as command 1, which matches none of the branches below.
        final byte cmd = sprintFrame != null ? sprintFrame.getCommand() : 1;
        if (state == 3) {
            notifyByte(cmd);
        }
        // state 为 0 表示成功
        if (SprintFileUtils.isFileListName(filename)) {
            // A failed list response publishes a null list; a received list is handled in
            // onMessage instead.
            if (state != 0) {
                notifyFileList(null);
            }
            return;
        }
        if (cmd == 5) {
            // 同步文件
            final DeviceFile fe = findFileByName(filename);
            if (fe == null) {
                return;
            }
            if (state != 0) {
                notifyStatus(fe, DeviceFileStatus.STATUS_SYNC_FAIL.getValue());
            }
        } else if (cmd == 13) {
            // 删除文件
            final DeviceFile fe = findFileByName(filename);
            if (fe == null) {
                return;
            }
            // Removing the entry from filelist.txt as well keeps a later start() from listing it
            // again out of the cache.
            if (state == 0) {
                removeFile(fe.getId());
                removeFileListEntry(fe.getName());
                notifyStatus(fe, DeviceFileStatus.STATUS_DELETED.getValue());
            } else {
                notifyStatus(fe, DeviceFileStatus.STATUS_DELETE_FAIL.getValue());
            }
        } else if (cmd == 15) {
            // 删除全部文件
            final DeviceFile fe = findFileByName(filename);
            if (fe == null) {
                return;
            }
            if (state == 0) {
                notifyStatus(fe, DeviceFileStatus.STATUS_DELETED_ALL.getValue());
            } else {
                notifyStatus(fe, DeviceFileStatus.STATUS_DELETE_ALL_FAIL.getValue());
            }
        }
    }

    @Override
    public void onMessage(String filename) {
        // A list path replaces the whole in-memory list with the parsed entries. Any other path is
        // a received file, reported as saved under the id of the entry with the same base name.
        if (SprintFileUtils.isFileListName(filename)) {
            List<DeviceFile> files = parseFileList(filename);
            setFiles(files);
            notifyFileList(files);
        } else {
            FitTrans trans = FitTrans.obtain();
            final DeviceFile fe = findFileByPath(filename);
            if (fe != null) {
                trans.setId(fe.getId());
                trans.setPath(filename);
                onFileSaved(trans);
            }
        }
    }

    @Override
    public void delete(long id) {
        DeviceFile fe = findFileById(id);
        if (fe == null) {
            return;
        }
        getTransport().delete(fe.getName());
    }

    @Override
    public int getProgress(long id) {
        // A file the base class reports as synced but that is not marked deleted is reported as
        // not synced, and listeners are told again on each call.
        int pg = super.getProgress(id);
        if (!isDeleted(id) && DeviceFileStatus.STATUS_SYNCED.getValue() == pg) {
            pg = DeviceFileStatus.STATUS_NONE.getValue();
            final DeviceFile fe = findFileById(id);
            if (fe != null) {
                notifyStatus(fe, pg);
            }
        }
        return pg;
    }

    @Override
    public void reset() {
        getTransport().startTransfer();
    }

    @Override
    public void clear() {
        getTransport().abortTransfer();
    }

    @Override
    public void finish() {
        // Aborts the running transfer first, then drops the queued files.
        clear();
        clearQueue();
    }

    @Override
    public void release() {
        super.release();
        getTransport().removeListener(this);
        transport = null;
    }
}
