/*
 * Persists workouts, track points and pace points through the app's ContentResolver against the
 * three WorkoutContentProvider URIs, and reads them back. Each save chooses insert or update by
 * whether the object's id is null, and writes a newly inserted row id back into the object so that
 * a later save of the same object updates instead of inserting again. Query helpers build the URI
 * with group_by, limit and offset query parameters. They then either hand back the open Cursor or
 * turn every row into a model object and close the cursor. Sampling helpers call count first and
 * use its result to pick a step for an id-modulo filter.
 */
package im.xingzhe.model;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import im.xingzhe.App;
import im.xingzhe.model.database.PacePoint;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.Workout;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.BikeLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkoutDatabaseHelper {

    /**
     * Inserts when the id is null, otherwise updates the row addressed by the id appended to
     * WORKOUT_URI. Returns the row id, or -1 when the insert yields no URI or the update touches
     * no row. An insert URI whose last segment is not a number throws NumberFormatException.
     */
    public static long save(@NonNull Workout workout) {

        ContentValues values = workout.toContentValues();
        ContentResolver resolver = App.getInstance().getContentResolver();

        Long workoutId = workout.getId();
        if (workoutId == null) {
            Uri newUri = resolver.insert(WorkoutContentProvider.WORKOUT_URI, values);
            if (newUri != null) {
                workoutId = Long.valueOf(newUri.getLastPathSegment());
                // Only a positive id is stored on the workout. A zero or negative segment is still
                // returned to the caller but leaves the id null, so the next save inserts again.
                if (workoutId > 0) {
                    workout.setId(workoutId);
                }
                return workoutId;
            } else {
                return -1;
            }
        } else {
            // An update that matches no row is reported as -1 rather than 0, so both failure paths
            // return the same value.
            int updateRow = resolver.update(ContentUris.withAppendedId(WorkoutContentProvider.WORKOUT_URI, workout.getId()), values, null, null);
            if (updateRow > 0) {
                return workout.getId();
            } else {
                return -1;
            }

        }

    }

    /**
     * Same insert-or-update rule and return values as the workout save, against TRACK_POINT_URI;
     * used for one point at a time, while saveTrackPoints sends many in one batch.
     */
    public static long save(@NonNull Trackpoint trackpoint) {

        ContentValues values = trackpoint.toContentValues();
        ContentResolver resolver = App.getInstance().getContentResolver();

        Long trackpointId = trackpoint.getId();
        if (trackpointId == null) {
            Uri newUri = resolver.insert(WorkoutContentProvider.TRACK_POINT_URI, values);
            if (newUri != null) {
                trackpointId = Long.valueOf(newUri.getLastPathSegment());
                if (trackpointId > 0) {
                    trackpoint.setId(trackpointId);
                }
                return trackpointId;
            } else {
                return -1;
            }
        } else {
            int updateRow = resolver.update(ContentUris.withAppendedId(WorkoutContentProvider.TRACK_POINT_URI, trackpoint.getId()), values, null, null);
            if (updateRow > 0) {
                return  trackpoint.getId();
            } else {
                return -1;
            }
        }

    }

    /**
     * Builds one insert or update operation per point in list order and applies them in a single
     * batch, so results[i] belongs to trackpoints.get(i). Returns the rows written: each insert
     * that yields a positive id counts 1, and each update adds its affected-row count. For
     * example, three new points plus one saved point whose update hits one row returns 3 + 1 = 4.
     */
    public static int saveTrackPoints(@NonNull List<Trackpoint> trackpoints) {

        ContentResolver resolver = App.getInstance().getContentResolver();

        int size = trackpoints.size();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>(size);
        Trackpoint trackpoint;
        for (int i = 0; i < size; i++) {

            trackpoint = trackpoints.get(i);

            if (trackpoint.getId() == null) {
                // Yield is allowed after every operation, so a long batch is split into yield
                // points rather than held as one block.
                operations.add(ContentProviderOperation.newInsert(WorkoutContentProvider.TRACK_POINT_URI)
                        .withValues(trackpoint.toContentValues())
                        .withYieldAllowed(true)
                        .build());
            } else {
                operations.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(WorkoutContentProvider.TRACK_POINT_URI, trackpoint.getId()))
                        .withValues(trackpoint.toContentValues())
                        .withYieldAllowed(true)
                        .build());
            }
        }

        int rows = 0;
        try {
            // applyBatch routes every operation in the list to the provider registered under this
            // authority string.
            ContentProviderResult[] results = resolver.applyBatch("com.imxingzhe", operations);

            int len = results.length;
            ContentProviderResult result;
            for (int i = 0; i < len; i++) {
                result = results[i];

                // Update results carry no URI, only an affected-row count, so that count is added
                // directly.
                if (result.uri == null) {
                    rows += result.count;
                    continue;
                }

                // Insert results carry the new row's URI, whose last segment is its id; only a
                // positive id is written back to the list element and counted.
                Long trackpointId = Long.valueOf(result.uri.getLastPathSegment());

                if (trackpointId > 0) {
                    trackpoints.get(i).setId(trackpointId);
                    rows++;
                }
            }

        } catch (RemoteException | OperationApplicationException e) {
            // A failed batch is only printed: rows stays 0 and no ids are written back, because
            // the results are never read.
            e.printStackTrace();
        }

        return rows;
    }

    /**
     * Same insert-or-update rule and -1 failure value as the other single saves, against
     * PACE_POINT_URI.
     */
    public static long save(@NonNull PacePoint pacePoint) {
        ContentValues values = pacePoint.toContentValues();
        ContentResolver resolver = App.getInstance().getContentResolver();

        Long pacePointId = pacePoint.getId();
        if (pacePointId == null) {
            Uri newUri = resolver.insert(WorkoutContentProvider.PACE_POINT_URI, values);
            if (newUri != null) {
                pacePointId = Long.valueOf(newUri.getLastPathSegment());
                if (pacePointId > 0) {
                    pacePoint.setId(pacePointId);
                }
                return pacePointId;
            } else {
                return -1;
            }
        } else {
            int updateRow = resolver.update(ContentUris.withAppendedId(WorkoutContentProvider.PACE_POINT_URI, pacePoint.getId()), values, null, null);
            if (updateRow > 0) {
                return  pacePoint.getId();
            } else {
                return -1;
            }
        }
    }

    /**
     * Batched counterpart for pace points, with the same index alignment between points and
     * results and the same row counting as saveTrackPoints; a failed batch returns 0 and assigns
     * no ids.
     */
    public static int savePacePoints(@NonNull List<PacePoint> points) {
        ContentResolver resolver = App.getInstance().getContentResolver();

        int size = points.size();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>(size);
        PacePoint pacePoint;
        for (int i = 0; i < size; i++) {

            pacePoint = points.get(i);

            if (pacePoint.getId() == null) {
                operations.add(ContentProviderOperation.newInsert(WorkoutContentProvider.PACE_POINT_URI)
                        .withValues(pacePoint.toContentValues())
                        .withYieldAllowed(true)
                        .build());
            } else {
                operations.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(WorkoutContentProvider.PACE_POINT_URI, pacePoint.getId()))
                        .withValues(pacePoint.toContentValues())
                        .withYieldAllowed(true)
                        .build());
            }
        }

        int rows = 0;
        try {
            ContentProviderResult[] results = resolver.applyBatch("com.imxingzhe", operations);

            int len = results.length;
            ContentProviderResult result;
            for (int i = 0; i < len; i++) {
                result = results[i];

                // Update results add their affected-row count; inserts below count one each when
                // they yield a positive id.
                if (result.uri == null) {
                    rows += result.count;
                    continue;
                }

                Long pacePointId = Long.valueOf(result.uri.getLastPathSegment());

                if (pacePointId > 0) {
                    points.get(i).setId(pacePointId);
                    rows++;
                }
            }

        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }

        return rows;
    }

    /**
     * Deleting a workout that was never saved (null id) does nothing and returns 0; otherwise
     * returns the provider's deleted-row count. The object's id is left set, so saving it again
     * takes the update path and returns -1 once the row is gone.
     */
    public static int delete(@NonNull Workout workout) {
        if (workout.getId() == null) {
            return 0;
        } else {
            ContentResolver resolver = App.getInstance().getContentResolver();
            return resolver.delete(ContentUris.withAppendedId(WorkoutContentProvider.WORKOUT_URI, workout.getId()), null, null);
        }
    }

    /**
     * Same rule as the workout delete: null id returns 0 without touching the provider, and the id
     * is not cleared.
     */
    public static int delete(@NonNull Trackpoint trackpoint) {
        if (trackpoint.getId() == null) {
            return 0;
        } else {
            ContentResolver resolver = App.getInstance().getContentResolver();
            return resolver.delete(ContentUris.withAppendedId(WorkoutContentProvider.TRACK_POINT_URI, trackpoint.getId()), null, null);
        }
    }

    /**
     * Deletes every track point matching the raw where clause; selectionArgs fill its ?
     * placeholders in order.
     */
    public static int deleteTrackPoint(@NonNull String whereClause, String[] selectionArgs) {
        ContentResolver resolver = App.getInstance().getContentResolver();
        return resolver.delete(WorkoutContentProvider.TRACK_POINT_URI, whereClause, selectionArgs);
    }

    /**
     * Same null-id rule as the other single deletes, against PACE_POINT_URI.
     */
    public static int delete(@NonNull PacePoint pacePoint) {
        if (pacePoint.getId() == null) {
            return 0;
        } else {
            ContentResolver resolver = App.getInstance().getContentResolver();
            return resolver.delete(ContentUris.withAppendedId(WorkoutContentProvider.PACE_POINT_URI, pacePoint.getId()), null, null);
        }
    }

    /**
     * Deletes every pace point matching the where clause and its selectionArgs, returning the
     * deleted-row count.
     */
    public static int deletePacePoint(@NonNull String whereClause, String[] selectionArgs) {
        ContentResolver resolver = App.getInstance().getContentResolver();
        return resolver.delete(WorkoutContentProvider.PACE_POINT_URI, whereClause, selectionArgs);
    }

    @Nullable
    public static Workout queryWorkoutById(long id) {
        ContentResolver resolver = App.getInstance().getContentResolver();
        Workout workout = null;
        // Addresses the single row by appending the id to WORKOUT_URI; returns null when no cursor
        // or no row comes back.
        Cursor cursor = resolver.query(ContentUris.withAppendedId(WorkoutContentProvider.WORKOUT_URI, id), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                workout = Workout.parseCursor(cursor);
            }
            cursor.close();
        }
        return workout;
    }

    @Nullable
    public static Workout queryLastExceptionWorkout(long userId) {

        ContentResolver resolver = App.getInstance().getContentResolver();

        Workout workout = null;
        // Picks the workout with the latest start_time among those belonging to the given user or
        // with user_id 0, with loc_source 1 and a WORK_STATUS other than 32; null when none
        // matches.
        Cursor cursor = resolver.query(WorkoutContentProvider.WORKOUT_URI, null,
                "(user_id = ? or user_id = 0) and loc_source = 1 and WORK_STATUS <> 32",
                new String[]{String.valueOf(userId)}, "start_time desc");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                workout = Workout.parseCursor(cursor);
            }
            cursor.close();
        }
        return workout;
    }

    @Nullable
    public static List<Workout> queryWorkout(String selection, String[] selectionArgs, String sortOrder) {
        // Shortcut with no grouping and no paging.
        return queryWorkout(selection, selectionArgs, sortOrder, null, 0, 0);
    }

    @Nullable
    public static List<Workout> queryWorkout(String selection, String[] selectionArgs, String sortOrder,
                                             String groupBy, long limit, long offset) {
        // Returns null only when the provider returns no cursor; an empty result gives an empty
        // list, so callers must handle both.
        Cursor cursor = queryWorkout(null, selection, selectionArgs, sortOrder, groupBy, limit, offset);

        if (cursor != null) {
            List<Workout> workouts = new ArrayList<>(cursor.getCount());
            // Column indexes are looked up once per cursor and reused for every row.
            Map<String, Integer> columnIndexes = cacheColumnIndex(cursor);
            while (cursor.moveToNext()) {
                Workout workout = Workout.parseCursor(cursor, columnIndexes);
                workouts.add(workout);
            }
            cursor.close();
            return workouts;
        }

        return null;
    }

    /**
     * Returns the open cursor unparsed; the caller owns it and must close it.
     */
    public static Cursor queryWorkout(String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy) {
        return queryWorkout(projection, selection, selectionArgs, sortOrder, groupBy, 0, 0);
    }

    /**
     * Grouping and paging travel as URI query parameters rather than SQL, so their effect depends
     * on WorkoutContentProvider reading group_by, limit and offset from the URI.
     */
    public static Cursor queryWorkout(String[] projection, String selection, String[] selectionArgs,
                                      String sortOrder, String groupBy,
                                      long limit, long offset) {
        ContentResolver resolver = App.getInstance().getContentResolver();
        Uri.Builder uriBuilder = WorkoutContentProvider.WORKOUT_URI.buildUpon();

        if (groupBy != null) {
            uriBuilder.appendQueryParameter("group_by", groupBy);
        }

        // A limit of 0 or less means no limit, and offset is sent only with a positive limit:
        // limit 20 and offset 40 append both, while limit 0 and offset 40 append neither.
        if (limit > 0) {
            uriBuilder.appendQueryParameter("limit", String.valueOf(limit));
            if (offset > 0) {
                uriBuilder.appendQueryParameter("offset", String.valueOf(offset));
            }
        }

        return resolver.query(uriBuilder.build(), projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Track point counterpart of the Cursor form of queryWorkout, with the same grouping and
     * paging rules; the caller closes the returned cursor.
     */
    public static Cursor queryTrackPoint(@Nullable String[] projection,
                                                @Nullable String selection,
                                                @Nullable String[] selectionArgs,
                                                @Nullable  String sortOrder,
                                                @Nullable String groupBy,
                                                long limit, long offset) {
        ContentResolver resolver = App.getInstance().getContentResolver();
        Uri.Builder uriBuilder = WorkoutContentProvider.TRACK_POINT_URI.buildUpon();

        if (groupBy != null) {
            uriBuilder.appendQueryParameter("group_by", groupBy);
        }

        if (limit > 0) {
            uriBuilder.appendQueryParameter("limit", String.valueOf(limit));
            if (offset > 0) {
                uriBuilder.appendQueryParameter("offset", String.valueOf(offset));
            }
        }

        return  resolver.query(uriBuilder.build(), projection, selection, selectionArgs, sortOrder);
    }

    @Nullable
    public static List<Trackpoint> queryTrackPoint(@Nullable String[] projection,
                                                         @Nullable String selection,
                                                         @Nullable String[] selectionArgs,
                                                         @Nullable  String sortOrder,
                                                         long limit, long offset) {

        // No grouping here; the same null-versus-empty rule as the workout list query applies.
        Cursor cursor = queryTrackPoint(projection, selection, selectionArgs, sortOrder, null, limit, offset);

        if (cursor != null) {
            List<Trackpoint> trackpoints = new ArrayList<>(cursor.getCount());
            Map<String, Integer> columnIndexes = cacheColumnIndex(cursor);
            while (cursor.moveToNext()) {
                Trackpoint trackpoint = Trackpoint.parseCursor(cursor, columnIndexes);
                trackpoints.add(trackpoint);
            }
            cursor.close();
            return trackpoints;
        }

        return null;
    }

    public static List<Trackpoint> queryTrackPoint(@Nullable String selection,
                                                         @Nullable String[] selectionArgs,
                                                         @Nullable  String sortOrder,
                                                         long limit, long offset) {

        // Loads all columns through the projection-taking overload.
        return queryTrackPoint(null, selection, selectionArgs, sortOrder, limit, offset);
    }

    public static List<Trackpoint> queryTrackPoint(long workoutId, String[] projection, long limit, long offset) {
        // Filters by workout id; a null projection selects all columns.
        return queryTrackPoint(projection, "WORKOUT_ID = ?", new String[]{String.valueOf(workoutId)}, null, limit, offset);
    }

    @Nullable
    public static List<Trackpoint> queryTrackPoint(long workoutId, long limit, long offset) {
        // Paged load of all columns for one workout, with no explicit sort order.
        return queryTrackPoint("WORKOUT_ID = ?", new String[]{String.valueOf(workoutId)}, null, limit, offset);
    }

    @Nullable
    public static List<Trackpoint> queryTrackPoint(long workoutId) {
        // Loads every track point of the workout, unordered and unpaged.
        return queryTrackPoint("WORKOUT_ID = ?", new String[]{String.valueOf(workoutId)}, null, 0, 0);
    }

    /**
     * @param sampleMode 2 按距离排序，其它不指定排序
     */
    public static List<Trackpoint> queryTrackPointForMap(long workoutId, int sampleMode) {
        // 只查询用于绘制地图的必要字段
        String[] projection = {
                "id",
                "latitude",
                "longitude",
                "altitude",
                "point_type"
        };
        // Mode 2 sorts by sum_wheel ascending; any other mode leaves the order to the provider.
        String orderByClause = null;
        if (sampleMode == 2) {
            orderByClause = "sum_wheel asc";
        }

        // Rows are read by position below, so the order of projection must match the indexes 0 to
        // 4 used by the getters.
        Cursor cursor = queryTrackPoint(projection, " workout_id = ?", new String[]{String.valueOf(workoutId)}, orderByClause, null, 0, 0);
        int count = cursor.getCount();

        // A negative count is clamped to 0 because ArrayList rejects a negative capacity.
        List<Trackpoint> trackpoints = new ArrayList<>(count <0 ? 0 : count);
        while (cursor.moveToNext()){
            Trackpoint point = new Trackpoint();
            point.setId(cursor.getLong(0));
            point.setLatitude(cursor.getDouble(1));
            point.setLongitude(cursor.getDouble(2));
            point.setAltitude(cursor.getDouble(3));
            point.setPointType(cursor.getInt(4));
            // Points that fail AppUtils.isValidCoordinate are dropped, so the list can be shorter
            // than the cursor.
            if(AppUtils.isValidCoordinate(point.getLatitude(), point.getLongitude())) {
                trackpoints.add(point);
            }
        }
        cursor.close();
        return trackpoints;
    }

    /**
     * Keeps only the workout's points whose id is a multiple of step, where step is the ceiling of
     * the point count divided by sampleSize, and adds time as a sixth column.
     */
    public static List<Trackpoint> queryTrackPointSample(long workoutId, int sampleMode, int sampleSize){
        String[] projection = {
                "id",
                "latitude",
                "longitude",
                "altitude",
                "point_type",
                "time"
        };
        String orderByClause = null;
        if (sampleMode == 2) {
            orderByClause = "sum_wheel asc";
        }
        long count = count(WorkoutContentProvider.TRACK_POINT_URI, " workout_id = ? ",
                new String[] {String.valueOf(workoutId)});

        // Integer ceiling: count 1000 and sampleSize 300 give 999 / 300 + 1 = 4, and count 0 gives
        // step 1. A sampleSize of 0 throws ArithmeticException.
        int step = (int) ((count - 1) / sampleSize + 1);

        // The filter uses the row id, not the point's position within the workout, so how many
        // rows survive depends on which ids the points hold; with step 4, ids 4, 8, 12 and so on
        // are kept.
        Cursor cursor = queryTrackPoint(projection, " workout_id = ?  AND id % ? = 0",
                new String[] {String.valueOf(workoutId), String.valueOf(step)},
                orderByClause, null, 0, 0);
        int size = cursor.getCount();

        List<Trackpoint> trackpoints = new ArrayList<>(size <0 ? 0 : size);
        while (cursor.moveToNext()){
            Trackpoint point = new Trackpoint();
            point.setId(cursor.getLong(0));
            point.setLatitude(cursor.getDouble(1));
            point.setLongitude(cursor.getDouble(2));
            point.setAltitude(cursor.getDouble(3));
            point.setPointType(cursor.getInt(4));
            // Column 5 is time, the extra column this method adds over queryTrackPointForMap.
            point.setTime(cursor.getLong(5));
            // As in the map query, invalid coordinates are dropped after sampling, so the list can
            // fall below the sampled count.
            if(AppUtils.isValidCoordinate(point.getLatitude(), point.getLongitude())) {
                trackpoints.add(point);
            }
        }
        cursor.close();
        return trackpoints;
    }

    @Nullable
    public static Trackpoint queryLastTrackPoint(long workoutId) {
        Trackpoint trackpoint = null;
        // Sorted newest first by TIME; the whole result is fetched but only its first row is
        // parsed. Null when the workout has no points or no cursor comes back.
        Cursor cursor = queryTrackPoint(null, "WORKOUT_ID = ?",
                new String[]{String.valueOf(workoutId)}, "TIME DESC",
                null, 0, 0);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                trackpoint = Trackpoint.parseCursor(cursor);
            }
            cursor.close();
        }
        return trackpoint;
    }

    public static double queryAvgGpsAltitude(long workoutId) {
        double avgAltitude = 0;
        // Averages altitude_gps over the workout's points whose altitude_ca is not -2147483648,
        // read back through the avg_altitude alias.
        String[] projection = {"AVG(altitude_gps) as avg_altitude"};
        ContentResolver resolver = App.getInstance().getContentResolver();
        Cursor cursor = resolver.query(WorkoutContentProvider.TRACK_POINT_URI, projection,
                "workout_id = ? and altitude_ca <> -2147483648",
                new String[] {String.valueOf(workoutId)}, null);
        // Returns 0 when no cursor or no row comes back.
        if(cursor != null) {
            if (cursor.moveToFirst()) {
                int colIndex = cursor.getColumnIndex("avg_altitude");
                avgAltitude = cursor.getDouble(colIndex);
            }
            cursor.close();
        }
        return avgAltitude;
    }

    /**
     * Same filter and fallback as queryAvgGpsAltitude, but averages altitude_ca.
     */
    public static double queryAvgPTAltitude(long workoutId) {
        double avgAltitude = 0;
        String[] projection = {"AVG(altitude_ca) as avg_altitude"};
        ContentResolver resolver = App.getInstance().getContentResolver();
        Cursor cursor = resolver.query(WorkoutContentProvider.TRACK_POINT_URI, projection,
                "workout_id = ? and altitude_ca <> -2147483648",
                new String[] {String.valueOf(workoutId)}, null);
        if(cursor != null) {
            if (cursor.moveToFirst()) {
                int colIndex = cursor.getColumnIndex("avg_altitude");
                avgAltitude = cursor.getDouble(colIndex);
            }
            cursor.close();
        }
        return avgAltitude;
    }

    @Nullable
    public static List<PacePoint> queryPacePoint(@Nullable String selection,
                                                @Nullable String[] selectionArgs,
                                                @Nullable String sortOrder,
                                                int limit, int offset) {
        ContentResolver resolver = App.getInstance().getContentResolver();
        Uri uri;
        // Paging is added only for a positive limit, and offset only together with it; this query
        // offers no group_by.
        if (limit > 0) {
            Uri.Builder uriBuilder = WorkoutContentProvider.PACE_POINT_URI.buildUpon()
                    .appendQueryParameter("limit", String.valueOf(limit));
            if (offset > 0) {
                uriBuilder.appendQueryParameter("offset", String.valueOf(offset));
            }
            uri = uriBuilder.build();
        } else {
            uri = WorkoutContentProvider.PACE_POINT_URI;
        }

        List<PacePoint> pacePoints = null;
        Cursor cursor = resolver.query(uri, null, selection, selectionArgs, sortOrder);
        // Null when no cursor comes back; otherwise every row is parsed with cached column indexes
        // and the cursor is closed.
        if (cursor != null) {
            pacePoints = new ArrayList<>(cursor.getCount());
            Map<String, Integer> columnIndexes = cacheColumnIndex(cursor);
            while (cursor.moveToNext()) {
                PacePoint pacePoint = PacePoint.parseCursor(cursor, columnIndexes);
                pacePoints.add(pacePoint);
            }
            cursor.close();
        }

        return pacePoints;
    }

    @Nullable
    public static List<PacePoint> queryPacePoint(@NonNull String workoutUuid) {
        // All pace points of the workout identified by uuid, unpaged and in provider order.
        return queryPacePoint("workout_uuid = ?", new String[]{workoutUuid}, null, 0, 0);
    }

    @Nullable
    public static List<PacePoint> querySimplePacePoint(@NonNull String workoutUuid, int sample) {

        // Counts the workout's pace points first so the step can be sized to the requested sample.
        long count = count(WorkoutContentProvider.PACE_POINT_URI, " workout_uuid = ? ", new String[] {workoutUuid});

        // Same ceiling as queryTrackPointSample: count 250 and sample 100 give 249 / 100 + 1 = 3;
        // sample 0 throws ArithmeticException. Rows of type 2 or 3 pass the filter whatever their
        // id, so the result can hold more than the id-multiple rows.
        int step = (int) ((count - 1) / sample + 1);

        BikeLogger.logVerbose("WorkoutDb", "getSampleList, count = " + count + ", step = " + step + ", sample = " + sample);
        // 类型 2、3 为半马、全马配速点，始终保留
        return queryPacePoint(" workout_uuid = ? and (id % ? = 0 or type = ? or type = ?)",
                new String[] {workoutUuid, String.valueOf(step), String.valueOf(2), String.valueOf(3)}, null, 0, 0);
    }

    @Nullable
    public static PacePoint queryLastPacePoint(@NonNull String workoutUuid) {

        // Limit 1 with ID DESC returns the pace point with the highest id; null when the workout
        // has none.
        Uri.Builder uriBuilder = WorkoutContentProvider.PACE_POINT_URI.buildUpon()
                .appendQueryParameter("limit", "1");

        PacePoint point = null;
        ContentResolver resolver = App.getInstance().getContentResolver();
        Cursor cursor = resolver.query(uriBuilder.build(), null,
                "workout_uuid = ?",
                new String[]{workoutUuid},
                "ID DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                point = PacePoint.parseCursor(cursor);
            }
            cursor.close();
        }

        return point;
    }

    /**
     * @return 是否存在半马配速点
     */
    public static boolean hasHalfMarathonPoint(@NonNull String workoutUuid) {
        // True when at least one pace point of the workout has type 2.
        long count = count(WorkoutContentProvider.PACE_POINT_URI,
                "workout_uuid = ? and type = ?",
                new String[]{workoutUuid, String.valueOf(2)});
        return count > 0;
    }

    /**
     * @return 是否存在全马配速点
     */
    public static boolean hasFullMarathonPoint(@NonNull String workoutUuid) {
        // True when at least one pace point of the workout has type 3.
        long count = count(
                WorkoutContentProvider.PACE_POINT_URI,
                "workout_uuid = ? and type = ?",
                new String[]{workoutUuid, String.valueOf(3)});
        return count > 0;
    }

    /**
     * Track points are counted by workout id, pace points below by workout uuid.
     */
    public static long countTackPoint(long workoutId) {
        return count(WorkoutContentProvider.TRACK_POINT_URI, "workout_id = ?", new String[]{String.valueOf(workoutId)});
    }

    public static long countPacePoint(@NonNull String workoutUuid) {
        return count(WorkoutContentProvider.PACE_POINT_URI, "workout_uuid = ?", new String[]{workoutUuid});
    }

    /**
     * Runs COUNT(ID) over the uri with the given filter and reads column 0, so the uri's table
     * must have an ID column. Returns 0 when the cursor is null or has no row.
     */
    public static long count(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {

        long count = 0;
        ContentResolver resolver = App.getInstance().getContentResolver();
        String[] projection = new String[]{"COUNT(ID) AS _COUNT"};
        Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Maps each column name, upper-cased, to its index so row parsers avoid a name lookup per row.
     * Lookups into the map must use upper-case keys, and names differing only in case collapse to
     * one key, the last one put.
     */
    private static Map<String, Integer> cacheColumnIndex(Cursor cursor) {
        String[] columnNames = cursor.getColumnNames();
        Map<String, Integer> columnIndexes = new HashMap<>();
        int index;
        for (String name: columnNames) {
            index = cursor.getColumnIndex(name);
            columnIndexes.put(name.toUpperCase(), index);
        }
        return columnIndexes;
    }

}
