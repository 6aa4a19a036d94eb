/*
 * Exposes the workout, trackpoint and pace_point SQLite tables through content URIs, each
 * addressable as a whole table or as one row by numeric id. A static UriMatcher turns the path
 * into a code, and query, update and delete switch on it, narrowing id URIs by appending an id
 * test to the caller's selection and the path's last segment to its arguments through appendArgs.
 * Database handles come from SugarDatabase, so onCreate first makes sure SugarContext is
 * initialized. Writes that change rows notify observers through the ContentResolver captured in
 * onCreate, and applyBatch runs a batch inside one transaction.
 */
package im.xingzhe.model;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.orm.SugarContext;
import com.orm.SugarRecord;

import java.util.ArrayList;

/**
 * 运动数据相关，记录点和速度点 表
 */
public class WorkoutContentProvider extends ContentProvider {

    private static final String TAG = "WorkoutContentProvider";

    public static final String AUTHORITY = "com.imxingzhe";

    /**
     * Base URI for every path below; a URI is matched only when its authority equals AUTHORITY.
     */
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
    public static final String PATH_TRACK_POINT = "track_point";
    public static final String PATH_PACE_POINT = "pace_point";
    public static final String PATH_WORKOUT = "workout";

    /**
     * Optional query-string keys read only by query; for example track_point?limit=20&offset=40
     * becomes SQLite LIMIT 40,20, skipping 40 rows and returning 20.
     */
    public static final String QUERY_PARAM_LIMIT = "limit";
    public static final String QUERY_PARAM_OFFSET = "offset";
    public static final String QUERY_PARAM_GROUP_BY = "group_by";

    public static final Uri WORKOUT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH_WORKOUT);

    public static final Uri TRACK_POINT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH_TRACK_POINT);

    public static final Uri PACE_POINT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH_PACE_POINT);

    /**
     * Match codes: odd values address a whole table, and even values address one row of the same
     * table.
     */
    private static final int WORKOUT = 1;
    private static final int WORKOUT_ID = 2;
    private static final int TRACK_POINT = 3;
    private static final int TRACK_POINT_ID = 4;
    private static final int PACE_POINT = 5;
    private static final int PACE_POINT_ID = 6;

    /**
     * NO_MATCH makes unregistered URIs return -1, which sends each switch below to its default
     * case.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, PATH_WORKOUT, WORKOUT);
        // "#" matches only a numeric segment, so workout/12 maps to WORKOUT_ID while workout/abc
        // matches nothing.
        uriMatcher.addURI(AUTHORITY, PATH_WORKOUT + "/#", WORKOUT_ID);
        uriMatcher.addURI(AUTHORITY, PATH_TRACK_POINT, TRACK_POINT);
        uriMatcher.addURI(AUTHORITY, PATH_TRACK_POINT + "/#", TRACK_POINT_ID);
        uriMatcher.addURI(AUTHORITY, PATH_PACE_POINT, PACE_POINT);
        uriMatcher.addURI(AUTHORITY, PATH_PACE_POINT + "/#", PACE_POINT_ID);
    }

    /**
     * Stays null when onCreate had no context; every notification checks it first.
     */
    private ContentResolver contentResolver;

    @Override
    public boolean onCreate() {
        Context context = getContext();
        if (context != null) {
            contentResolver = context.getContentResolver();
            try {
                // An uninitialized SugarContext is handled the same way whether the getter returns
                // null or throws NullPointerException.
                if (SugarContext.getSugarContext() == null) {
                    SugarContext.init(context);
                }
            } catch (NullPointerException npe) {
                SugarContext.init(context);
            }
            return true;
        }
        // Returning false reports that the provider failed to load.
        return false;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;

        SQLiteDatabase db = getReadableDB();
        // 分页参数
        String limit = uri.getQueryParameter(QUERY_PARAM_LIMIT);
        String offset = uri.getQueryParameter(QUERY_PARAM_OFFSET);
        String groupBy = uri.getQueryParameter(QUERY_PARAM_GROUP_BY);
        // An empty limit disables paging, and any offset is then dropped; with both present, limit
        // takes the "offset,count" form, so offset 40 and limit 20 give "40,20".
        if (TextUtils.isEmpty(limit)) {
            limit = null;
        } else if (!TextUtils.isEmpty(offset)) {
            limit = offset + "," + limit;
        }
        // The id cases pass no limit; group_by applies to every case, and HAVING is always null.
        switch (uriMatcher.match(uri)) {
            case WORKOUT_ID:
                selectionArgs = appendArgs(selectionArgs, uri.getLastPathSegment());
                // Parentheses keep an OR in the caller's selection from escaping the id test: "a=1
                // OR b=2" becomes "(a=1 OR b=2) AND id=?", and the id is the last argument, so it
                // binds to that final placeholder.
                String idSelection = TextUtils.isEmpty(selection) ? "id=?" : "(" + selection + ") AND id=?";
                cursor = db.query("workout", projection,
                        idSelection, selectionArgs, groupBy, null, sortOrder);
                break;
            case WORKOUT:

                cursor = db.query("workout", projection, selection, selectionArgs,
                        groupBy, null, sortOrder, limit);
                break;
            case TRACK_POINT:
                cursor = db.query("trackpoint", projection, selection,
                        selectionArgs, groupBy, null, sortOrder, limit);
                break;
            case TRACK_POINT_ID:
                selectionArgs = appendArgs(selectionArgs, uri.getLastPathSegment());
                String trackPointIdSelection = TextUtils.isEmpty(selection) ? "id=?" : "(" + selection + ") AND id=?";
                cursor = db.query("trackpoint", projection,
                        trackPointIdSelection, selectionArgs, groupBy, null, sortOrder);
                break;
            case PACE_POINT:
                cursor = db.query("pace_point", projection, selection,
                        selectionArgs, groupBy, null, sortOrder, limit);
                break;
            case PACE_POINT_ID:
                selectionArgs = appendArgs(selectionArgs, uri.getLastPathSegment());
                String paceIdSelection = TextUtils.isEmpty(selection) ? "id=?" : "(" + selection + ") AND id=?";
                cursor = db.query("pace_point", projection,
                        paceIdSelection, selectionArgs, groupBy, null, sortOrder);
                break;

            default:
                // Unknown URIs throw here, while delete returns 0 for them.
                throw new IllegalArgumentException("Unknown URI " + uri + " for query");
        }
        return cursor;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        int match = uriMatcher.match(uri);
        // Table URIs get a vnd.android.cursor.dir type and single-row URIs get a
        // vnd.android.cursor.item type; unknown URIs give null.
        switch (match) {
            case WORKOUT:
                return "vnd.android.cursor.dir/workout";
            case WORKOUT_ID:
                return "vnd.android.cursor.item/workout";
            case TRACK_POINT:
                return "vnd.android.cursor.dir/track-point";
            case TRACK_POINT_ID:
                return "vnd.android.cursor.item/track-point";
            case PACE_POINT:
                return "vnd.android.cursor.dir/pace-point";
            case PACE_POINT_ID:
                return "vnd.android.cursor.item/pace-point";
            default:
                break;
        }
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        SQLiteDatabase db = getWritableDB();
        long id;
        // Only table URIs are accepted; inserting into an id URI throws.
        switch (uriMatcher.match(uri)) {
            case WORKOUT:
                // CONFLICT_REPLACE deletes any row clashing on a unique or primary key and inserts
                // the new one, so sending a row again with an existing id overwrites it.
                id = db.insertWithOnConflict("workout", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case TRACK_POINT:
                id = db.insertWithOnConflict("trackpoint", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case PACE_POINT:
                id = db.insertWithOnConflict("pace_point", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri + " for insert");
        }
        // The new id is appended to the request URI, so workout with id 5 gives workout/5; on
        // failure insertWithOnConflict returns -1, the URI then ends in -1, and no notification is
        // sent.
        Uri result = ContentUris.withAppendedId(uri, id);
        if (id > 0 && contentResolver != null) {
            contentResolver.notifyChange(result, null);
        }
        return result;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int affected;
        SQLiteDatabase db = getWritableDB();
        switch (uriMatcher.match(uri)) {
            case WORKOUT_ID:
                // Same narrowing as in query: the caller's selection in parentheses, AND id=?,
                // with the path id as the last argument.
                selectionArgs = appendArgs(selectionArgs, uri.getLastPathSegment());
                String idSelection = TextUtils.isEmpty(selection) ? "id=?" : "(" + selection + ") AND id=?";
                affected = db.update("workout", values, idSelection, selectionArgs);
                break;
            case WORKOUT:
                affected = db.update("workout", values, selection, selectionArgs);
                break;
            case TRACK_POINT_ID:
                selectionArgs = appendArgs(selectionArgs, uri.getLastPathSegment());
                String trackPointIdSelection = TextUtils.isEmpty(selection) ? "id=?" : "(" + selection + ") AND id=?";
                affected = db.update("trackpoint", values,
                        trackPointIdSelection, selectionArgs);
                break;
            case TRACK_POINT:
                affected = db.update("trackpoint", values, selection, selectionArgs);
                break;
            case PACE_POINT_ID:
                selectionArgs = appendArgs(selectionArgs, uri.getLastPathSegment());
                String paceIdSelection = TextUtils.isEmpty(selection) ? "id=?" : "(" + selection + ") AND id=?";
                affected = db.update("pace_point", values, paceIdSelection, selectionArgs);
                break;
            case PACE_POINT:
                affected = db.update("pace_point", values, selection, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri + " for update");
        }
        // Observers are notified only when at least one row changed, using the request URI.
        if (affected > 0 && contentResolver != null) {
            contentResolver.notifyChange(uri, null);
        }
        return affected;
    }

    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        ContentProviderResult[] result;
        // An exception anywhere in the batch skips setTransactionSuccessful, so endTransaction
        // rolls the transaction back.
        SQLiteDatabase db = getWritableDB();
        // 开启事务
        db.beginTransaction();
        // The base implementation applies each operation in order by calling this provider's
        // insert, update and delete.
        try {
            // 批量执行 execute
            result = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            // Any Throwable, including runtime exceptions and errors, is rethrown wrapped in an
            // OperationApplicationException.
            throw new OperationApplicationException(t);
        } finally {
            db.endTransaction();
        }
        return result;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int affected;

        SQLiteDatabase db = getWritableDB();
        switch (uriMatcher.match(uri)) {
            case WORKOUT:
                // A null selection on a table URI deletes every row of that table.
                affected = db.delete("workout", selection,
                        selectionArgs);
                break;
            case WORKOUT_ID:
                selectionArgs = appendArgs(selectionArgs, uri.getLastPathSegment());
                String idSelection = TextUtils.isEmpty(selection) ? "id=?" : "(" + selection + ") AND id=?";
                affected = db.delete("workout", idSelection, selectionArgs);
                break;
            case TRACK_POINT:
                affected = db.delete("trackpoint", selection, selectionArgs);
                break;
            case TRACK_POINT_ID:
                selectionArgs = appendArgs(selectionArgs, uri.getLastPathSegment());
                String trackPointIdSelection = TextUtils.isEmpty(selection) ? "id=?" : "(" + selection + ") AND id=?";
                affected = db.delete("trackpoint", trackPointIdSelection, selectionArgs);
                break;
            case PACE_POINT:
                affected = db.delete("pace_point", selection, selectionArgs);
                break;
            case PACE_POINT_ID:
                selectionArgs = appendArgs(selectionArgs, uri.getLastPathSegment());
                String paceIdSelection = TextUtils.isEmpty(selection) ? "id=?" : "(" + selection + ") AND id=?";
                affected = db.delete("pace_point", paceIdSelection, selectionArgs);
                break;
            default:
                // Unlike query, insert and update, an unknown URI is not an error here: nothing is
                // deleted and 0 is returned.
                return 0;
        }
        if (affected > 0 && contentResolver != null) {
            contentResolver.notifyChange(uri, null);
        }
        return affected;
    }

    /**
     * 拼接参数
     */
    @NonNull
    private String[] appendArgs(String[] selectionArgs, String id) {
        // Copies into a new array one slot longer, so the caller's array is left unchanged: ["x"]
        // with id "7" gives ["x","7"], and null gives ["7"].
        if (selectionArgs != null) {
            String[] args = new String[selectionArgs.length + 1];
            System.arraycopy(selectionArgs, 0, args, 0, selectionArgs.length);
            selectionArgs = args;
        } else {
            selectionArgs = new String[1];
        }
        selectionArgs[selectionArgs.length - 1] = id;
        return selectionArgs;
    }

    /**
     * Writes go through getDB on the shared SugarDatabase instance, while query uses
     * getReadableDatabase.
     */
    private SQLiteDatabase getWritableDB() {
        return SugarDatabase.getSugarDb().getDB();
    }

    private SQLiteDatabase getReadableDB() {
        return SugarDatabase.getSugarDb().getReadableDatabase();
    }
}
