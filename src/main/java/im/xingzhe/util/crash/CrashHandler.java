/*
 * Records an uncaught exception as a small log file holding the device model, Android release,
 * thread name and stack trace. It then forwards the exception to the crash reporter, and finally
 * passes it to the default handler that existed when this one was built. Each step catches its own
 * failures, so a broken file or reporter does not stop the chain.
 */
package im.xingzhe.util.crash;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an uncaught exception to a crash log in the crash directory, reports it, then hands it
 * to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final File crashDir;
    private final CrashReporter reporter;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(File crashDir, CrashReporter reporter) {
        this.crashDir = crashDir;
        this.reporter = reporter;
        // The handler to chain to is fixed here, so any default handler installed later is never
        // called from this one.
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Names resolve only to the second, so a second crash within the same second overwrites
        // the first file, because FileWriter opened this way does not append.
        String name = "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".log";
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(crashDir, name)))) {
            writer.println(Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
            writer.println("thread: " + thread.getName());
            writer.println(Log.getStackTraceString(throwable));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runtime failures in reporting are swallowed so the previous handler still receives the
        // exception.
        try {
            reporter.report(throwable);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // With no previous handler, nothing further happens here.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
