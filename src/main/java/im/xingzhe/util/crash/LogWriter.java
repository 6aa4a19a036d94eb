/*
 * Writes lines of timestamp, level letter, tag and message to one file, followed by a stack trace
 * for exceptions. The file is opened on the first write and kept open until close.
 */
package im.xingzhe.util.crash;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends timestamped log lines to a file (debug logs of the sync and the voice announcer).
 */
public class LogWriter {

    private final String path;
    private PrintWriter writer;
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public LogWriter(String path) {
        this.path = path;
    }

    /**
     * Synchronizing keeps lines from several threads from interleaving and also guards the
     * SimpleDateFormat, which must not be used by two threads at once.
     */
    private synchronized void write(String level, String tag, String msg, Throwable tr) {
        try {
            // The file is opened in append mode; after close, the next write reopens it, so close
            // is not final.
            if (writer == null) {
                writer = new PrintWriter(new FileWriter(path, true));
            }
            writer.println(format.format(new Date()) + " " + level + "/" + tag + ": " + msg);
            if (tr != null) {
                writer.println(Log.getStackTraceString(tr));
            }
            // Flushing every line means lines written before a crash are already on disk.
            writer.flush();
        } catch (IOException e) {
            // If the file cannot be opened, writer stays null and the next call tries again.
            e.printStackTrace();
        }
    }

    public void info(String tag, String msg) {
        write("I", tag, msg, null);
    }

    public void logException(String tag, String msg, Throwable tr) {
        write("E", tag, msg, tr);
    }

    public synchronized void close() {
        if (writer != null) {
            writer.close();
            writer = null;
        }
    }
}
