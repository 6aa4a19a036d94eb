/*
 * Lists the files in an external import folder and imports them one at a time as workouts. A tap
 * on a row, or the sync menu, queues row indexes. importNext takes the head of the queue, and
 * importFile reads that file on an executor thread and then posts a type-1 SyncOptions. The
 * activity listens on the shared bus. A type-3 SyncOptions creates the workout row, RecordMesg and
 * SessionMesg events feed samples and session totals into the workout builder, type 10 marks a
 * failure, and type 1 marks the row imported and starts the next one. The importing flag, the
 * queue and currentPosition are shared by these handlers and by row deletion.
 */
package im.xingzhe.fileimport;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.Sport;

import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.activity.workout.HistoryListActivity;
import im.xingzhe.calc.data.WorkoutSample;
import im.xingzhe.calc.tracking.RecorderFactory;
import im.xingzhe.calc.view.listener.CalcEngine;
import im.xingzhe.fit.FitConverter;
import im.xingzhe.fit.FitReader;
import im.xingzhe.igps.SyncOptions;
import im.xingzhe.model.WorkoutContentProvider;
import im.xingzhe.model.WorkoutDatabaseHelper;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.Workout;
import im.xingzhe.task.ExecutorManager;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.SharedHolder;
import im.xingzhe.view.BikeHeader;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fit 文件列表界面
 */
public class FitListActivity extends BaseActivity {

    @InjectView(R.id.refreshView)
    PtrFrameLayout refreshView;
    @InjectView(R.id.listView)
    ListView listView;

    /**
     * Absolute path of the import folder under external storage; when it is null, onCreate closes
     * the activity before setting anything up.
     */
    private String importDir;
    private List<ImportItem> items = new ArrayList<>();
    /**
     * Row indexes waiting for import, served first in, first out. It holds no duplicates, because
     * both queueing paths check contains before adding.
     */
    private List<Integer> pendingPositions = new ArrayList<>();
    private FitListAdapter adapter;
    private FitReader fitParser = new FitReader();

    /**
     * Timestamp of the latest type-3 event. It serves as the current workout's id and as the key
     * for deleting its Trackpoint rows on failure, and it is zeroed when a file finishes.
     */
    private long workoutId;
    /**
     * Row being imported, or -1 when there is none; setItemState ignores -1, so events that arrive
     * with no current row change no row.
     */
    private int currentPosition = -1;
    /**
     * True from the moment importNext dequeues a row until a type-1 event arrives. While it is
     * true, loadDirectory keeps the list, and newly queued rows show as waiting.
     */
    private boolean importing = false;
    /**
     * Workout taken from the builder at the latest type-3 event; the record and session handlers
     * do nothing while it is still null.
     */
    private Workout workout;
    private CalcEngine workoutBuilder = RecorderFactory.create(3);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fit_list);
        ButterKnife.inject(this);
        initToolbar(true);
        setTitle("文件列表");
        // Registering comes before the first load and any import, so events that the import posts
        // on the bus reach this instance; onDestroy undoes it.
        SharedHolder.getInstance().register(this);

        importDir = FileUtils.buildExternalDirectoryPath(new String[]{"import/fit/"});
        if (importDir == null) {
            finish();
            return;
        }

        adapter = new FitListAdapter(this, items);
        adapter.setOnItemClickListener(new FitListAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(int position) {
                // 开始同步
                queueImport(position);
            }
        });
        listView.setAdapter(adapter);
        BikeHeader header = new BikeHeader(this);
        refreshView.setHeaderView(header);
        refreshView.addPtrUIHandler(header);
        // Pull to refresh rereads the folder. loadDirectory calls refreshList even when it skips
        // the reload, so the refresh animation always ends.
        refreshView.setPtrHandler(new in.srain.cube.views.ptr.PtrDefaultHandler() {
            
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (!TextUtils.isEmpty(importDir)) {
                    loadDirectory(importDir);
                }
            }
            
        });
        
        registerForContextMenu(listView);

        loadDirectory(importDir);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedHolder.getInstance().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lushu_import, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The sync action queues every row that can be imported.
        if (R.id.action_sync == id) {
            syncAll();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Item id 1 is the delete entry that onContextItemSelected checks for.
        menu.add(0, 1, 0, "删除");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // adapterMenuInfo.id equals the row position because FitListAdapter.getItemId returns
        // position. The file is deleted from disk as well as from the list. The row being imported
        // stays; a queued row leaves the queue, and the queued and current rows after it move up.
        if (item.getItemId() == 1 && adapterMenuInfo.id != currentPosition) {
            // 删除
            int position = (int) adapterMenuInfo.id;
            ImportItem importItem = items.remove(position);
            if (importItem != null && importItem.file != null) {
                importItem.file.delete();
            }
            pendingPositions.remove(Integer.valueOf(position));
            // Queued indexes past the removed row drop by one so they still name the same files:
            // with queue [2, 5], deleting row 3 leaves [2, 4].
            for (int i = 0; i < pendingPositions.size(); i++) {
                if (pendingPositions.get(i) > position) {
                    pendingPositions.set(i, pendingPositions.get(i) - 1);
                }
            }
            if (currentPosition > position) {
                currentPosition--;
            }
            adapter.notifyDataSetChanged();
        }
        // Returns true whether or not a row was deleted, so the menu event is consumed either way.
        return true;
    }

    /**
     * Replaces every row with a fresh IDLE item, so earlier import states are lost. A path that is
     * not a directory, or an import still queued or running, keeps the current list.
     */
    private void loadDirectory(String path) {
        File dir = new File(path);
        if (dir.isDirectory() && !importing) {
            items.clear();
            File[] files = dir.listFiles();
            for (File file : files) {
                items.add(new ImportItem(file, ImportItem.STATE_IDLE));
            }
        }

        refreshList();
    }

    private void refreshList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //停止刷新动画，刷新数据
                if (refreshView != null) {
                    refreshView.refreshComplete();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Sets one row's state and redraws the list on the UI thread; a negative position, such as -1
     * when no row is current, is ignored.
     */
    private void setItemState(final int position, final int state) {
        if (position < 0) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (items != null) {
                    items.get(position).state = state;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @OnClick(R.id.historyBtn)
    void historyBtnClick() {
        HistoryListActivity.start(this);
    }

    /********************数据导入********************/

    private void queueImport(int position) {
        // Queues one row only if it is idle or failed and is neither queued nor being imported; a
        // tap on any other row does nothing. When no import is running, the row keeps its old
        // state and importNext starts it at once, and the type-3 event then marks it parsing.
        ImportItem file = items.get(position);
        if ((file.state == ImportItem.STATE_IDLE || file.state == ImportItem.STATE_FAILED)
                && !pendingPositions.contains(position) && position != currentPosition) {
            // 添加一个导入任务
            pendingPositions.add(position);
            if (importing) {
                // 如果已有导入任务在执行，则更新为等待状态
                file.state = ImportItem.STATE_WAITING;
                adapter.notifyDataSetChanged();
            }
            importNext();
        }
    }

    /**
     * Applies the same checks as queueImport to every row and appends the accepted indexes in list
     * order. The list is redrawn once, and importNext runs only when the queue is non-empty.
     */
    private void syncAll() {
        int position = 0;
        for (ImportItem file : items) {
            if ((file.state == ImportItem.STATE_IDLE || file.state == ImportItem.STATE_FAILED)
                    && !pendingPositions.contains(position) && position != currentPosition) {
                // 添加一个导入任务
                pendingPositions.add(position);
                if (importing) {
                    // 如果已有导入任务在执行，则更新为等待状态
                    file.state = ImportItem.STATE_WAITING;
                }
            }
            position++;
        }
        if (!pendingPositions.isEmpty()) {
            adapter.notifyDataSetChanged();
            importNext();
        }
    }

    /**
     * 循环导入
     */
    private void importNext() {
        // Only one import runs at a time. A call made while importing returns at once, and the
        // next row is taken when the type-1 event clears the flag and calls back here.
        if (importing) {
            return;
        }
        importing = true;
        if (pendingPositions == null || pendingPositions.isEmpty()) {
            importing = false;
            return;
        }

        // Takes the oldest queued index: with queue [4, 1], row 4 is imported first and the queue
        // becomes [1].
        currentPosition = pendingPositions.remove(0);
        File file = items.get(currentPosition).file;
        importFile(file);
    }

    private void importFile(final File file) {
        // After readFile returns on the executor thread, a type-1 SyncOptions is posted on the
        // shared bus, and handleIgpsCommand treats it as the end of this file's import.
        ExecutorManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                fitParser.readFile(file);
                // 导入完成
                SharedHolder.getInstance().post(new SyncOptions(1));
            }
        });
    }

    /**
     * 接收 igps cmd commond message 通知
     */
    @com.squareup.otto.Subscribe
    public void onIgpsCMDDatas(final SyncOptions options) {
        handleIgpsCommand(options);
    }

    @com.squareup.otto.Subscribe
    public void onRecordMesg(final RecordMesg record) {
        handleRecordMesg(record);
    }

    @com.squareup.otto.Subscribe
    public void onSessionMesg(final SessionMesg session) {
        handleSessionMesg(session);
    }

    /**
     * Drives the import state from the SyncOptions type: 1 ends the current file, 3 starts a
     * workout for it and 10 records a failure; any other type is only logged.
     */
    private void handleIgpsCommand(final SyncOptions options) {
        BikeLogger.logDebug("igpsTag", "onIgpsCMDDatas : " + options.getType()
                + ", " + options.getTimestamp() + ", " + options.getFlags());

        switch (options.getType()) {
            case 0x01: // 同步完成
                BikeLogger.logDebug("igpsTag", "onIgpsCMDDatas STATUS_CMD_FINISH ....  同步完成  ....");
                // 设置状态
                setItemState(currentPosition, ImportItem.STATE_IMPORTED);
                // Clearing the flag before importNext lets its guard pass, so the next queued row
                // starts; with an empty queue, importing goes idle.
                workoutId = 0;
                currentPosition = -1;
                importing = false;
                importNext();
                break;

            case 0x03: // 开始同步记录
                BikeLogger.logDebug("igpsTag", "onIgpsCMDDatas STATUS_ACTIVITY_START ....  正在解析  ....");
                // 设置状态
                setItemState(currentPosition, ImportItem.STATE_PARSING);
                // The event timestamp becomes the workout id. On failure, Trackpoint rows are
                // deleted by this same id. The builder has saved the workout under a new row id,
                // so that row is stored again under the timestamp.
                workoutId = options.getTimestamp();
                workoutBuilder.startRecording();
                workout = workoutBuilder.getWorkout();
                WorkoutDatabaseHelper.delete(workout);
                workout.setId(workoutId);
                getContentResolver().insert(WorkoutContentProvider.WORKOUT_URI, workout.toContentValues());
                break;
            case 10:
                BikeLogger.logDebug("igpsTag", "onIgpsCMDDatas ... 解析失败 ... " + workoutId);
                // 设置状态
                setItemState(currentPosition, ImportItem.STATE_FAILED);
                // 导入失败，清楚错误数据
                Trackpoint.deleteByWorkout(workoutId);
                // Only the current row is cleared, and importing stays true. When the type-1 event
                // posted after readFile returns arrives, setItemState skips -1, so the row keeps
                // FAILED and the queue moves on.
                currentPosition = -1;
        }
    }

    private void handleRecordMesg(final RecordMesg record) {
        // Records that arrive before the first type-3 event, when no workout exists yet, are
        // dropped. Each other record is converted with FitConverter.toTrackPoint and handed to the
        // builder.
        if (workout == null || record == null) return;
        WorkoutSample workoutSample = FitConverter.toTrackPoint(record, 1);
        workoutBuilder.getDisplayPoint(workoutSample);
    }

    private void handleSessionMesg(final SessionMesg session) {
        // Copies the session totals onto the current workout; a null field leaves the workout's
        // value unchanged.
        if (workout == null) return;

        if (session.getStartTime() != null) {  // 设置开始时间
            workout.setStartTime(session.getStartTime().getDate().getTime());
        }
        if (session.getSport() != null) {  // 设置运动类型
            // Sport codes: walking is 1, running 2, cycling 3, and any other sport 0.
            if (session.getSport() == Sport.WALKING) {
                workout.setSport(1);
            } else if (session.getSport() == Sport.RUNNING) {
                workout.setSport(2);
            } else if (session.getSport() == Sport.CYCLING) {
                workout.setSport(3);
            } else {
                workout.setSport(0);
            }
        }
        if (session.getTotalMovingTime() != null) { // 设置时长
            workout.setDuration(session.getTotalMovingTime().intValue());
        }
        if (session.getTotalDistance() != null) { // 设置距离
            workout.setDistance(session.getTotalDistance().floatValue());
        }
        if (session.getTotalCalories() != null) { // 设置卡路里
            // Calories are multiplied by 1000 before they are stored, so 250 becomes 250000.
            workout.setCalorie(session.getTotalCalories().intValue() * 1000);
        }
        if (session.getAvgSpeed() != null) {  // 设置平均速度
            workout.setAvgSpeed(session.getAvgSpeed().floatValue());
        }
        if (session.getMaxSpeed() != null) {  // 设置最大速度
            workout.setMaxSpeed(session.getMaxSpeed().floatValue());
        }
        if (session.getTotalAscent() != null) {
            workout.setElevationGain(session.getTotalAscent().intValue());
        }
        if (session.getTotalDescent() != null) {
            workout.setElevationLoss(session.getTotalDescent().intValue());
        }
        // The elapsed time times 1000, truncated to int, is added to the start time. For example, 3600.5 adds
        // 3600500. This uses the start time set above, or the earlier value if the start time was absent.
        if (session.getTotalElapsedTime() != null) {
            // 运动结束时间
            Float ts = session.getTotalElapsedTime() * 1000;
            workout.setEndTime(workout.getStartTime() + ts.intValue());
        }
        // Location source is set to 3 on every session; the cadence and heart-rate sources are set
        // only when the workout already has a positive average for them.
        workout.setLocSource(3);
        if (workout.getAvgCadence() > 0) {
            workout.setCadenceSource(3);
        }
        if (workout.getAvgHeartrate() > 0) {
            workout.setHeartSource(3);
        }
        // Stopping saves the workout with the session's fields and writes out the buffered points.
        workoutBuilder.stop();
    }

    /********************数据实体********************/

    public class ImportItem {

        /**
         * IDLE rows come from loadDirectory, and only IDLE and FAILED rows can be queued. WAITING
         * marks a row queued while another imports, and PARSING, IMPORTED and FAILED follow the
         * bus events; the state comment below omits FAILED, which is 4.
         */
        public static final int STATE_IDLE = 0;      // 未同步
        public static final int STATE_WAITING = 1;      // 等待同步
        public static final int STATE_PARSING = 2;      // 同步中
        public static final int STATE_IMPORTED = 3;      // 同步完成
        public static final int STATE_FAILED = 4;      // 同步失败

        /**
         * The file on disk; deleting the row from the context menu deletes this file too.
         */
        public File file;
        /**
         * 文件状态： 0-未同步，1-等待同步，2-正在同步 3-同步完成
         */
        public int state;

        public ImportItem(File file, int state) {
            this.file = file;
            this.state = state;
        }

    }
}
