/*
 * Runs an engineering screen: a list of developer actions where the clicked row's position picks a
 * handler in onItemClick. Many handlers flip flags in AppSettings or EnginUtil and then rebuild
 * the list through populateAdapter, so the toggle labels match the new state. Other handlers open
 * input dialogs that look up workouts, web pages or routes by server ID, or pick a file that feeds
 * parseNavFile through onActivityResult. Route export runs as an RxJava chain on the io scheduler
 * and comes back to the main thread to report the saved file. Changes that need a restart set
 * settingsChanged, and onDestroy turns that into an app restart.
 */
package im.xingzhe.common.engin;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.activity.workout.WorkoutDetailActivity;
import im.xingzhe.chat.jump.IntentJumper;
import im.xingzhe.common.engin.resave.EnginUtil;
import im.xingzhe.common.engin.resave.SettingsUtils;
import im.xingzhe.lib.devices.utils.AntUtils;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.Workout;
import im.xingzhe.model.database.WorkoutOther;
import im.xingzhe.mvp.repository.LushuCommentRepository;
import im.xingzhe.mvp.repository.LushuRouteLoader;
import im.xingzhe.nav.json.Route;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.test.WorkoutTools;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.UriUtils;

import java.io.File;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The activity is its own item click listener, so list rows are dispatched by position in
 * onItemClick. The menu constants below must stay in step with the order in which populateAdapter
 * adds labels.
 */
public class EnginModeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private final static String TAG = "EnginModeActivity";
    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Filled by ButterKnife.inject in onCreate. It is null before that call and again after the
     * injector's reset.
     */
    @InjectView(R.id.engin_function_list)
    ListView listView;

    /**
     * Each constant is a row position, not an id. Positions 0 to 6 always exist. Positions 7 to 17
     * exist only when EnginUtil.isDebuggable is true, because populateAdapter adds those labels
     * only then. Adding or reordering a label shifts every later handler.
     */
    private final int menuExportSettings = 0;
    private final int menuImportSettings = 1;
    private final int menuServerConfig = 2;
    private final int menuSimulateLocation = 3;
    private final int menuRecordTrack = 4;
    private final int menuAntPlus = 5;
    private final int menuDumpLogAfterStop = 6;
    private final int menuDebugMode = 7;    //Log输出模式
    private final int menuFwTestMode = 8;   //固件升级测试模式

    /**
     * From here on, the label at each position tells what the user sees and the case body tells
     * what runs, so check the body rather than the constant name.
     */
    private final int menuOption9 = 9;
    private final int menuUploadWorkoutById = 10;
    private final int menuMergeWorkouts = 11;
    private final int menuFitTest = 12;
    private final int menuOpenWorkoutDetail = 13;
    private final int menuChatUrl = 14;
    private final int menuExportNavById = 15;
    private final int menuSyncWorkoutById = 16;
    private final int menuPickFile = 17;

    /**
     * Set by handlers whose change needs a restart. Only onDestroy reads it and clears it, so once
     * set during this screen's life it stays true until destruction.
     */
    private boolean settingsChanged = false;

    /**
     * Kept as a field so toggle handlers can refill the same adapter and call notifyDataSetChanged
     * instead of building a new one.
     */
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.engin_activity);
        // Must run after setContentView, because the injector looks the views up in the inflated
        // layout, and before listView is used below.
        ButterKnife.inject(this);
        initToolbar(true);
        setTitle("工程模式");

        listView.setAdapter(buildAdapter());
        listView.setOnItemClickListener(this);

        // Records an analytics event with value 1 each time this screen is created.
        MobclickAgent.onEventValue(App.getInstance(), "v20_engine_mode_enter", null, 1);
    }

    /**
     * Creates the adapter, stores it in the field and fills it. It is called only from onCreate;
     * later refreshes go through populateAdapter directly.
     */
    private ListAdapter buildAdapter() {
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        populateAdapter(adapter);
        return adapter;
    }

    /**
     * 添加菜单选项
     * @param adapter 适配器对象
     */
    private void populateAdapter(ArrayAdapter<String> adapter) {
        // Clearing first lets toggle handlers call this again to rebuild every label from current
        // state without duplicating rows.
        adapter.clear();

        //Menu 设置导入导出
        adapter.add("导出设置");
        adapter.add("导入设置");

        //Menu 服务器配置
        adapter.add("服务器配置");

        //Menu 位置模拟
        adapter.add(EnginUtil.getReplaying() ? "关闭位置模拟" : "开启位置模拟");

        //Menu 轨迹记录
        adapter.add(EnginUtil.getSimulating() ? "关闭轨迹记录" : "开启轨迹记录");
        // The ANT+ label reads key_ant_plus_is_enabled with a default of false, the same key and
        // default the menuAntPlus case toggles.
        adapter.add(((BaseSharedPreference) AppSettings.getInstance()).getBoolean("key_ant_plus_is_enabled", false) ? "关闭ANT+" : "打开ANT+");
        adapter.add("结束运动后导出日志");

        // The debug-only rows take positions 7 to 17. On a build that is not debuggable the list
        // ends at position 6, so those cases cannot be reached by a click.
        if (EnginUtil.isDebuggable(this)) {
            //Menu 调试模式
            adapter.add(((BaseSharedPreference) AppSettings.getInstance()).getBoolean("debugMode", App.getInstance().isDebugMode()) ? "关闭Log输出" : "打开Log输出");
            adapter.add("固件升级测试");
            adapter.add("轨迹模拟");
            adapter.add("轨迹文件模拟");
            adapter.add("轨迹合并");
            adapter.add("Fit文件导入测试");
            adapter.add("查看TA人轨迹");
            adapter.add("WebView测试");
            adapter.add("路书转SPRINT导航文件");
            adapter.add("生成位置模拟文件");
            adapter.add("使用FIT生成位置模拟文件");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button closes the screen, which leads to onDestroy and a restart if
        // settingsChanged is set.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is the row index and is matched against the menu constants; the id argument is
        // not used.
        switch (position) {
            case menuExportSettings:
                // On success the toast reports the file as the engineering directory plus
                // zx_settings.ini.
                String path = EnginUtil.getEnginPath();
                if (SettingsUtils.saveSettings(path)) {
                    Toast.makeText(this, "Save succeed ! The file stored at " + path + File.separator + "zx_settings.ini", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "Save failed !", Toast.LENGTH_LONG).show();
                }
                break;
            case menuImportSettings:
                path = EnginUtil.getEnginPath();
                // Importing does not set settingsChanged, so no restart follows a successful load.
                if (SettingsUtils.loadSettings(path)) {
                    Toast.makeText(this, "Load succeed!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "Load failed ! Please ensure has settings file zx_settings.ini at directory " + path, Toast.LENGTH_LONG).show();
                }
                break;
            case menuServerConfig:
                // Preselects the stored httpDomain index in the choice dialog, 0 when it is unset.
                int configIdx = ((BaseSharedPreference) AppSettings.getInstance()).getInt("httpDomain", 0);
                String notice = "";
                try {
                    PackageManager packageManager = getPackageManager();
                    ApplicationInfo info = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                    // Reads the HTTP_DOMAIN manifest meta-data, defaulting to 1. A value of 1 tags
                    // the default option as production; any other value tags it as test. If the
                    // package lookup throws, notice stays empty and the first option shows no
                    // suffix.
                    int type = info.metaData.getInt("HTTP_DOMAIN", 1);
                    notice = (type == 1 ? " - 正式" : " - 测试");
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("设置服务器");
                builder.setSingleChoiceItems(new String[]{
                        "默认配置" + notice,
                        "正式服",
                        "测试服",
                        "输入服务器地址"
                }, configIdx, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing and flagging happen for every pick, so even cancelling a
                        // follow-up dialog still leads to a restart in onDestroy.
                        dialog.dismiss();
                        settingsChanged = true;

                        // The fourth option asks for a custom base URL, prefilled from baseUrl. It
                        // is stored under httpDomain 4, not 3, and only when OK is pressed.
                        if (which == 3) {
                            final EditText urlInput = new EditText(EnginModeActivity.this);
                            urlInput.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
                            urlInput.setText(((BaseSharedPreference) AppSettings.getInstance()).getString("baseUrl", "http://server.example:80/api/"));
                            urlInput.setInputType(InputType.TYPE_CLASS_TEXT);
                            new AlertDialog.Builder(EnginModeActivity.this)
                                    .setTitle("设置服务器基本地址")
                                    .setView(urlInput)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ((BaseSharedPreference) AppSettings.getInstance()).putValue("httpDomain", 4);
                                            ((BaseSharedPreference) AppSettings.getInstance()).putValue("baseUrl", urlInput.getText().toString());
                                            // The commit persists both puts. The toast promises a
                                            // restart, which onDestroy performs because
                                            // settingsChanged is already true.
                                            AppSettings.getInstance().commit();
                                            App.getInstance().showToast("设置成功！稍后将重启应用");
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null)
                                    .show();
                        } else {
                            ((BaseSharedPreference) AppSettings.getInstance()).putValue("httpDomain", which);
                            // Options 0 to 2 store their own index as httpDomain; for example,
                            // picking the test server stores 2. The value is committed before any
                            // port dialog opens.
                            AppSettings.getInstance().commit();
                            App.getInstance().showToast("设置成功！稍后将重启应用");

                            // Only the test server also asks for a port, shown as a hint taken
                            // from httpDomain_port, 80 by default.
                            if (which == 2) {
                                final EditText portInput = new EditText(EnginModeActivity.this);
                                final String defaultPort = "" + ((BaseSharedPreference) AppSettings.getInstance()).getInt("httpDomain_port", 80);
                                portInput.setHint(defaultPort);
                                portInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                                new AlertDialog.Builder(EnginModeActivity.this)
                                        .setTitle("设置端口")
                                        .setView(portInput)
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                String port = portInput.getText().toString();
                                                // An empty field keeps the default, so pressing OK
                                                // with no input stores the current port again, for
                                                // example 80.
                                                if (TextUtils.isEmpty(port)) {
                                                    port = defaultPort;
                                                }
                                                ((BaseSharedPreference) AppSettings.getInstance()).putValue("httpDomain_port", Integer.valueOf(port));
                                                // This commit covers only the port; httpDomain was
                                                // committed before this dialog appeared.
                                                AppSettings.getInstance().commit();
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel, null)
                                        .show();
                            }
                        }
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
            case menuSimulateLocation:
                // Location simulation and track recording exclude each other: simulation cannot
                // start while recording is on. Turning simulation on also needs the file from
                // EnginUtil.getSimulateFile to exist; the failure toast names it GpsSimulate.sml.
                // Either change takes effect at the next workout.
                if (EnginUtil.getSimulating()) {
                    App.getInstance().showToast("位置记录已开启！请先关闭");
                } else if (EnginUtil.getReplaying()) {
                    App.getInstance().showToast("位置模拟已关闭");
                    EnginUtil.setReplaying(false);
                    // Rebuilding and then notifying swaps this row's label between its open and
                    // close text.
                    populateAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else if (EnginUtil.getSimulateFile().exists()) {
                    App.getInstance().showToast("位置模拟已开启，在下一次运动开始生效");
                    EnginUtil.setReplaying(true);
                    populateAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    App.getInstance().showToast("未找到GpsSimulate.sml文件！");
                }
                break;
            case menuRecordTrack:
                // Recording is refused while simulation is on. Otherwise it toggles with no file
                // check, and its label row is rebuilt.
                if (EnginUtil.getReplaying()) {
                    App.getInstance().showToast("位置模拟已开启！无法记录位置");
                } else if (EnginUtil.getSimulating()) {
                    App.getInstance().showToast("位置记录已关闭");
                    EnginUtil.setSimulating(false);
                    populateAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    App.getInstance().showToast("位置记录已开启，在下一次运动开始生效");
                    EnginUtil.setSimulating(true);
                    populateAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                break;
            case menuAntPlus:
                // Toggles only when AntUtils reports the ANT service enabled. The flag flips from
                // its stored value, default false, the label row is rebuilt, and a restart is
                // flagged.
                if (AntUtils.isAntServiceEnabled(getApplicationContext())) {
                    boolean isOpen = ((BaseSharedPreference) AppSettings.getInstance()).getBoolean("key_ant_plus_is_enabled", false);
                    ((BaseSharedPreference) AppSettings.getInstance()).putValue("key_ant_plus_is_enabled", !isOpen);
                    populateAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    settingsChanged = true;
                } else {
                    App.getInstance().showToast("不支持ANT+");
                }
                break;
            case menuDumpLogAfterStop:
                // Flips the stored flag, default false. The row label is fixed text, so the list
                // is not rebuilt.
                boolean open = !((BaseSharedPreference) AppSettings.getInstance()).getBoolean("key_dump_log_after_stop_sport", false);
                ((BaseSharedPreference) AppSettings.getInstance()).putValue("key_dump_log_after_stop_sport", open);
                if (open) {
                    showMessage("开启成功");
                } else {
                    showMessage("关闭成功");
                }
                settingsChanged = true;
                break;
            case menuDebugMode:     //Log输出模式
                // Repeats the debuggable guard from populateAdapter. The stored value falls back
                // to App.isDebugMode when debugMode is unset. The flipped value is committed
                // before the restart flag is set and the label is rebuilt.
                if (EnginUtil.isDebuggable(this)) {
                    boolean isDebugMode = ((BaseSharedPreference) AppSettings.getInstance()).getBoolean("debugMode", App.getInstance().isDebugMode());
                    ((BaseSharedPreference) AppSettings.getInstance()).putValue("debugMode", !isDebugMode);
                    AppSettings.getInstance().commit();
                    settingsChanged = true;
                    App.getInstance().showToast("设置成功！稍后将重启应用");
                    populateAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                break;

            case menuFwTestMode:    //升级测试模式
                if (EnginUtil.isDebuggable(this)) {
                    // Flips key_fw_test_mode from the current isFwTestMode value and commits it.
                    // The row label never changes, so the list is not rebuilt and no toast is
                    // shown.
                    boolean isFwTestMode = AppSettings.getInstance().isFwTestMode();
                    ((BaseSharedPreference) AppSettings.getInstance()).putValue("key_fw_test_mode", !isFwTestMode);
                    AppSettings.getInstance().commit();
                    settingsChanged = true;
                }
                break;
            case menuOption9://轨迹模拟
                // Hands this activity to EnginUtil to start the simulation; no restart is flagged.
                EnginUtil.startWorkoutSimulation(this);
                break;
            case menuUploadWorkoutById: //轨迹文件模拟
                if (EnginUtil.isDebuggable(this)) {
                    final EditText input = new EditText(this);
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    new AlertDialog.Builder(this)
                            .setMessage("Input Workout Server ID:")
                            .setView(input)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String inputString = input.getText().toString();
                                    // Only one or more digits pass, so an empty field is rejected
                                    // before Long.valueOf runs.
                                    if (inputString.matches("[0-9]+") ) {
                                        long serverId = Long.valueOf(inputString);
                                        EnginUtil.replayWorkout(serverId, null);
                                    } else {
                                        App.getInstance().showToast("输入数据不合法！");
                                    }
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                }
                break;
            case menuMergeWorkouts:
                // This field has no number input type because several IDs are entered, separated
                // by commas.
                final EditText input = new EditText(this);
                new AlertDialog.Builder(this)
                        .setMessage("Input Workout Server ID:")
                        .setView(input)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String inputString = input.getText().toString();
                                // Empty input splits into one empty string, which fails the digit
                                // check. For example, "12,34" yields two IDs, and each is looked
                                // up locally.
                                String[] ids = inputString.split(",");
                                ArrayList<Workout> workoutList = new ArrayList<>(ids.length);
                                for (String id : ids) {
                                    if (!id.matches("[0-9]+")) {
                                        showMessage("输入数据不合法！");
                                        return;
                                    }
                                    // Each workout must already be stored locally under that
                                    // server ID. The first invalid or missing ID stops the whole
                                    // merge with a message, so nothing is merged.
                                    Workout workout = Workout.getByServerId(Long.valueOf(id));
                                    if (workout == null) {
                                        showMessage("未找到轨迹[" + id + "], 请确认已加载该轨迹");
                                        return;
                                    }
                                    workoutList.add(workout);
                                }
                                if (workoutList.size() == ids.length) {
                                    // The merge runs on the io scheduler, and the finished message
                                    // is shown on the main thread.
                                    Observable.just(workoutList)
                                            .subscribeOn(Schedulers.io())
                                            .flatMap(new Func1<ArrayList<Workout>, Observable<Boolean>>() {
                                                @Override
                                                public Observable<Boolean> call(ArrayList<Workout> workouts) {
                                                    WorkoutTools.mergeWorkoutList(workouts);
                                                    return Observable.just(true);
                                                }
                                            })
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Action1<Boolean>() {
                                                @Override
                                                public void call(Boolean aBoolean) {
                                                    showMessage("merge finished !");
                                                }
                                            });
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                break;
            case menuFitTest:
                // Uses an implicit intent by action string. The activity starts only if some app
                // resolves it; otherwise the click does nothing.
                Intent intent = new Intent("im.xingzhe.CYCLING_COMPUTER_FIT_TEST");
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                break;
            case menuOpenWorkoutDetail:
                final EditText workoutDetailInput = new EditText(this);
                workoutDetailInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                new AlertDialog.Builder(this)
                        .setMessage("Input Workout Server ID:")
                        .setView(workoutDetailInput)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String inputString = workoutDetailInput.getText().toString();
                                if (inputString.matches("[0-9]+") ) {
                                    long serverId = Long.valueOf(inputString);
                                    // A WorkoutOther carrying only the server ID is what the
                                    // detail screen receives here.
                                    WorkoutOther workoutOther = new WorkoutOther();
                                    workoutOther.setServerId(serverId);
                                    WorkoutDetailActivity.start(EnginModeActivity.this, workoutOther);
                                } else {
                                    App.getInstance().showToast("输入数据不合法！");
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                break;
            case menuChatUrl:
                final EditText urlEditText = new EditText(this);
                new AlertDialog.Builder(this)
                        .setMessage("Input Url:")
                        .setView(urlEditText)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String inputString = urlEditText.getText().toString();
                                // Any non-empty text is passed on as the URL with no further
                                // checks.
                                if (TextUtils.isEmpty(inputString)) {
                                    App.getInstance().showToast("Url为毛是空的！");
                                } else {
                                    IntentJumper.openWebPage(EnginModeActivity.this, inputString, null);
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                break;
            case menuExportNavById:
                final EditText navEditText = new EditText(this);
                new AlertDialog.Builder(this)
                        .setMessage("Input Id:")
                        .setView(navEditText)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String inputString = navEditText.getText().toString();
                                if (TextUtils.isEmpty(inputString)) {
                                    App.getInstance().showToast("ID为毛是空的！");
                                } else {
                                    // The waiting dialog is dismissed in onError and in onNext;
                                    // onCompleted does nothing.
                                    showWaitingDialog("In progress...", true, null);
                                    exportRouteJson(inputString).subscribe(new Subscriber<String>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            dismissDialog();
                                            showMessage("导出失败");
                                        }

                                        @Override
                                        public void onNext(String s) {
                                            onExportFinished(s);
                                        }

                                        public void onExportFinished(String path) {
                                            dismissDialog();
                                            showToast("文件已经保存： " + path);
                                            //跳转到文件管理器
                                            Uri selectedUri = Uri.fromFile(new File(path).getParentFile());
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(selectedUri, "resource/folder");
                                            if (intent.resolveActivityInfo(getPackageManager(), 0) != null) {
                                                startActivity(intent);
                                            }
                                        }
                                    });
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                break;
            case menuSyncWorkoutById:
                final EditText syncWorkoutById = new EditText(this);
                syncWorkoutById.setInputType(InputType.TYPE_CLASS_NUMBER);
                new AlertDialog.Builder(this)
                        .setMessage("Input Workout Server ID:")
                        .setView(syncWorkoutById)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String inputString = syncWorkoutById.getText().toString();
                                // Uses the same digits-only check as the other ID dialogs. The ID
                                // goes to EnginUtil.exportTrackpoints with a null second argument.
                                if (inputString.matches("[0-9]+") ) {
                                    long serverId = Long.valueOf(inputString);
                                    EnginUtil.exportTrackpoints(serverId, null);
                                } else {
                                    App.getInstance().showToast("输入数据不合法！");
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                break;
            case menuPickFile:
                //添加选择
                startFilePicker(menuPickFile);
                break;
            default:
                break;
        }
    }

    /**
     * A null path, or a path with no file behind it, gets a message instead. The same Runnable is
     * passed for both callback arguments, so whichever one EnginUtil runs dismisses the waiting
     * dialog.
     */
    private void parseNavFile(String path) {
        if (path != null && FileUtils.fileExists(path)) {
            Runnable callback = new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                }
            };
            showWaitingDialog("解析文件中...", true, null);
            EnginUtil.generateGpsFile(path, callback, callback);
        } else {
            showMessage("文件不存在");
        }
    }

    private void startFilePicker(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, requestCode);
    }

    private Observable<Lushu> loadLushu(long serverId) {
        // A Lushu carrying only the server ID is handed to the repository, whose observable
        // supplies the loaded Lushu for the next step.
        Lushu lushu = new Lushu();
        lushu.setServerId(serverId);
        return new LushuCommentRepository().updateLushu(lushu);
    }

    private Observable<String> exportRouteJson(final String serverId) {
        // The id is parsed inside the chain on the io scheduler, so a malformed id ends in
        // onError.
        return Observable.just(serverId)
                .flatMap(new Func1<String, Observable<Lushu>>() {
                    @Override
                    public Observable<Lushu> call(String id) {
                        // This runs on the io scheduler too, because subscribeOn applies to the
                        // whole chain even though it sits after this flatMap.
                        return loadLushu(Long.parseLong(id));
                    }
                })
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Lushu, Observable<Route>>() {
                    @Override
                    public Observable<Route> call(Lushu lushu) {
                        return loadRoute(lushu);
                    }

                    public Observable<Route> loadRoute(Lushu lushu) {
                        LushuRouteLoader loader = new LushuRouteLoader();
                        return loader.loadRouteForLushu(lushu, 1024);
                    }
                })
                .map(new Func1<Route, String>() {
                    @Override
                    public String call(Route route) {
                        return toRouteJson(route);
                    }

                    public String toRouteJson(Route route) {
                        // Runs off the main thread, so serializing and writing the file do not
                        // block the UI. For example, ID 123 is written as 123_nav.json under the
                        // external tmp directory, and its absolute path is emitted.
                        Gson gson = new GsonBuilder().create();
                        String json = gson.toJson(route);
                        String dir = FileUtils.buildExternalDirectoryPath("tmp");
                        File file = new File(dir, serverId + "_nav.json");
                        FileUtils.writeTextFile(json, file.getAbsolutePath());
                        return file.getAbsolutePath();
                    }

                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the file picker's request code with RESULT_OK gets through, so data is expected to
        // carry the picked URI.
        if (requestCode == menuPickFile && resultCode == RESULT_OK) {
            // parseNavFile handles a null path itself, reporting the file as missing.
            final String path = UriUtils.getFilePathFromUri(this, data.getData());
            parseNavFile(path);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restarts only when some handler set the flag during this screen's life, then clears the
        // flag.
        if (settingsChanged) {
            EnginUtil.restartApp(this);
            settingsChanged = false;
        }
    }
}
