/*
 * Coordinates a one-time install of the secondary dex on devices below Lollipop. needsInstall
 * compares the SHA1 digest of classes2.dex, read from the APK manifest, with the one saved in
 * preferences named after the app version. waitForInstall launches LoadResActivity and blocks the
 * caller, polling every 200 ms for up to 60 s until the digests match. The finished broadcast
 * wakes it early.
 */
package im.xingzhe;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class DexLoader {

    public static final String MULTIDEX_FINISHED_ACTION = "im.xingzhe.multiDexFinished";

    public static DexLoader getInstance() {
        if (instance == null) {
            instance = new DexLoader();
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    private static DexLoader instance;
    private static final String DIGEST_KEY = "dex2-SHA1-Digest";
    private static final String INSTALL_FLAG_KEY = "dex2_is_install";

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On the finished broadcast the digest is saved in this process as well, and the
            // thread waiting in waitForInstall is woken through this receiver's monitor.
            if (MULTIDEX_FINISHED_ACTION.endsWith(intent.getAction())) {
                saveDigest(context);
                if (!installTimedOut) {
                    synchronized (finishReceiver) {
                        finishReceiver.notify();
                    }
                }
            }
        }
    };

    private static String cachedDigest;

    private DexLoader() {

    }

    private boolean installTimedOut;

    public static void setInstance(DexLoader loader) {
        instance = loader;
    }

    void waitForInstall(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, LoadResActivity.class));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        context.registerReceiver(finishReceiver, new IntentFilter(MULTIDEX_FINISHED_ACTION));
        long now = System.currentTimeMillis();
        installTimedOut = false;

        // Each pass re-reads the saved digest, so the loop exits as soon as a matching digest is
        // stored, whether by the receiver or by the installing task.
        while (needsInstall(context)) {
            try {
                long waitTime = System.currentTimeMillis() - now;
                Log.d("loadDex", "wait ms :" + waitTime);
                // After 60 000 ms of waiting the method sets installTimedOut and returns early,
                // skipping the unregister below; the receiver then stops calling notify.
                if (waitTime >= 60 * 1000) {
                    installTimedOut = true;
                    return;
                }
                synchronized (finishReceiver) {
                    finishReceiver.wait(200);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        context.unregisterReceiver(finishReceiver);
    }

    static void saveDigest(Context context) {
        context.getSharedPreferences(getPackageInfo(context).versionName, Context.MODE_MULTI_PROCESS).edit().putString(DIGEST_KEY, readDigest(context)).commit();
    }

    static boolean needsInstall(Context context) {
        // Lollipop and later load multiple dex files natively, so this always reports no install
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        String newDigest = readDigest(context);
        // Preferences are named by versionName, so after an upgrade the file is new. Its default
        // empty string then differs from the real digest, which forces an install.
        String oldDigest = context.getSharedPreferences(getPackageInfo(context).versionName, Context.MODE_MULTI_PROCESS).getString(DIGEST_KEY, "");
        return !oldDigest.equals(newDigest);
    }

    static void saveInstallFlag(Context context, boolean isInstall) {
        context.getSharedPreferences(getPackageInfo(context).versionName, Context.MODE_MULTI_PROCESS).edit().putBoolean(INSTALL_FLAG_KEY, isInstall).commit();
    }

    static boolean isInstalled(Context context) {
        return context.getSharedPreferences(getPackageInfo(context).versionName, Context.MODE_MULTI_PROCESS).getBoolean(INSTALL_FLAG_KEY, false);
    }

    private static String readDigest(Context context) {
        // After the first successful read the digest is cached for the life of the process. On any
        // failure, such as a missing manifest or no classes2.dex entry, the method returns null
        // and the cache stays empty.
        if (!TextUtils.isEmpty(cachedDigest)) {
            return cachedDigest;
        }
        String source = context.getApplicationInfo().sourceDir;
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(source);
            Manifest manifest = jarFile.getManifest();
            Attributes value = manifest.getEntries().get("classes2.dex");
            cachedDigest = value.getValue("SHA1-Digest");
            return cachedDigest;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private static PackageInfo getPackageInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getLocalizedMessage());
            // On lookup failure an empty PackageInfo is returned, so versionName is null and the
            // preference calls above pass a null name.
            return new PackageInfo();
        }
    }
}
