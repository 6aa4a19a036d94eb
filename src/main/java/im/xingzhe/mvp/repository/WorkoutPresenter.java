/*
 * Loads a user's workout history for display by combining the local SQLite workout table with
 * server responses, and sends per-workout actions to the server. Year lists come either from the
 * HistoryYears cache plus local rows (loadWorkoutIds) or from the server summary, which also
 * rewrites that cache (loadTrackIds). A year's month sections are built either from local
 * aggregates (loadWorkoutList) or by reconciling the server's list for that year with local rows
 * (loadWorkoutListGrouped), which queues deletions and saves on a background executor. Full
 * workout details and track points are downloaded on demand, the points in pages that are written
 * in one transaction after the last page. Each method that returns an Observable subscribes it on
 * the io scheduler.
 */
package im.xingzhe.mvp.repository;

import im.xingzhe.model.SugarDatabase;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.orm.SugarRecord;
import com.orm.SugarTransactionHelper;
import com.orm.query.Select;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.adapter.WorkoutHistoryAdapter;
import im.xingzhe.common.cache.CacheEntity;
import im.xingzhe.common.cache.CacheManager;
import im.xingzhe.common.cache.CacheType;
import im.xingzhe.model.WorkoutDatabaseHelper;
import im.xingzhe.model.database.Segment;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.Workout;
import im.xingzhe.model.json.ServerCodeJson;
import im.xingzhe.model.json.ServerJson;
import im.xingzhe.model.json.WorkoutSlopeBean;
import im.xingzhe.model.json.WorkoutSlopePointBean;
import im.xingzhe.mvp.contract.WorkoutRemoteSource;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.ApiResponse;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.network.ObservableRequests;
import im.xingzhe.task.ExecutorManager;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.Enums;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Serves the remote-source contract from both the server API and the local workout table; it
 * declares no instance fields of its own, so each method works from its arguments, the database
 * and the cache.
 */
public class WorkoutPresenter extends WorkoutSocialRepository implements WorkoutRemoteSource {

    /**
     * Number of track points requested per download call; a page shorter than this is taken as the
     * last one by fetchTrackpoints.
     */
    private static final int POINT_PAGE_SIZE = 1000;
    /**
     * Order matters: queryWorkoutsByMonth puts the month at cursor index 0 and then reads these 25
     * columns from indexes 1 to 25 in exactly this order, so adding, removing or reordering a name
     * here means shifting every index there.
     */
    private static final String COLUMNS = "id, sport, upload_status, server_id, title, hidden, distance, credits, cadence_source, heart_source, loc_source, avg_speed, elevation_gain, matched_segments, threed_workout, like_count, comment_count, uuid, thumbnail, start_time, full_data, synchronise, modify_time, upload_time, category";

    /**
     * Builds the year list offline: it starts from the years cached by loadTrackIds and adds any
     * year that has a finished local workout for this user, giving the newest year first.
     */
    @Override
    public Observable<List<Integer>> loadWorkoutIds(final long userId) {
        return Observable.just(userId).subscribeOn(Schedulers.io())
                .flatMap(new Func1<Long, Observable<List<Integer>>>() {
                    @Override
                    public Observable<List<Integer>> call(Long aLong) {
                        // The cache entry is keyed by HistoryYears and the user id; only its first
                        // entry is read, as a JSON array of integers.
                        final List<CacheEntity> entityList = CacheManager.getInstance().findBySubType(
                                CacheType.HistoryYears, userId);
                        if (entityList == null || entityList.isEmpty()) {
                            // With no cached entry the stream emits a single null rather than an
                            // empty list, so subscribers must handle null.
                            return Observable.just(null);
                        } else {
                            // queryWorkoutYears returns one year per matching workout row, so it
                            // can repeat a year; the contains check keeps each year once in the
                            // merged list.
                            List<Integer> localYears = queryWorkoutYears(userId);
                            List<Integer> cacheYears = JSON.parseArray(entityList.get(0).getContent(), Integer.class);
                            for (Integer y: localYears) {
                                if (!cacheYears.contains(y)) {
                                    cacheYears.add(y);
                                }
                            }
                            // Sorts in descending order: for values {3, 5, 4}, 5 against 3 gives
                            // -1 so 5 goes first, and the result is {5, 4, 3}.
                            Collections.sort(cacheYears, new Comparator<Integer>() {
                                @Override
                                public int compare(Integer lhs, Integer rhs) {
                                    if (rhs.equals(lhs)) {
                                        return 0;
                                    } else if (rhs > lhs) {
                                        return 1;
                                    } else {
                                        return -1;
                                    }
                                }
                            });
                            return Observable.just(cacheYears);
                        }
                    }
                });
    }

    /**
     * Fetches the years that have workouts from the server summary, merges in local uploaded
     * years, sorts them newest first and stores the result in the HistoryYears cache that
     * loadWorkoutIds reads later.
     */
    @Override
    public Observable<List<Integer>> loadTrackIds(final long userId) {
        final okhttp3.Call request = ApiClient2.getWorkoutSummary(userId);
        return Observable.create(new NetSubscribe(request))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<Integer>>>() {
                    @Override
                    public Observable<List<Integer>> call(String s) {
                        ServerJson serverJson = JSON.parseObject(s, ServerJson.class);
                        JSONArray array = JSON.parseArray(serverJson.getData());
                        List<Integer> years = new ArrayList<>(array.size());
                        // Array elements may come back as JSONObject or as another value; anything
                        // else is turned into a string and parsed again, so each element still
                        // gives its "year" field.
                        for (Object obj : array) {
                            JSONObject jsonObj;
                            if (obj instanceof JSONObject) {
                                jsonObj = (JSONObject) obj;
                            } else {
                                jsonObj = JSON.parseObject(obj.toString());
                            }
                            Integer y = jsonObj.getInteger("year");
                            years.add(y);
                        }

                        // Adds the years of local rows matched by queryUploadedYears, skipping
                        // years the server already listed, so a year stays on the list even before
                        // the server reports it.
                        List<Integer> queryList = queryUploadedYears(userId);
                        for (Integer i : queryList) {
                            if (!years.contains(i)) {
                                years.add(i);
                            }
                        }
                        Collections.sort(years, new Comparator<Integer>() {
                            @Override
                            public int compare(Integer lhs, Integer rhs) {
                                if (rhs.equals(lhs)) {
                                    return 0;
                                } else if (rhs > lhs) {
                                    return 1;
                                } else {
                                    return -1;
                                }
                            }
                        });

                        // Replaces the cached list for this user; this is the value loadWorkoutIds
                        // starts from when it runs without the network.
                        CacheManager.getInstance().put(CacheType.HistoryYears, userId, JSON.toJSONString(years), true);
                        BikeLogger.logDebug("user_history", JSON.toJSONString(years));
                        return Observable.just(years);
                    }
                });
    }

    /**
     * Builds a year's month sections only from the local table: SQL sums give each month's totals,
     * and queryWorkoutsByMonth supplies the workouts themselves.
     */
    @Override
    public Observable<List<WorkoutHistoryAdapter.WorkoutSection>> loadWorkoutList(final int year, final long userId) {
        return Observable.create(new Observable.OnSubscribe<List<WorkoutHistoryAdapter.WorkoutSection>>() {
            @Override
            public void call(Subscriber<? super List<WorkoutHistoryAdapter.WorkoutSection>> subscriber) {
                // 获取起止时间
                Calendar calendar = createEpochCalendar();
                // The calendar starts at local midnight of the epoch's first day, so setting the
                // year gives local midnight on the first day of that year, and setting year + 1
                // gives the exclusive upper bound.
                calendar.set(Calendar.YEAR, year);
                long startTime = calendar.getTimeInMillis();
                calendar.set(Calendar.YEAR, year + 1);
                long endTime = calendar.getTimeInMillis();
                // 获取按月分类的 workout
                HashMap<String, List<Workout>> month2workout = queryWorkoutsByMonth(startTime, endTime, userId);
                // 统计时间与距离
                SQLiteDatabase db = SugarDatabase.getSugarDb().getDB();
                // Rows with USER_ID 0 are counted along with the user's own. The month is a
                // two-digit local-time string taken from START_TIME in milliseconds, the same key
                // queryWorkoutsByMonth uses, so both sides group identically.
                Cursor statsCursor = db.rawQuery("select SUM(DISTANCE),SUM(DURATION)," +
                                "SUM(CREDITS),strftime('%m', START_TIME/1000,'unixepoch','localtime') as month " +
                                "from workout " +
                                "where (workout.USER_ID=? or workout.USER_ID=0) " +
                                "and START_TIME>=? " +
                                "and START_TIME<? " +
                                "and WORK_STATUS=32 " +
                                "and (loc_source<>2 or synchronise=1) " +
                                "group by month " +
                                "order by START_TIME DESC",
                        new String[]{String.valueOf(userId), String.valueOf(startTime),
                                String.valueOf(endTime)});
                ArrayList<WorkoutHistoryAdapter.WorkoutSection> workoutSections =
                        new ArrayList<>(statsCursor.getCount());
                while (statsCursor.moveToNext()) {
                    WorkoutHistoryAdapter.WorkoutSection section = new WorkoutHistoryAdapter.WorkoutSection();
                    // Column indexes follow the select list: distance sum, duration sum, credits
                    // sum, then the month string.
                    section.totalDistance = statsCursor.getInt(0);
                    section.duration = statsCursor.getInt(1);
                    section.totalScore = statsCursor.getDouble(2);
                    section.month = statsCursor.getString(3);
                    // Copies that month's list from the map built above; the lookup succeeds
                    // because both queries filter the same rows and use the same month expression.
                    section.workouts = new ArrayList<>(month2workout.get(section.month));
                    workoutSections.add(section);
                }
                statsCursor.close();
                subscriber.onNext(workoutSections);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }

	/**
	 * Returns the totals for one month of one year from local rows, without the workout list; the
	 * month argument must use the same two-digit form as the strftime result.
	 */
	@Override
	public Observable<WorkoutHistoryAdapter.WorkoutSection> loadWorkoutItem(
			final long userId, final int year, final String month) {
		return Observable.create(new Observable.OnSubscribe<WorkoutHistoryAdapter.WorkoutSection>() {
			@Override
			public void call(Subscriber<? super WorkoutHistoryAdapter.WorkoutSection> subscriber) {
				// 获取起止时间
				Calendar calendar = createEpochCalendar();
				calendar.set(Calendar.YEAR, year);
				long startTime = calendar.getTimeInMillis();
				calendar.set(Calendar.YEAR, year + 1);
				long endTime = calendar.getTimeInMillis();
				// 统计时间与距离
				SQLiteDatabase db = SugarDatabase.getSugarDb().getDB();
				Cursor statsCursor = db.rawQuery("select SUM(DISTANCE),SUM(DURATION)," +
								"SUM(CREDITS),strftime('%m', START_TIME/1000,'unixepoch','localtime') as month " +
								"from workout " +
								"where (workout.USER_ID=? or workout.USER_ID=0) " +
								"and START_TIME>=? " +
								"and START_TIME<? " +
								"and month=? " +
								"and WORK_STATUS=32 " +
								"and (loc_source<>2 or synchronise=1)",
						new String[]{String.valueOf(userId), String.valueOf(startTime),
								String.valueOf(endTime), month});
				// The section stays null when the cursor has no first row, and that null is what
				// gets emitted.
				WorkoutHistoryAdapter.WorkoutSection section = null;
				if (statsCursor.moveToFirst()) {
					section = new WorkoutHistoryAdapter.WorkoutSection();
					section.totalDistance = statsCursor.getInt(0);
					section.duration = statsCursor.getInt(1);
					section.totalScore = statsCursor.getDouble(2);
					section.month = statsCursor.getString(3);
				}
				statsCursor.close();
				subscriber.onNext(section);
				subscriber.onCompleted();
			}
		}).subscribeOn(Schedulers.io());
	}

    /**
     * Reconciles the server's workout list for a year with local rows: remote entries update or
     * create local workouts, local uploaded entries the server no longer lists are deleted, and
     * the merged month sections are emitted, sorted newest first.
     */
    @Override
    public Observable<List<WorkoutHistoryAdapter.WorkoutSection>> loadWorkoutListGrouped(final int year, final long userId, final HashMap<String, List<Workout>> month2workout) {
        final okhttp3.Call request = ApiClient2.getWorkoutList(year, userId);
        return Observable.create(new NetSubscribe(request))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<WorkoutHistoryAdapter.WorkoutSection>>>() {
                    @Override
                    public Observable<List<WorkoutHistoryAdapter.WorkoutSection>> call(String s) {
                        Calendar calendar = createEpochCalendar();
                        calendar.set(Calendar.YEAR, year);
                        long startTime = calendar.getTimeInMillis();
                        calendar.set(Calendar.YEAR, year + 1);
                        long endTime = calendar.getTimeInMillis();
                        final HashMap<String, Workout> allLocalWorkout = new HashMap<String, Workout>();
                        // Without a caller-supplied map, the local set comes from a query limited
                        // to rows with this exact user id; with a map, every workout in it is
                        // indexed by uuid instead.
                        if (month2workout == null) {
                            List<Workout> list =
                                    Select.from(Workout.class)
                                            .where("USER_ID=? and START_TIME>=? and START_TIME<? and WORK_STATUS=32 and (loc_source<>2 or synchronise=1)",
                                                    new String[]{String.valueOf(userId), String.valueOf(startTime),
                                                    String.valueOf(endTime)})
                                            .list();
                            for (Workout workout : list) {
                                allLocalWorkout.put(workout.getUuid(), workout);
                            }
                        } else {
                            for (List<Workout> workouts : month2workout.values()) {
                                for (Workout workout : workouts) {
                                    allLocalWorkout.put(workout.getUuid(), workout);
                                }
                            }
                        }

                        // Calendar months count from 0, so a MONTH of 6 plus one is formatted as
                        // "07", the same two-digit form used as the month key elsewhere.
                        DecimalFormat formatter = new DecimalFormat("00");


                        final HashMap<String, WorkoutHistoryAdapter.WorkoutSection> month2Section = new HashMap<String, WorkoutHistoryAdapter.WorkoutSection>();
                        final List<WorkoutHistoryAdapter.WorkoutSection> monthSections = new ArrayList<WorkoutHistoryAdapter.WorkoutSection>();
                        org.json.JSONArray jsonArray = null;
                        try {
                            ServerJson workoutsJson = JSON.parseObject(s, ServerJson.class);
                            jsonArray = new org.json.JSONArray(workoutsJson.getData());
                            BikeLogger.logDebug("bici_bike", "request workouts jsonArray length = " + jsonArray.length());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                org.json.JSONObject workoutObject = jsonArray.getJSONObject(i);
                                Workout workoutRemote = new Workout(workoutObject, true);
                                // Removing each matched uuid leaves allLocalWorkout holding only
                                // the local workouts the server list did not include; the deletion
                                // pass below works from that remainder. If parsing throws partway,
                                // the error goes to the subscriber and nothing is deleted.
                                Workout workout = allLocalWorkout.remove(workoutRemote.getUuid());
                                // Setting the flag lets this workout pass the "(loc_source<>2 or
                                // synchronise=1)" filter that the local queries apply.
                                if (workoutRemote.getLocSource() == 2) {
                                    workoutRemote.setSynchronise(true);
                                }
                                if (workout != null) {
                                    // 已同步的workout，需要检查是否需要更新
                                    if (workout.getUploadStatus() == Enums.UploadStatus.Uploaded
                                            && workout.getModifyTime() < workoutRemote.getModifyTime()) {
                                        // Example: local end time 50 and remote end time 60 give
                                        // newer = true, so full data becomes false (the points
                                        // must be downloaded again) and the descriptive fields
                                        // below are copied from the server; with a remote end time
                                        // of 40, newer is false and the full-data flag is kept.
                                        boolean newer = workout.getEndTime() <= workoutRemote.getEndTime();
                                        // 旧数据被覆盖，需要重新下载轨迹点
                                        workout.setFullData((workout.isFullData() && !newer));
                                        if (newer) {
                                            // 需要保留的字段
                                            workout.setModifyTime(workoutRemote.getModifyTime());
                                            workout.setSport(workoutRemote.getSport());
                                            workout.setServerId(workoutRemote.getServerId());
                                            workout.setTitle(workoutRemote.getTitle());
                                            workout.setHidden(workoutRemote.getHidden());
                                            workout.setDistance(workoutRemote.getDistance());
                                            workout.setCredits(workoutRemote.getCredits());
                                            workout.setCadenceSource(workoutRemote.getCadenceSource());
                                            workout.setHeartSource(workoutRemote.getHeartSource());
                                            workout.setLocSource(workoutRemote.getLocSource());
                                            workout.setAvgSpeed(workoutRemote.getAvgSpeed());
                                            workout.setElevationGain(workoutRemote.getElevationGain());
                                            workout.setUuid(workoutRemote.getUuid());
                                            workout.setThumbnail(workoutRemote.getThumbnail());
                                            workout.setStartTime(workoutRemote.getStartTime());
                                            workout.setDuration(workoutRemote.getDuration());
                                        }
                                        // 可以实时更新的字段
                                        workout.setMatchedSegments(workoutRemote.getMatchedSegments());
                                        workout.setThreedWorkout(workoutRemote.getThreedWorkout());
                                        workout.setLikeCount(workoutRemote.getLikeCount());
                                        workout.setCommentCount(workoutRemote.getCommentCount());
                                        workout.setCredits(workoutRemote.getCredits());
                                    }
                                } else {
                                    // A workout not found locally is taken from the server as is
                                    // and marked as not holding full data, so its track points are
                                    // downloaded later.
                                    workout = workoutRemote;
                                    workout.setFullData(false);
                                    workout.setUserId(userId);
                                    // 0x20 is 32, the WORK_STATUS value the local queries filter
                                    // on, so the saved row shows up in later local loads.
                                    workout.setWorkStatus(0x20);
                                }
                                // The shared calendar is reused only to find the month of each
                                // start time; the year range was already computed above.
                                calendar.setTimeInMillis(workout.getStartTime());
                                int month = calendar.get(Calendar.MONTH);
                                addWorkoutToMonth(formatter.format((month + 1)), month2Section, monthSections, workout);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return Observable.error(e);
                        }

                        // The delete list starts as a copy, so entries can be removed from it
                        // while iterating the map's values without changing the map.
                        final ArrayList<Workout> deleteWorkouts = new ArrayList<>(allLocalWorkout.values());
                        for (Workout deleteWorkout : allLocalWorkout.values()) {
                            // A leftover local workout that has not been uploaded stays: it is
                            // kept out of the delete list and still listed in its month.
                            if (deleteWorkout.getUploadStatus() != Enums.UploadStatus.Uploaded) {
                                deleteWorkouts.remove(deleteWorkout);
                                calendar.setTimeInMillis(deleteWorkout.getStartTime());
                                int month = calendar.get(Calendar.MONTH);
                                addWorkoutToMonth(formatter.format((month + 1)), month2Section, monthSections, deleteWorkout);
                            } else {
                                // An uploaded workout missing from the server list is kept if it
                                // was uploaded less than 60 000 ms ago; for example, one uploaded
                                // 30 seconds ago is kept and shown, while one uploaded two minutes
                                // ago is deleted.
                                if (System.currentTimeMillis() - deleteWorkout.getUploadTime() < 1000L * 60) {
                                    deleteWorkouts.remove(deleteWorkout);
                                    calendar.setTimeInMillis(deleteWorkout.getStartTime());
                                    int month = calendar.get(Calendar.MONTH);
                                    addWorkoutToMonth(formatter.format((month + 1)), month2Section, monthSections, deleteWorkout);
                                }
                            }
                        }
                        // Saving runs later on an executor, so this method emits the sections
                        // before the deletes and saves finish.
                        saveWorkouts(userId, startTime, endTime, month2Section, deleteWorkouts);
                        // Sorts months in descending order and each month's workouts by start
                        // time, newest first.
                        sortMonths(monthSections);

                        return Observable.just(monthSections);
                    }
                });
    }

    /**
     * Adds a workout to its month's section, creating the section on first use and putting it in
     * both the map and the list, so both hold the same section objects; duration, distance and
     * credits are summed here in Java rather than by SQL.
     */
    private void addWorkoutToMonth(String month, HashMap<String, WorkoutHistoryAdapter.WorkoutSection> month2Section,
                                   List<WorkoutHistoryAdapter.WorkoutSection> monthSections, Workout workout) {
        WorkoutHistoryAdapter.WorkoutSection monthSection = month2Section.get(month);
        if (monthSection == null) {
            monthSection = new WorkoutHistoryAdapter.WorkoutSection();
            monthSection.month = month;
            month2Section.put(monthSection.month, monthSection);
            monthSection.workouts = new ArrayList<Workout>();
            monthSections.add(monthSection);
        }
        monthSection.duration += workout.getDuration();
        monthSection.totalDistance += workout.getDistance();
        monthSection.totalScore += workout.getCredits();
        monthSection.workouts.add(workout);
    }

    /**
     * Deletes the given workouts and saves every workout in the sections inside one transaction on
     * the executor, so a failure leaves the table as it was.
     */
    private void saveWorkouts(final long userId, final long startTime, final long endTime,
                              final HashMap<String, WorkoutHistoryAdapter.WorkoutSection> month2Section,
                              final ArrayList<Workout> deleteWorkouts) {
        ExecutorManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
                    @Override
                    public void manipulateInTransaction() {
                        // Deletes run before the id lookup, so deleted rows no longer appear in
                        // the uuid map.
                        for (Workout deleteWorkout : deleteWorkouts) {
                            deleteWorkout.delete();
                        }

                        // 获取现有id map
                        HashMap<String, Long> providedIdMap = new HashMap<String, Long>();
                        SQLiteDatabase db = SugarDatabase.getSugarDb().getDB();
                        // Maps uuid to row id for this user's rows in the year range, so workouts
                        // built from server data reuse the id of an existing row instead of being
                        // inserted again.
                        Cursor cursor = db.rawQuery("select id, uuid from workout " +
                                "where workout.USER_ID=? and START_TIME>=? and START_TIME<?", new String[]{String.valueOf(userId), String.valueOf(startTime), String.valueOf(endTime)});
                        while (cursor.moveToNext()) {
                            long id = cursor.getLong(0);
                            String uuid = cursor.getString(1);
                            providedIdMap.put(uuid, id);
                        }
                        cursor.close();
                        // 将id赋值后保存到数据库
                        for (WorkoutHistoryAdapter.WorkoutSection section : month2Section.values()) {
                            for (Workout workout : section.workouts) {
                                // Workouts without a matching uuid keep whatever id they already
                                // carry before save.
                                Long id = providedIdMap.get(workout.getUuid());
                                if (id != null) {
                                    workout.setId(id);
                                }
                                workout.save();
                            }
                        }
                    }
                });
            }
        });
    }

    private void sortMonths(List<WorkoutHistoryAdapter.WorkoutSection> monthSections) {
        // Month strings are compared as numbers, so "12" minus "07" puts December before July.
        Collections.sort(monthSections, new Comparator<WorkoutHistoryAdapter.WorkoutSection>() {
            @Override
            public int compare(WorkoutHistoryAdapter.WorkoutSection lhs, WorkoutHistoryAdapter.WorkoutSection rhs) {
                // 月份降序
                return Integer.valueOf(rhs.month) - Integer.valueOf(lhs.month);
            }
        });
        // Orders workouts by start time descending; equal start times compare as 0.
        Comparator<Workout> workoutComparator = new Comparator<Workout>() {
            @Override
            public int compare(Workout lhs, Workout rhs) {
                if (rhs.getStartTime() == lhs.getStartTime()) {
                    return 0;
                } else if (rhs.getStartTime() > lhs.getStartTime()) {
                    return 1;
                } else {
                    return -1;
                }
            }
        };
        for (WorkoutHistoryAdapter.WorkoutSection section : monthSections) {
            Collections.sort(section.workouts, workoutComparator);
        }
    }

    /**
     * Downloads a workout's full server record; when the local copy is uploaded and does not end
     * later than the server copy, the server copy replaces it, otherwise only the segment and
     * social fields are merged into the local object.
     */
    @Override
    public Observable<Workout> fetchWorkout(final Workout workout) {
        final okhttp3.Call request = ApiClient2.getSegmentWorkout(workout.getServerId());
        return Observable.create(new NetSubscribe(request))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Workout>>() {
                    @Override
                    public Observable<Workout> call(String s) {
                        JSONObject jsonObject = JSON.parseObject(s);
                        try {
                            final Workout serverData = new Workout(
                                    new org.json.JSONObject(jsonObject.getString("workout")), true);
                            // Example: local end time 100 and server end time 100 pass the check,
                            // so the server record is saved under the local id; a local end time
                            // of 120 keeps the local record.
                            if (workout.getEndTime() <= serverData.getEndTime() &&
                                    workout.getUploadStatus() == Enums.UploadStatus.Uploaded) {
                                // Reusing the local id makes the save update the existing row
                                // instead of adding a new one.
                                serverData.setId(workout.getId());
                                if (TextUtils.isEmpty(serverData.getThumbnail())) {
                                    serverData.setThumbnail(workout.getThumbnail());
                                }
                                serverData.setWorkStatus(0x20);
                                serverData.setFullData(true);
                                // Must run before the save because it stores the pace points and
                                // then clears segmentKM on serverData.
                                savePacePoints(serverData);
                                serverData.setFitPath(workout.getFitPath());
                                serverData.setEquipmentInfo(workout.getEquipmentInfo());

                                WorkoutDatabaseHelper.save(serverData);
                                // Point count and the local full-data flag are set after the save,
                                // on the in-memory objects only.
                                serverData.setPointCounts(workout.getPointCounts());
                                workout.setFullData(true);
                                return Observable.just(serverData);
                            } else {
                                // 只更新需要更新的数据
                                workout.setTrackSegments(serverData.getTrackSegments());
                                // These changes stay on the in-memory object; this branch does not
                                // save it.
                                workout.setIsLike(serverData.isLike());
                                workout.setLikeCount(serverData.getLikeCount());
                                workout.setCommentCount(serverData.getCommentCount());
                                return Observable.just(workout);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A JSON parse failure emits null rather than an error, so subscribers
                            // must handle a null workout.
                            return Observable.just(null);
                        }
                    }
                });
    }

    /**
     * Saves the per-kilometre pace points from segmentKM when fewer are stored than the JSON array
     * holds. Example: 3 stored and 5 in the array means all of the workout's points are deleted
     * and written again; 5 stored means none are written. Either way, segmentKM is then cleared,
     * except when it was empty to begin with.
     */
    private void savePacePoints(Workout workout) throws JSONException {
        if (TextUtils.isEmpty(workout.getSegmentKM())) {
            return;
        }

        long pacePointCount = WorkoutDatabaseHelper.countPacePoint(workout.getUuid());
        final org.json.JSONArray segmentJsonArray = new org.json.JSONArray(workout.getSegmentKM());
        if (pacePointCount < segmentJsonArray.length()) {
            WorkoutDatabaseHelper.deletePacePoint("WORKOUT_UUID=?", new String[]{workout.getUuid()});
            workout.savePacePoint();
        }
        workout.setSegmentKM(null);
    }

    @Override
    public Observable<List<Trackpoint>> loadTrackpoints(final Workout workout) {
        Context context = App.getInstance();
        // Records a download event through MobclickAgent before starting.
        MobclickAgent.onEventValue(context, "history_download", null, 1);
        final List<Trackpoint> trackpoints = new ArrayList<>();
        // Starts paging at offset 0 with an empty list that every page appends to.
        return fetchTrackpoints(workout, trackpoints, 0);
    }

    /**
     * Requests one page of points from offset pointIndex and either recurses for the next page or,
     * on a short page, replaces the workout's stored points with everything collected. Example:
     * 2500 points come in pages of 1000, 1000 and 500 at offsets 0, 1000 and 2000, and the third
     * page ends it; exactly 2000 points need a third request that returns 0 points.
     */
    private Observable<List<Trackpoint>> fetchTrackpoints(final Workout workout, final List<Trackpoint> trackpoints, final int pointIndex) {
        final okhttp3.Call request = ApiClient2.downloadTrackPoints(
                workout.getUuid(), workout.getServerId(), pointIndex, POINT_PAGE_SIZE);
        // The workout, the collected list and the offset are passed through the request and read
        // back from the response, so each page works on the same list.
        return Observable.create(new ObservableRequests.CallBuilder(request)
                .addParam("workout", workout)
                .addParam("point_list", trackpoints)
                .addParam("point_count", pointIndex)
                .buildJsonObservable())
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<ApiResponse, Observable<List<Trackpoint>>>() {
                    @Override
                    public Observable<List<Trackpoint>> call(ApiResponse response) {
                        final Workout owner = (Workout) response.getValue("workout");
                        final List<Trackpoint> points = (List<Trackpoint>) response.getValue("point_list");
                        int index = (Integer) response.getValue("point_count");
                        org.json.JSONArray pointsJosn;
                        try {
                            pointsJosn = new org.json.JSONArray(response.readBody());
                            BikeLogger.logDebug("workouts", "get point length = " + pointsJosn.length() + " , " + index);
                            for (int i = 0; i < pointsJosn.length(); i++) {
                                org.json.JSONObject pointObject = pointsJosn.getJSONObject(i);
                                Trackpoint point = new Trackpoint(pointObject);
                                // Each point is tied to the local row id, not the server id.
                                point.setWorkoutId(owner.getId());
                                points.add(point);
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            return Observable.error(e);
                        }

                        // Nothing is written to the database until the last page arrives; an error
                        // on any page emits onError and leaves the stored points untouched.
                        if (pointsJosn.length() < POINT_PAGE_SIZE) {
                            // 没有更多数据
                            SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
                                @Override
                                public void manipulateInTransaction() {
                                    // Deleting and re-saving in one transaction means the stored
                                    // points are either all replaced or all kept.
                                    Trackpoint.deleteByWorkout(owner.getId());
                                    for (Trackpoint trackpoint : points) {
                                        trackpoint.save();
                                    }
                                }
                            });
                            return Observable.just(points);
                        } else {
                            // Continues from the next offset with the same owner and growing list;
                            // each call adds one more network request to the chain.
                            return fetchTrackpoints(owner, points, index + POINT_PAGE_SIZE);
                        }
                    }
                });
    }

    /**
     * Returns this user's (and USER_ID 0) finished workouts in the range, keyed by two-digit month
     * string, each list ordered by start time descending as the SQL returns them.
     */
    private HashMap<String, List<Workout>> queryWorkoutsByMonth(long startTime, long endTime, long userId) {
        SQLiteDatabase db = SugarDatabase.getSugarDb().getDB();

        HashMap<String, List<Workout>> month2workout = new HashMap<>();

        String sql = "select strftime('%m', START_TIME/1000,'unixepoch','localtime') as month, " +
                "" + COLUMNS + " from workout " +
                "where (workout.USER_ID=? or workout.USER_ID=0) and START_TIME>=? and START_TIME<? and WORK_STATUS=32 " +
                "and (loc_source<>2 or synchronise=1) order by START_TIME DESC";

        // Only the columns in COLUMNS are filled in; other workout fields stay at their defaults.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(startTime), String.valueOf(endTime)});
        while (cursor.moveToNext()) {
            // Index 0 is the month alias; the workout columns follow from index 1.
            String month = cursor.getString(0);

            List<Workout> workouts = month2workout.get(month);
            if (workouts == null) {
                workouts = new LinkedList<>();
                month2workout.put(month, workouts);
            }
            Workout workout = new Workout();
            workout.setId(cursor.getLong(1));
            workout.setSport(cursor.getInt(2));
            workout.setUploadStatus(cursor.getShort(3));
            workout.setServerId(cursor.getLong(4));
            workout.setTitle(cursor.getString(5));
            workout.setHidden(cursor.getInt(6));
            workout.setDistance(cursor.getDouble(7));
            workout.setCredits(cursor.getDouble(8));
            workout.setCadenceSource(cursor.getInt(9));
            workout.setHeartSource(cursor.getInt(10));
            workout.setLocSource(cursor.getInt(11));
            workout.setAvgSpeed(cursor.getDouble(12));
            workout.setElevationGain(cursor.getFloat(13));
            workout.setMatchedSegments(cursor.getInt(14));
            workout.setThreedWorkout(cursor.getString(15));
            workout.setLikeCount(cursor.getInt(16));
            workout.setCommentCount(cursor.getInt(17));
            workout.setUuid(cursor.getString(18));
            workout.setThumbnail(cursor.getString(19));
            workout.setStartTime(cursor.getLong(20));
            workout.setFullData(cursor.getInt(21) != 0);
            workout.setUserId(userId);
            workout.setSynchronise(cursor.getInt(22) != 0);
            workout.setModifyTime(cursor.getLong(23));
            workout.setUploadTime(cursor.getLong(24));
            workout.setCategory(cursor.getInt(25));
            // The point count is filled per row from the workout itself, so isWorkoutValid can
            // read it without counting again.
            workout.setPointCounts(workout.getCountByWorkout());

            workouts.add(workout);
        }
        cursor.close();
        return month2workout;
    }

    /**
     * Returns the local-time year of each finished workout of this user, one entry per row, so
     * years can repeat; only rows with this exact user id count.
     */
    private List<Integer> queryWorkoutYears(long userid) {
        SQLiteDatabase db = SugarDatabase.getSugarDb().getDB();
        String sql = "select strftime('%Y', START_TIME/1000,'unixepoch','localtime') as year " +
                "from workout where WORK_STATUS=32 and workout.USER_ID=? and (loc_source<>2 or synchronise=1)";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userid)});
        List<Integer> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            String y = cursor.getString(0);
            int year = Integer.valueOf(y);
            result.add(year);
        }
        cursor.close();
        return result;
    }

    /**
     * Same as queryWorkoutYears, but also leaves out rows whose upload_status is 2.
     */
    private List<Integer> queryUploadedYears(long userid) {
        SQLiteDatabase db = SugarDatabase.getSugarDb().getDB();
        String sql = "select strftime('%Y', START_TIME/1000,'unixepoch','localtime') as year " +
                "from workout where WORK_STATUS=32 and workout.USER_ID=? and upload_status<>2 and (loc_source<>2 or synchronise=1)";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userid)});
        List<Integer> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            String y = cursor.getString(0);
            int year = Integer.valueOf(y);
            result.add(year);
        }
        cursor.close();
        return result;
    }

    /**
     * Answers from the local table only; the list is emitted as returned, so it may repeat a year
     * once per matching workout.
     */
    @Override
    public Observable<List<Integer>> loadSegmentIds(final long userId) {
        return Observable.just(userId).subscribeOn(Schedulers.io())
                .flatMap(new Func1<Long, Observable<List<Integer>>>() {
                    @Override
                    public Observable<List<Integer>> call(Long aLong) {
                        List<Integer> localYears = queryUploadedYears(aLong);
                       return Observable.just(localYears);
                    }
                });
    }

    /**
     * Toggles the workout's hidden flag on the server and, after the request succeeds, stores the
     * new value locally.
     */
    @Override
    public Observable<Workout> uploadWorkout(final Workout workout) {
        // A hidden value of 0 is sent as 1 and any other value is sent as 0.
        int transfromHidden = workout.getHidden() == 0 ? 1 : 0;
        final okhttp3.Call request = ApiClient2.hideShowWorkout(workout.getServerId(), transfromHidden);
        final int visible = transfromHidden;
        return Observable.create(new NetSubscribe(request))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Workout>>() {
                    @Override
                    public Observable<Workout> call(String s) {
                        // The local flag changes only after the server responds, so a failed
                        // request leaves the local row as it was.
                        workout.setHidden(visible);
                        workout.save();
                        return Observable.just(workout);
                    }
                });
    }

    /**
     * Sends the server request to delete this workout's server record, and after it succeeds
     * removes the local workout, its track points and its segments.
     */
    @Override
    public Observable<Workout> saveWorkoutRemote(final Workout workout) {
        final okhttp3.Call request = ApiClient2.deleteWorkout(workout.getServerId(), 0);
        return Observable.create(new NetSubscribe(request)).subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Workout>>() {
                    @Override
                    public Observable<Workout> call(String s) {
                        // 删除运动记录
                        workout.delete();
                        // Points and segments are removed by the workout's local id.
                        Trackpoint.deleteByWorkout(workout.getId());
                        Segment.deleteByWorkout(workout.getId());
                        return Observable.just(workout);
                    }
                });
    }

    /**
     * Returns a calendar set to local midnight at the epoch. Example: for a zone at UTC+8 the
     * epoch reads 08:00 locally; adding -(8 hours + 0 DST) moves it to 00:00 on the same local
     * day.
     */
    private Calendar createEpochCalendar() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(0);
        // Both offsets are taken at the epoch instant and subtracted together.
        calendar.add(Calendar.MILLISECOND, -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)));
        return calendar;
    }

    /**
     * Writes the given comment and like counts to the local workout with this id in the
     * background; nothing is returned to the caller.
     */
    @Override
    public void clearLaps(final long workoutId, final int commentCount, final int likeCount) {
        Observable.just(workoutId).subscribeOn(Schedulers.io())
                .flatMap(new Func1<Long, Observable<Workout>>() {
                    @Override
                    public Observable<Workout> call(Long aLong) {
                        // An unknown id skips the save, and the null workout is passed on to the
                        // empty subscriber.
                        Workout workout = Workout.getById(workoutId);
                        if (workout != null) {
                            workout.setCommentCount(commentCount);
                            workout.setLikeCount(likeCount);
                            workout.save();
                        }
                        return Observable.just(workout);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Workout>() {
                    // The result is ignored; the subscription exists only to run the update.
                    @Override
                    public void call(Workout workout) {
                    }
                });
    }

    /**
     * A workout counts as valid only when it holds full data and has at least one track point;
     * null gives false.
     */
    @Override
    public boolean isWorkoutValid(Workout selectedWorkout) {
        if (selectedWorkout == null) {
            return false;
        }
        long pointCount = selectedWorkout.getPointCounts();
        // A cached count of 0 falls back to counting through the workout, so a count that was
        // never filled in is not mistaken for an empty workout.
        if (pointCount == 0) {
            pointCount = selectedWorkout.getCountByWorkout();
        }
        return selectedWorkout.isFullData() && pointCount > 0;
    }

    /**
     * Passes the token to the server and parses the response body into a ServerCodeJson with no
     * further checks.
     */
    @Override
    public Observable<ServerCodeJson> loadServerCode(String token) {
        final okhttp3.Call request = ApiClient2.getHeatUser(token);
        return Observable.create(new NetSubscribe(request))
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, ServerCodeJson>() {
                    @Override
                    public ServerCodeJson call(String s) {
                        return JSON.parseObject(s, ServerCodeJson.class);
                    }
                });
    }

    /**
     * Sends the action of the given type for this workout and returns the parsed response as is.
     */
    @Override
    public Observable<ServerJson> loadWorkoutServerInfo(long workoutId, int type) {
        final okhttp3.Call request = ApiClient2.workoutAction(workoutId, type);
        return Observable.create(new NetSubscribe(request))
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, ServerJson>() {
                    @Override
                    public ServerJson call(String s) {
                        return JSON.parseObject(s, ServerJson.class);
                    }
                });
    }

    /**
     * Loads a workout's slope data; a response code other than 0 ends the stream with an error.
     */
    @Override
    public Observable<WorkoutSlopeBean> loadSlope(long workoutId) {
        final okhttp3.Call request = ApiClient2.getWorkoutSlope(workoutId);
        return Observable.create(new NetSubscribe(request))
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, WorkoutSlopeBean>() {
                    @Override
                    public WorkoutSlopeBean call(String s) {
                        // parse json
                        ServerCodeJson serverJson = JSON.parseObject(s, ServerCodeJson.class);
                        assert (serverJson != null);
                        // Code 0 means the data is parsed; any other code signals an error.
                        if (serverJson.getCode() == 0) {
                            return JSON.parseObject(serverJson.getData(), WorkoutSlopeBean.class);
                        } else {
                            // An exception thrown inside map is delivered to subscribers through
                            // onError.
                            throw new RuntimeException("slope is null");
                        }
                    }
                });
    }

    /**
     * Loads slope points using both the local workout id and the server id; a non-zero code emits
     * null instead of an error.
     */
    @Override
    public Observable<WorkoutSlopePointBean> loadSlopePoint(long workoutId, int serverId) {
        final okhttp3.Call request = ApiClient2.getWorkoutSlopePoints(workoutId, serverId);
        return Observable.create(new NetSubscribe(request))
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, WorkoutSlopePointBean>() {
                    @Override
                    public WorkoutSlopePointBean call(String s) {
                        // parse json
                        ServerCodeJson serverJson = JSON.parseObject(s, ServerCodeJson.class);
                        assert (serverJson != null);
                        // Only code 0 yields a parsed bean, otherwise
                        // null.
                        if (serverJson.getCode() == 0) {
                            return JSON.parseObject(serverJson.getData(), WorkoutSlopePointBean.class);
                        } else {
                            Observable.error(new Throwable("slope point is null"));
                            return null;
                        }
                    }
                });
    }
}
