/*
 * Writes incoming FIT file chunks to temporary files in one directory and decodes finished files,
 * all on a single background HandlerThread created on the first enqueue. On the write path each
 * chunk is appended to "<id>.fit.tmp". When the last chunk arrives, the file is checked by CRC
 * unless skipCrc is set, renamed without ".tmp", and reported through onFileSaved. The decode path
 * reads the file twice: the first pass reports session info, and the second streams every message
 * to onMessage followed by a null end marker. Failures go to onError, and close stops the thread
 * and deletes leftover temp files.
 */
package im.xingzhe.lib.devices.fit;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.garmin.fit.Decode;
import com.garmin.fit.FitRuntimeException;
import com.garmin.fit.Mesg;
import com.garmin.fit.SessionMesg;

import im.xingzhe.lib.devices.utils.CrcFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class FitManager {

    public interface Listener {

        @WorkerThread
        void onFileSaved(FitTrans job);

        @WorkerThread
        void onError(FitTrans job, Throwable driverException);

        @WorkerThread
        void onMessage(FitTrans job, Mesg mesg);

        @WorkerThread
        void onFileInfo(FitTrans job, SessionMesg fileInfo);
    }

    public static class FitFileRecord {
        final File file;
        public final Object payload;

        public Mesg message;

        public FitFileRecord(File file, Object payload, Mesg message) {
            this.file = file;
            this.payload = payload;
            this.message = message;
        }
    }

    final String TAG = "FitManager";
    final String FIT_EXT = ".fit";
    /**
     * Evaluates to ".fit.tmp"; only files with this suffix are removed by clearTempFiles(false)
     * and by the failure path in handleWrite.
     */
    final String TMP_EXT = FIT_EXT + ".tmp";
    public static final int MSG_WRITE = 1;
    public static final int MSG_DECODE = 2;
    public static final int MSG_SYNC = 2;

    private File dir;
    private WorkHandler handler;
    private Listener listener;

    /**
     * Created on the first decode and reused; nextFile resets it before each pass.
     */
    private Decode decoder;
    private boolean cancelled;

    public FitManager(String dirPath, Listener listener) {
        this.listener = listener;
        dir = dirPath != null ? new File(dirPath) : null;
    }

    /**
     * Creates the worker thread lazily; an uncaught exception on that thread clears the handler,
     * so the next enqueue starts a fresh thread.
     */
    private synchronized void ensureHandler() {
        synchronized (this) {
            if (handler != null) {
                return;
            }
        }
        HandlerThread thread = new HandlerThread("fit-manager");
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                e.printStackTrace();
                synchronized (FitManager.this) {
                    // The thread comparison keeps a handler that belongs to a newer thread from
                    // being discarded.
                    if (handler != null && handler.getLooper().getThread() == t) {
                        handler.manager = null;
                        handler = null;
                    }
                }
            }
        });
        thread.start();
        // getLooper blocks until the started thread has prepared its looper.
        handler = new WorkHandler(thread.getLooper());
        handler.manager = this;
    }

    public void enqueueWrite(FitTrans trans) {
        ensureHandler();
        // With dir "/data/fit" and id 42 this gives "/data/fit/42.fit.tmp"; it needs a directory,
        // and dir is null after close or for a null dirPath.
        trans.path = String.format(Locale.getDefault(), "%s%c%s%s", dir.getAbsolutePath(),
                File.separatorChar, String.valueOf(trans.id), TMP_EXT);

        // Writes and decodes share one looper thread, so they run one at a time in enqueue order.
        Message msg = handler.obtainMessage(MSG_WRITE, trans);
        handler.sendMessage(msg);
    }

    void handleWrite(FitTrans trans) {
        FileOutputStream fos = null;
        try {
            if (trans.payload != null) {
                byte[] data = (byte[]) trans.payload;
                // Opened in append mode so successive chunks for the same id build up in one file.
                fos = new FileOutputStream(trans.path, true);
                fos.write(data, 0, data.length);
                fos.close();
                Log.d(TAG, "Write file: " + trans.path);
            }

            // completed marks the final chunk, which may carry no payload at all.
            if (trans.completed) {
                File file = new File(trans.path);
                if (trans.skipCrc || CrcFileUtil.verifyFileCrc(file, false)) {
                    // Drops the last extension: "/data/fit/42.fit.tmp" becomes "/data/fit/42.fit".
                    String path = trans.path.substring(0, trans.path.lastIndexOf("."));
                    File temp = new File(path);
                    if(!file.renameTo(temp)) {
                        throw new IOException("Failed to rename " + trans.path);
                    }
                    if (listener != null) {
                        // The path is switched to the final name before onFileSaved, so the
                        // listener and a later enqueueDecode use the renamed file.
                        trans.path = path;
                        listener.onFileSaved(trans);
                    }
                } else {
                    // A CRC mismatch is handled by the same catch as I/O errors, so the temp file
                    // is deleted and onError is called.
                    throw new FitRuntimeException("CRC ERROR");
                }
            }
        } catch (IOException | FitRuntimeException e) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            Log.e(TAG, "", e);
            // A failure deletes only this transfer's .tmp file.
            if (trans.path.endsWith(TMP_EXT)) {
                //noinspection ResultOfMethodCallIgnored
                new File(trans.path).delete();
            }
            notifyError(trans, e);
        }
    }

    private void notifyError(FitTrans job, Throwable e) {
        if (listener != null) {
            listener.onError(job, e);
        }
    }

    private void notifyMessage(FitTrans job, Mesg mesg) {
        // A null message is the end marker and is logged as "done".
        Log.d(TAG, "Fit message: " + (mesg != null ? mesg.getNum() : "done"));
        if (listener != null) {
            listener.onMessage(job, mesg);
        }
    }

    private void notifyFileInfo(FitTrans job, SessionMesg fileInfo) {
        if (listener != null) {
            listener.onFileInfo(job, fileInfo);
        }
    }

    public void close() {
        if (handler != null) {
            // quit drops messages still queued, and detaching the manager makes the handler ignore
            // any that still arrive.
            handler.getLooper().quit();
            handler.manager = null;
            handler = null;
        }
        // Deletes only ".tmp" files; the directory is cleared afterwards so getFilePath and
        // findFile return null from then on.
        clearTempFiles(false);
        dir = null;
    }

    public void cancel() {
        cancelled = true;
    }

    public void enqueueDecode(FitTrans trans) {
        ensureHandler();
        // A path already set, such as the renamed file from handleWrite, is kept; otherwise the
        // path is "<dir>/<id>.fit".
        if (trans.path == null) {
            trans.path = String.format(Locale.getDefault(), "%s%c%s%s", dir.getAbsolutePath(),
                    File.separatorChar, String.valueOf(trans.id), FIT_EXT);
        }

        Message msg = handler.obtainMessage(MSG_DECODE, trans);
        handler.sendMessage(msg);
    }

    void handleDecode(FitTrans trans) {
        if (decoder == null) {
            decoder = new Decode();
        }
        // Resets decoder state so nothing left from a previous file carries into this one.
        decoder.nextFile();

        InputStream is = null;
        try {
            // 获取文件特征信息
            is = new FileInputStream(trans.path);
            // The first pass only looks for session info to report through onFileInfo.
            decodeStream(trans, is);

            is.close();

            // 正式开始解析
            is = new FileInputStream(trans.path);
            // The first pass consumed the decoder, so it is reset again before the stream of
            // messages is replayed.
            decoder.nextFile();
            Decode.RETURN state = Decode.RETURN.CONTINUE;

            int numRead = 0;
            byte[] data = new byte[512];

            // Stops at the decoder's END_OF_FILE state or at the end of the stream, whichever
            // comes first.
            while (state != Decode.RETURN.END_OF_FILE) {
                numRead = is.read(data, 0, data.length);
                if (numRead == -1) break;

                for (int i = 0; i < numRead; ++i) {
                    state = decoder.read(data[i]);
                    switch (state) {
                        case MESG:
                            Mesg mesg = decoder.getMesg();
                            notifyMessage(trans, mesg);
                            break;
                    }
                }
            }

            // The null message tells the listener that every message has been delivered.
            notifyMessage(trans, null);

        } catch (FitRuntimeException e) {
            // With ignoreErrors a decode error still ends with the null marker, so messages
            // already delivered are treated as a finished file.
            if (trans.ignoreErrors) {
                notifyMessage(trans, null);
            } else {
                notifyError(trans, e);
            }
            Log.e(TAG, "", e);
        } catch (IOException e) {
            notifyError(trans, e);
            Log.e(TAG, "", e);
        } finally {
            // Closes whichever stream is open, including the first one if the first pass threw.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, "", e);
                }
            }
        }
    }

    private void decodeStream(FitTrans trans, InputStream is) throws IOException {
        Decode.RETURN state = Decode.RETURN.CONTINUE;

        int numRead = 0;
        byte[] data = new byte[512];
        while (state != Decode.RETURN.END_OF_FILE) {
            numRead = is.read(data, 0, data.length);
            if (numRead == -1) break;

            for (int i = 0; i < numRead; ++i) {
                state = decoder.read(data[i]);
                switch (state) {
                    case MESG:
                        Mesg mesg = decoder.getMesg();
                        // Messages numbered 18 are wrapped as SessionMesg; file info is reported
                        // only when the sport field is set.
                        if (mesg != null && mesg.getNum() == 18) {
                            SessionMesg fileInfo = new SessionMesg(mesg);
                            if (fileInfo.getSport() != null) {
                                notifyFileInfo(trans, fileInfo);
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Builds "<dir>/<filename>.fit" whether or not the file exists.
     */
    public String getFilePath(String filename) {
        if (dir != null) {
            File file = new File(dir, filename + FIT_EXT);
            return file.getAbsolutePath();
        }
        return null;
    }

    /**
     * Matches the exact name, so searching for "2" only matches "2.fit".
     */
    public File findFile(String filename) {
        if (dir == null) return null;
        // list() returns null when the directory is missing or cannot be read.
        if (dir.list() == null) return null;

        // Exact match on "<filename>.fit", so "2" finds "2.fit" but not "12.fit".
        filename += FIT_EXT;
        for (File file: dir.listFiles()) {
            if (file.getName().equals(filename)) {
                return file;
            }
        }
        return null;
    }

    /**
     * With fit true every file in the directory is deleted; with false only ".tmp" files are.
     */
    public void clearTempFiles(boolean fit) {
        if (dir == null) return;
        if (dir.list() == null) return;

        for (File file : dir.listFiles()) {
            if (file.getName().endsWith(TMP_EXT) || fit) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
    }

    /**
     * Runs on the worker looper and routes write and decode messages to the manager, which is null
     * after close or after the thread dies.
     */
    private static class WorkHandler extends Handler {

        FitManager manager;

        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (manager == null) return;
            switch (msg.what) {
                case MSG_WRITE:
                    manager.handleWrite((FitTrans) msg.obj);
                    break;
                case MSG_DECODE:
                    manager.handleDecode((FitTrans) msg.obj);
                    break;
            }
        }

    }

}
