package im.xingzhe.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Uris of the app's files for other apps (camera, installer, viewers): through the FileProvider
 * of authority "<package>.fileprovider".
 */
public class UriUtils {

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static Uri getFileUri(Context context, File file) {
        return getUriForFile(context, file);
    }

    public static Uri fromFile(Context context, File file) {
        return getUriForFile(context, file);
    }

    public static String getFilePathFromUri(Context context, Uri uri) {
        return FileUtils.getFilePathFromUri(context, uri);
    }

    /** With grant, the receiving app may read (and write) the uri. */
    public static void setDataAndType(Intent intent, String type, Uri uri, boolean grant) {
        intent.setDataAndType(uri, type);
        if (grant) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    public static void setIntentDataAndType(Intent intent, String type, Uri uri, boolean grant) {
        setDataAndType(intent, type, uri, grant);
    }
}
