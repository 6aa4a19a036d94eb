/*
 * Turns a Uri into a file path. Content Uris are queried for the MediaStore DATA column, and any
 * other scheme gives the Uri's own path part.
 */
package im.xingzhe.lib.devices.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Resolves a file or content Uri to a file path.
 */
public final class UriUtils {

    private UriUtils() {
    }

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                // Null when the query gives no cursor or no row, or throws; try-with-resources
                // closes the cursor.
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                return null;
            }
            return null;
        }
        return uri.getPath();
    }
}
