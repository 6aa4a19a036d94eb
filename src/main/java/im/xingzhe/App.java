/*
 * Process-wide Android Application that owns startup, shutdown, login state and a set of
 * background network jobs, and exposes itself to the rest of the app through a static instance.
 * Startup runs in two stages: onCreate prepares the database, build metadata and, in the main
 * process, the third-party SDKs, while startApp later binds the workout service, starts location
 * and sensors, drains upload queues and fires the server-config, time, weather and popup requests.
 * exitApp stops that second stage and flushes settings. The login check combines stored settings,
 * the session cookie and the user table, and caches the user object that getUserPhone and
 * bindPhone read. A lifecycle listener flips the foreground flag, pauses or resumes the workout
 * service, starts or stops the chat service and trims memory when the app goes to the background,
 * while location and heartbeat uploads share throttling timestamps and a static network state set
 * by startApp.
 */
package im.xingzhe;

import android.annotation.TargetApi;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.easemob.chat.EMChatManager;
import com.easemob.easeui.EaseAppInterface;
import com.facebook.stetho.Stetho;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.orm.SugarContext;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import im.xingzhe.activity.PhoneBindActivity;
import im.xingzhe.analytics.AnalyticsHelper;
import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.calc.display.RemoteServiceManager;
import im.xingzhe.chat.ChatClient;
import im.xingzhe.common.cache.CacheManager;
import im.xingzhe.common.dialog.EventDispatcher;
import im.xingzhe.common.engin.resave.EnginUtil;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaiduLocationManager;
import im.xingzhe.settings.FirmwareManager;
import im.xingzhe.settings.LevelManager;
import im.xingzhe.settings.LushuDownloader;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.settings.SystemLocationManager;
import im.xingzhe.settings.SystemSensorManager;
import im.xingzhe.settings.TypefaceManager;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.lib.devices.api.DeviceEnvironment;
import im.xingzhe.lib.devices.api.DeviceHub;
import im.xingzhe.lib.devices.api.DeviceRepository;
import im.xingzhe.lib.devices.core.d.DeviceServiceLocator;
import im.xingzhe.lib.devices.manager.DeviceManager2;
import im.xingzhe.model.database.BiciCookie;
import im.xingzhe.model.database.LaunchBanner;
import im.xingzhe.model.database.PopwindowBean;
import im.xingzhe.model.database.ProPerms;
import im.xingzhe.model.database.User;
import im.xingzhe.model.database.Workout;
import im.xingzhe.model.json.ServerCodeJson;
import im.xingzhe.model.json.WeatherData;
import im.xingzhe.model.sport.WatchFacesCache;
import im.xingzhe.mvp.presetner.TopicsDataUtils;
import im.xingzhe.mvp.repository.BannerRepository;
import im.xingzhe.mvp.repository.ProPermsRepository;
import im.xingzhe.mvp.contract.LaunchBannerStore;
import im.xingzhe.mvp.view.activity.AccountNumLoginActivity;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.network.HttpApi;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.service.AppSyncService;
import im.xingzhe.service.AutoSyncService;
import im.xingzhe.service.DownloadService;
import im.xingzhe.service.GTActionService;
import im.xingzhe.service.PostQueueService;
import im.xingzhe.service.SyncTaskService;
import im.xingzhe.service.WorkoutRemoteService;
import im.xingzhe.util.AppInitializer;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.Enums;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.GeoUtils;
import im.xingzhe.util.ImageLoader3;
import im.xingzhe.util.JsonUtils;
import im.xingzhe.util.NetworkUtils;
import im.xingzhe.util.ProcessInfo;
import im.xingzhe.util.PushUtils;
import im.xingzhe.util.ShareUtils;
import im.xingzhe.util.crash.CrashHandler;
import im.xingzhe.util.crash.CrashReporter;
import im.xingzhe.util.img.LocalImageLoader;
import im.xingzhe.util.map.CompassHelper;
import im.xingzhe.util.map.OsmMapUtil;
import im.xingzhe.view.theme.ThemeManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Also serves as the chat UI's avatar and image hook and as the device library's environment, so
 * those components reach the device hub, device store and image helpers through this object.
 */
public class App extends Application implements EaseAppInterface, DeviceEnvironment {

	/**
	 * Static and null until startApp calls updateNetworkState; the disable checks in
	 * uploadLocation and sendHeartbeat let a null value through.
	 */
	public static Enums.NetworkState networkState;

	/**
	 * Assigned first thing in onCreate, so getInstance and getContext return null in any code that
	 * runs before that.
	 */
	private static App instance;

    /**
     * Filled lazily by isLoggedIn when it is still null, set directly by setCurrentUser, and
     * cleared by logout through setCurrentUser(null).
     */
    private User currentUser;

	private static final String TAG = "Application";

	/**
	 * Bound to the main looper, so toasts and the chat reset posted here run on the UI thread
	 * whatever thread calls them.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Percentage from 0 to 100 written by the battery receiver; stays 0 until the first battery
     * broadcast arrives after startApp.
     */
    private int batteryLevel = 0;

    /**
     * Overwritten from the server-config response in fetchServerConfig.
     */
    private int unreadMessageCount = 0;
    /**
     * Set only when initSdks ran in the main process; logout uses it to skip the chat reset where
     * the chat client was never set up.
     */
    private boolean chatInitialized = false;


	/** 内部版本号*/
	public int getVersionCode() {
		return 201907261;
	}
	/** 线上版本号*/
	public String getVersionName() {
		return "3.8.5";
	}

	/**
	 * True between startApp and exitApp.
	 */
	private boolean appStarted = false;

	/**
	 * Manifest defaults that loadAppMetadata fills during onCreate; the metadata-driven and
	 * settings-driven overrides are resolved there.
	 */
	private boolean debugMode;
	private boolean superVersion;
	private boolean batterySavingVersion;
	private int httpDomain;
	/**
	 * Maintained by the lifecycle listener at the bottom of the class; false until the first
	 * foreground event.
	 */
	private boolean foreground = false;

	private String umengChannel;

	private String token = null;


	public IWXAPI wxApi;

    private BroadcastReceiver batteryReceiver = null;

	/**
	 * Created in initSdks, so getCommonManager returns null in processes other than the main one.
	 */
	private EventDispatcher commonManager;

	/**
	 * Brand, model, OS release and version name built once in initDeviceInfo and handed to
	 * ApiClient2.init in startApp.
	 */
	private String deviceSummary;

	/**
	 * the name of current process.
	 */
	private String processName;

	/**
	 * Runs once per process. The push-service process stops right after resolving its name, other
	 * secondary processes get logging, analytics, the database and remote prefs, and only the
	 * process whose name equals the package name also initialises the SDKs in initSdks.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before initDeviceInfo and every later step that reaches the app through
		// getInstance.
		instance = this;

		// basic initialization

		processName = ProcessInfo.getCurrentProcessName();
		// ProcessInfo may return an empty or null name; normalising to an empty string keeps the
		// endsWith check from throwing, and an empty name then skips the SDK block because it
		// never equals the package name.
		processName = TextUtils.isEmpty(processName) ? "" : processName;
		if (processName.endsWith("pushservice")) {
			// 进程为推送进程时不进行 UI 相关的初始化。
			return;
		}

		// Registers this object as the device environment before any device code asks for the hub
		// or repository.
		DeviceServiceLocator.setService(this);

		// Reads the build flags before anything that depends on debug mode or the HTTP domain.
		loadAppMetadata();
		BikeLogger.printBikeSeparator();
		BikeLogger.logDebug("bici_bike", "[App] onCreate <<<<");
		initDeviceInfo();
		AnalyticsHelper.init(this);

		// Checking for an existing Sugar context prevents a second initialisation; if the getter
		// itself throws NullPointerException because no context exists yet, the catch initialises
		// it instead.
		try {
			if (SugarContext.getSugarContext() == null) {
				SugarContext.init(this);
			}
		} catch (NullPointerException e) {
			SugarContext.init(this);
		}
		// Touching the singleton here creates the shared preference store early so later calls
		// find it ready.
		RemoteSharedPrefs.getInstance();

		// ONLY initialize the SDKs for the default process.
		if (null != processName && processName.equals(getPackageName())) {
			// FOR DEFAULT PROCESS.
			initSdks();
		}

		// Initializer stetho for network debugging
		if (EnginUtil.isDebuggable(this)) {
			// Stetho is only attached in debuggable builds so network and database inspection
			// never ships in release builds.
			Stetho.initializeWithDefaults(this);

			new OkHttpClient.Builder().addNetworkInterceptor(new StethoInterceptor()).build();
		}
		BikeLogger.logDebug("bici_bike", "[App] onCreate >>>> ");
	}


	/**
	 * Main-process-only SDK setup: chat, WeChat, the Baidu map SDK, fonts, Umeng, lifecycle
	 * tracking and feedback. A map SDK failure is logged and does not stop the remaining steps;
	 * the lifecycle listener registered here is what later drives the foreground and background
	 * handling.
	 */
	private void initSdks() {
		chatInitialized = true;
		ChatClient.getInstance().init(this);
		initWeChat();
		try {
			// Wrapped separately so a map SDK exception does not skip the typeface, Umeng and
			// lifecycle setup below.
			SDKInitializer.initialize(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		TypefaceManager.getInstance().init(this);

		initUmeng();
		AppLifecycle.init(this);
		AppLifecycle.getInstance().addListener(appLifecycleListener);
		FeedbackAPI.init(this, "YOUR_FEEDBACK_APP_KEY", "YOUR_FEEDBACK_APP_SECRET");

		commonManager = new EventDispatcher();
		registerActivityLifecycleCallbacks(new AppInitializer.LifecycleCallbacks());
	}

	/**
	 * Initialises Umeng for phones and registers the sharing platform keys, then calls
	 * UMShareAPI.get so the share API exists before any share screen needs it.
	 */
	private void initUmeng() {
		UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
		PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "http://sns.whalecloud.com");
		UMShareAPI.get(this);
	}

	
	/**
     * 初始化push
     */
    private void initPush() {
		// Push registration needs both storage and phone-state permissions; if either is missing
		// nothing is registered and the push-enabled flag is left untouched.
		PackageManager pm = getPackageManager();
		boolean permission = (PackageManager.PERMISSION_GRANTED ==
				pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", getPackageName()));

		boolean permissionPhoneState = (PackageManager.PERMISSION_GRANTED ==
				pm.checkPermission("android.permission.READ_PHONE_STATE", getPackageName()));

        if (permission && permissionPhoneState) {
            PushManager.getInstance().registerPushIntentService(getApplicationContext(), GTActionService.class);
            PushUtils.setPushEnabled(true);
        }
    }
	
    /**
     * Every step sits in one try block, so an exception in any of them skips the steps after it;
     * for example, a failure in initImageLoader leaves OSM paths, level rules and push unset.
     */
    public void initServices() {
		try {
			// set up crash handler
			setupCrashHandler();
			initImageLoader(this);
			OsmMapUtil.initOsmPath();
			LevelManager.getInstance().refreshRules();
			initPush();

		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	private void setupCrashHandler() {
		// The crash handler is installed only when an external log directory path can be built;
		// with an empty path the default handler stays in place.
		final String crashLogatDir = FileUtils.buildExternalDirectoryPath("log", "crash");
		if (!TextUtils.isEmpty(crashLogatDir)) {
			File crashLogDir = new File(crashLogatDir);
			Thread.UncaughtExceptionHandler handler = new CrashHandler(crashLogDir, new CrashReporter(this));
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	/**
	 * Second startup stage, called once the UI is ready. ApiClient2 is initialised with the device
	 * summary first because the sync, time, config, weather and popup requests that follow all go
	 * through it; the network state is read before the queues start so location and banner logic
	 * sees a current value.
	 */
	public void startApp() {
        BikeLogger.logVerbose("zdf", "[MainTabActivity] startApp <<<<");
		appStarted = true;
		ApiClient2.init(instance.getDeviceSummary());
		RemoteServiceManager.getInstance().bindWorkoutService();
		BaiduLocationManager.getInstance().startPolling();
		SystemSensorManager.getInstance().init(this);
		updateNetworkState();

		//检查运动数据同步队列
		SyncTaskService.start(this, 2, true);
		// The second sync task's flag is true only when the auto-upload mode setting equals 2.
		SyncTaskService.start(this, 1, AppSettings.getInstance().getAutoUploadMode() == 2);
		PostQueueService.sendPendingWithReset(this, false, true);
		registerBatteryReceiver();
		syncServerTime();
		fetchServerConfig();
		fetchWeather();

		// Popups and pro permissions are user-specific, so they are fetched only for a logged-in
		// account.
		if (isLoggedIn()) {
			fetchPopupWindows();
			loadProPerms();
		}

		LevelManager.getInstance().refreshLevelHP();

        BikeLogger.logVerbose("zdf", "[MainTabActivity] startApp >>>>");

		// With bound devices, any workout left open in the remote service is finished during
		// startup.
		if(DeviceConfig.hasBoundDevices()) {
			RemoteServiceManager.getInstance().finishWorkout();
		}

		// isLoggedIn has just filled currentUser when it returns true, so getCurrentUser is
		// non-null in this branch.
		if (App.getInstance().isLoggedIn()) {
			AnalyticsHelper.getAnalytics().updateUserAccount(
					App.getInstance().getCurrentUser().getName(),
					String.valueOf(App.getInstance().getCurrentUserId()));
		}
	}

	/**
	 * Subscribes to the repository's pro-permission stream and hands each emitted value to the
	 * handler; errors are swallowed.
	 */
	private void loadProPerms() {
		new ProPermsRepository()
				.loadProPerms()
				.observeOn(Schedulers.io())
				.subscribe(new Observer<ProPerms>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onNext(ProPerms proPerms) {
						handleProPerms(proPerms);
					}

					public void handleProPerms(ProPerms proPerms) {
					}
				});
	}

	/**
	 * Tears down what startApp started: stops a running workout before stopping location, then
	 * resets and unbinds the workout service, stops the background services, flushes both
	 * preference stores, resets chat, drops the battery receiver and releases singletons.
	 * appStarted is cleared last.
	 */
	public void exitApp() {
        BikeLogger.logVerbose("zdf", "[MainTabActivity] exitApp <<<<");
		// 停止运动服务
		if (RemoteServiceManager.getInstance().isSporting()) {
			RemoteServiceManager.getInstance().stopWorkout();
		}
		BaiduLocationManager.getInstance().stop();
		RemoteServiceManager.getInstance().resetWorkout();
		RemoteServiceManager.getInstance().unbindWorkoutService();

		// Service stops are wrapped so a failure on one does not abort the settings commit and
		// releases below, though it does skip the remaining stops in this block.
		try {
			stopService(new Intent(this, WorkoutRemoteService.class));
			stopService(new Intent(this, AppSyncService.class));
			stopService(new Intent(this, AutoSyncService.class));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Commits pending settings before releaseServices destroys the remote prefs instance.
		AppSettings.getInstance().commit();
		RemoteSharedPrefs.getInstance().commit();
		WatchFacesCache.release();

		ChatClient.getInstance().reset(true, null);
		unregisterBatteryReceiver();
		releaseServices();

		// debug 模式下把数据库导出到 SD 卡
		if (App.getInstance().isDebugMode()) {
			// Debug builds copy the SQLite database to external storage so it can be inspected off
			// the device.
			final String dbFilePath = getDatabasePath("xingzhe.db").getAbsolutePath();
			final File src = new File(dbFilePath);
			final File tarDir = new File("/sdcard/xingzhe");
			final String name = "xingzhe.db";
			FileUtils.copyFile(src, tarDir, name);
		}

		appStarted = false;
        BikeLogger.logVerbose("zdf", "[MainTabActivity] exitApp >>>>");
	}

	/**
	 * Destroys the location, sensor and remote-prefs singletons and the theme cache; callers must
	 * re-create them through their getInstance methods after this.
	 */
	private void releaseServices() {
		SystemLocationManager.destroy();
		SystemSensorManager.destroy();
		RemoteSharedPrefs.destroy();
		ThemeManager.release();
	}

	/**
	 * Closes the Sugar database context and lifecycle tracking. Android rarely calls onTerminate
	 * on real devices, so exitApp is the teardown that normally runs.
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();

		BikeLogger.logDebug("bici_bike", "[App] onTerminate");
		SugarContext.terminate();

		AppLifecycle.destroy(this);
	}

	public static App getInstance() {
		return instance;
	}

	/**
	 * Resolution order: manifest values first, then a stored debugMode override honoured only in
	 * debuggable builds, then a stored httpDomain used only when it is at least 1. Example:
	 * manifest HTTP_DOMAIN 1 with a stored value of 0 keeps 1, while a stored value of 3 switches
	 * to 3.
	 */
	private void loadAppMetadata() {
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			debugMode = appInfo.metaData.getBoolean("DEBUG_MODE", false);
			superVersion = appInfo.metaData.getBoolean("SUPER_VERSION", false);
			batterySavingVersion = appInfo.metaData.getBoolean("BATTERY_SAVING_VERSION", false);
			httpDomain = appInfo.metaData.getInt("HTTP_DOMAIN", 1);

			// 只有debuggable的版本允许开启debug模式
			if (EnginUtil.isDebuggable(this)) {
				debugMode = AppSettings.getInstance().getBoolean("debugMode", debugMode);
			}

			int httpDomainPreference = AppSettings.getInstance().getInt("httpDomain", 0);
			if (httpDomainPreference >= 1) {
				httpDomain = httpDomainPreference;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the summary as "brand , model , release , versionName" with brand and model
	 * URL-encoded, so a space in a model name becomes a plus sign. It also stores the Umeng
	 * channel from metadata, or null when there is no metadata. Any exception leaves deviceSummary
	 * null.
	 */
	private void initDeviceInfo() {
		StringBuilder sb = new StringBuilder();
		try {
			PackageManager pm = instance.getPackageManager();
			PackageInfo info = pm.getPackageInfo(instance.getPackageName(), PackageManager.GET_META_DATA);
			final Bundle metaData = info.applicationInfo.metaData;
			String channel = metaData != null ? metaData.getString("UMENG_CHANNEL") : null;
			setUmengChannel(channel);
			sb.append(URLEncoder.encode(Build.BRAND, "UTF-8")).append(" , ")
					.append(URLEncoder.encode(Build.MODEL, "UTF-8")).append(" , ")
					.append(Build.VERSION.RELEASE).append(" , ")
					.append(info.versionName);
		    setDeviceSummary(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both device accessors delegate to DeviceManager2 statics, so every caller shares one hub and
	 * one store.
	 */
	@Nullable
	@Override
	public DeviceHub getDeviceHub() {
		return DeviceManager2.getDeviceManager();
	}

	@Override
	public DeviceRepository getDeviceRepository() {
		return DeviceManager2.getDeviceStore();
	}

	/**
	 * Human-readable variant for display or reports, unlike the URL-encoded deviceSummary. It
	 * reads the version fresh each time and keeps the OS and device part if the package lookup
	 * fails.
	 */
	public String getDeviceInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("Android: ").append(Build.VERSION.RELEASE).append(", ")
				.append(Build.BRAND).append(", ").append(Build.MODEL);
		try {
			PackageManager pm = getPackageManager();
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			sb.append("; Version: ").append(info.versionName).append(", ").append(info.versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Dumps the Build fields to the bike log for diagnostics; PRODUCT appears twice in the output.
	 */
	public static void logDeviceInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("PRODUCT ").append(Build.PRODUCT).append("\n");
		sb.append("BOARD ").append(Build.BOARD).append("\n");
		sb.append("BOOTLOADER ").append(Build.BOOTLOADER).append("\n");
		sb.append("BRAND ").append(Build.BRAND).append("\n");
		sb.append("CPU_ABI ").append(Build.CPU_ABI).append("\n");
		sb.append("CPU_ABI2 ").append(Build.CPU_ABI2).append("\n");
		sb.append("DEVICE ").append(Build.DEVICE).append("\n");
		sb.append("DISPLAY ").append(Build.DISPLAY).append("\n");
		sb.append("FINGERPRINT ").append(Build.FINGERPRINT).append("\n");
		sb.append("HARDWARE ").append(Build.HARDWARE).append("\n");
		sb.append("HOST ").append(Build.HOST).append("\n");
		sb.append("ID ").append(Build.ID).append("\n");
		sb.append("MANUFACTURER ").append(Build.MANUFACTURER).append("\n");
		sb.append("MODEL ").append(Build.MODEL).append("\n");
		sb.append("PRODUCT ").append(Build.PRODUCT).append("\n");
		sb.append("RADIO ").append(Build.RADIO).append("\n");
		sb.append("SERIAL ").append(Build.SERIAL).append("\n");
		sb.append("TAGS ").append(Build.TAGS).append("\n");
		sb.append("TIME ").append(Build.TIME).append("\n");
		sb.append("TYPE ").append(Build.TYPE).append("\n");
		sb.append("USER ").append(Build.USER).append("\n");
		BikeLogger.logBike(sb.toString());
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public boolean isSuperVersion() {
		return superVersion;
	}

	public boolean isBatterySavingVersion() {
		return batterySavingVersion;
	}

	public int getHttpDomain() {
		return httpDomain;
	}

	public boolean isAppStarted() {
		return appStarted;
	}

	public boolean isForeground() { return this.foreground; }

	/**
	 * The API object is created synchronously so wxApi is non-null after initSdks, while the
	 * registerApp call runs on a throwaway thread and may still be pending when the first share
	 * starts.
	 */
	private void initWeChat() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
            }
        }).start();
	}

    /**
     * 检查版本更新及获取运营地址。
     */
	public void fetchServerConfig() {
        Callback callback = new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures post the expired-version message to the event dispatcher
                // rather than retrying.
                getCommonManager().post(R.id.msg_check_version_expired);
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {

                    String body = response.body().string();
                    BikeLogger.logDebug("response", " response : " + response + " body : " + body);
                    JSONObject result = new JSONObject(body);
                    long serverCurrentTime = JsonUtils.getLong("time_unix", result);
                    if (0l != serverCurrentTime) {
                        // Stores server minus local time in milliseconds; for example, server
                        // 1,000,500 ms and local 1,000,000 ms store +500, and adding that to the
                        // local clock gives server time. A zero or missing time_unix leaves the
                        // old offset in place.
                        long subSystemTime = serverCurrentTime - System.currentTimeMillis();
                        // 保存跟系统时间的差值,参与运算时+当前的系统时间就是服务器的时间.
                        AppSettings.getInstance().setServersSubSystemTime(subSystemTime);
                    }
                    JSONObject hosts = result.getJSONObject("hosts");
                    String googleHost = hosts.getString("maps_ip");
                    if (!TextUtils.isEmpty(googleHost)) {
                        AppSettings.getInstance().setGoogleHost(googleHost);
                    }

                    int msgCount = result.getInt("unreadPrivateMessageCount");
                    App.getInstance().setUnreadMessageCount(msgCount);

                    if (result.has("xzb_update_time")) {
                        long xzb_update_time = AppSettings.getInstance().getLong("Topic_Update_Time", 0);
                        long update_time = result.getLong("xzb_update_time");
                        // The new-reply flag is raised only when the server timestamp is newer
                        // than the stored one, so repeated responses with the same value do not
                        // re-trigger it.
                        if (xzb_update_time < update_time) {
                            AppSettings.getInstance().putValue("Topic_Update_Time", update_time);
                            TopicsDataUtils.setNewReply(true);
                        }
                    }

                    if (result.has("home_page_online")) {
                        String jsonStr = result.getString("home_page_online");
                        List<LaunchBanner> banners = JSON.parseArray(jsonStr, LaunchBanner.class);
                        if (banners == null) {
                            // fastjson can return null for empty input; an empty list still
                            // reaches updateBanners so the stored banners are replaced and
                            // re-filtered.
                            banners = new ArrayList<>(0);
                        }
                        updateBanners(banners);
                    }

                    JSONObject firmwareObject = result.getJSONObject("bici_firmware");
                    FirmwareManager.getInstance().onFirmwareInfo(firmwareObject);

                    // 触发P7固件下载
                    downloadQiFirmware(result);

                    if (result.has("discovery_ad_position")) {
                        AppSettings.getInstance().putValue("discovery_ad_array_json", result.getString("discovery_ad_position"));
                    }

                    if (result.has("xingzhe_goods_operator")) {
                        JSONObject object = result.getJSONObject("xingzhe_goods_operator");

                        int badgeType = object.getInt("badge_type");
                        String badgeName = object.getString("badge_name");
                        Long badgeTime = object.getLong("badge_time");

                        // Badge type 3 stores a badge label, type 2 re-arms the badge by clearing
                        // the click flag whenever the server time differs from the stored one, and
                        // the type itself is stored for every value.
                        if (badgeType == 3) {
                            AppSettings.getInstance().putValue("main_tab_shop_badge_name", badgeName);
                        } else if (badgeType == 2) {
                            //如果本地缓存的和服务器端的不一致，表示运营有更新，可能要再次显示增加角标。
                            if (AppSettings.getInstance().getLong("main_tab_shop_badge_time", 0) != badgeTime) {
                                AppSettings.getInstance().putValue("main_tab_shop_badge_time", badgeTime);
                                AppSettings.getInstance().putValue("main_tab_shop_badge_click", false);
                            }
                        }
                        AppSettings.getInstance().putValue("main_tab_shop_badge_type", badgeType);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        long lastSelectCityId = AppSettings.getInstance().getLong("last_province_id", -1);
        ApiClient2.getVersionInfo(callback, lastSelectCityId);
    }

    /**
     * Saves the banner list every time, but downloads each banner's image only on Wi-Fi, then
     * filters banners against the current location converted from the app's map coordinates to GPS
     * coordinates.
     */
    private void updateBanners(List<LaunchBanner> banners) {
        if(banners != null){
            LaunchBannerStore store = new BannerRepository();
            // 更新banner列表
            store.saveLaunchBanners(banners);

            if(networkState == Enums.NetworkState.wifi){
                // banner网络流量，只有在WI-fi环节下才会下载
                for(LaunchBanner banner : banners){
                    store.saveLaunchBanner(banner);
                }
            }
            //根据location跳选出合适的banner图片
            LatLng latLng = CoordinateTransform.toGpsCoordinate(AppSettings.getInstance().getCurLocation());
            store.filterBannersByLocation(latLng.latitude, latLng.longitude);
        }
    }

    /**
     * 下拉检测P7是否更新，是否重新下载固件
     * @param fwCheckResult
     * @throws JSONException
     */
    private void downloadQiFirmware(JSONObject fwCheckResult) throws JSONException {
        if (fwCheckResult.has("qi_firmware")) {
            JSONObject qiFWObject = fwCheckResult.getJSONObject("qi_firmware");
            String fwVersion = qiFWObject.getString("qi_version_name");
            String fwUpdateLog = qiFWObject.getString("qi_update_log");
            int fwVersionId = qiFWObject.getInt("qi_version_id");
            String fwDownloadUrl = qiFWObject.getString("qi_file_url");
            String fileName = fwDownloadUrl.substring(fwDownloadUrl.lastIndexOf(File.separatorChar) + 1);
            String fwDownloadPath = FileUtils.buildExternalDirectoryPath("download");
            File fw = new File(fwDownloadPath, fileName);
            DeviceConfig.saveQiFirmwarePath(6, fw.getPath());
            DeviceConfig.saveQiVersion(6, fwVersion);
            DownloadService.startDownload(this, fwDownloadUrl, fw.getAbsolutePath());
        }
    }

	/**
	 * Fetches weather for the current location and parses it on an IO thread. An unparsable body
	 * maps to null, which onNext ignores, while network errors reach the empty onError. Wind speed
	 * and direction are stored as floats on the main thread.
	 */
	public void fetchWeather() {
		Call weatherCall = HttpApi.getWeatherCall(AppSettings.getInstance().getCurLocation());
		Observable.create(new NetSubscribe(weatherCall))
				.subscribeOn(Schedulers.io())
				.observeOn(Schedulers.io())
				.map(new Func1<String, WeatherData>() {
					@Override
					public WeatherData call(String body) {
						try {
							JSONObject jo = new JSONObject(body);
							return new WeatherData(jo);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return null;
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<WeatherData>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onNext(WeatherData data) {
						if (data != null) {
							handleWeather(data);
						}
					}

					public void handleWeather(WeatherData weather) {
						BikeLogger.logVerbose("zdf",
								"windSpeed: " + weather.getWindSpeed() + ", windDeg: " + weather.getWindDeg());
						RemoteSharedPrefs.getInstance().putValue("key_weather_wind_speed", (float)weather.getWindSpeed());
						RemoteSharedPrefs.getInstance().putValue("key_weather_wind_deg", (float)weather.getWindDeg());
					}
				});
	}

	/**
	 * Asks a third-party time endpoint for server time, with the current millis appended as a
	 * query value so every request URL is different. On a response code of 0 it stores local minus
	 * server time in whole seconds; for example, local 1000 s and server 990 s store 10. The sign
	 * is the opposite of the offset stored by fetchServerConfig, and the unit is seconds rather
	 * than milliseconds.
	 */
	private void syncServerTime() {
		String url = "http://api.adxpand.com/adxhomeclient/gettime?dd=" + System.currentTimeMillis();
		Call timeCall = ApiClient2.getUrl(url);
		Observable.create(new NetSubscribe(timeCall))
				.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
				.subscribe(new Observer<String>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onNext(String s) {
						handleTimeResponse(s);
					}

					public void handleTimeResponse(String timeJson) {
						try {
							JSONObject jo = new JSONObject(timeJson);
							if (jo.getInt("c") == 0) {
								int serverTime = jo.getInt("t");
								// Seconds since the epoch fit in an int, which is what the server
								// field is parsed as.
								int localTime = (int) ((System.currentTimeMillis()) / 1000);
								int offsetTime = localTime - serverTime;
								AppSettings.getInstance().putValue("third_ad_server_offset_time",offsetTime);
								System.out.println("========="+offsetTime);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Fetches the popup list and saves each entry through Sugar when the response code is 0; a
	 * null parse result or a non-zero code stores nothing.
	 */
	private void fetchPopupWindows() {
		Call call = ApiClient2.getPopWindow();
		Observable.create(new NetSubscribe(call))
				.subscribeOn(Schedulers.io())
				.observeOn(Schedulers.io())
				.subscribe(new Observer<String>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						System.out.println(e.getMessage());
					}

					@Override
					public void onNext(String json) {
						handlePopupResponse(json);
					}

					public void handlePopupResponse(String json) {
						ServerCodeJson rsp = JSON.parseObject(json, ServerCodeJson.class);
						if (rsp != null) {
							if (rsp.getCode() == 0) {
								final List<PopwindowBean> popList = rsp.getData(PopwindowBean.class);
								for (PopwindowBean popwindowBean : popList) {
									popwindowBean.save();
								}
							}
						}
					}
				});

	}

	/**
	 * Uses Glide's MemorySizeCalculator, set to one screen for both the memory cache and the
	 * bitmap pool, only to size Universal Image Loader's memory cache. Disk cache names are MD5
	 * hashes capped at 50 MB, and LIFO ordering loads the most recently requested images first.
	 * Thread priority is NORM_PRIORITY minus 2, which is 3.
	 */
	public void initImageLoader(Context context) {

		DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();

		MemorySizeCalculator gbuilder = new MemorySizeCalculator.Builder(context)
				.setMemoryCacheScreens(1f)
				.setBitmapPoolScreens(1f)
				.build();

		// This configuration tuning is custom. You can tune every option, you may tune some of them,
		// or you can create default configuration by
		//  ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.memoryCacheSize(gbuilder.getMemoryCacheSize())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(imageOptions);

		if (isDebugMode()) {
			config.writeDebugLogs();
		}

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config.build());
	}


	/**
	 * Maps the active network type to the static state: mobile, Wi-Fi, or disable for anything
	 * else including no connection. It is called only from startApp here, so the value is not
	 * refreshed when connectivity later changes.
	 */
	private void updateNetworkState() {
		int networkType = NetworkUtils.getActiveNetworkType(this);
		if (networkType == ConnectivityManager.TYPE_MOBILE) {
			networkState = Enums.NetworkState.mobile;
		} else if (networkType == ConnectivityManager.TYPE_WIFI){
			networkState = Enums.NetworkState.wifi;
		} else {
			networkState = Enums.NetworkState.disable;
		}
	}

	/**
	 * All toast helpers post to the main handler, so they can be called from background threads
	 * such as the network callbacks.
	 */
	public void showLongToast(final String message) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		});
	}

	public void showToast(final String message) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showToastRes(@StringRes final int message) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static Context getContext() {
		return instance;
	}

	public void showToast(@StringRes int message) {
		showToastRes(message);
	}

	public void showMessage(String message) {
		showToast(message);
	}

	public void showMessage(@StringRes int message) {
		showToastRes(message);
	}

	/** Marks the account as signed in once a registration has stored its user. */
	public void onUserLogin() {
		AppSettings.getInstance().setSignedOut(true);
	}

	/**
	 * Uses the application context, which is why the login screen is started with
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	public void redirectToLogin() {
		showToastRes(R.string.mine_toast_login_first);
		AccountNumLoginActivity.start(getInstance(), Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/**
	 * Returns true only when the stored flag set by onUserLogin is true, the stored user id is
	 * non-zero, a non-empty sessionid cookie exists and the user row is in the database. As a side
	 * effect, it caches that user into currentUser when none is cached, but it never replaces a
	 * user that is already cached.
	 */
	public boolean isLoggedIn() {
		if (!AppSettings.getInstance().isSignedOut()) {
			return false;
		}

		long userId = AppSettings.getInstance().getUserId();
		if (userId == 0) {
			return false;
		}

		// 用户已完成登录流程
		BiciCookie cookie = BiciCookie.getByName("sessionid");
		if (cookie == null) {
			// cookie不存在
			return false;
		}
		if (TextUtils.isEmpty(cookie.getValue())) {
			// cookie已失效
			return false;
		}

		User user = User.getUserByUid(userId);
		if (user == null) {
			return false;
		}
		if (currentUser == null) {
			currentUser = user;
		}

		return true;
	}
	
	/**
	 * Returns 0 whenever isLoggedIn fails, matching the value logout stores.
	 */
	public long getCurrentUserId() {
		if (!isLoggedIn()) {
            return 0;
        }
		return AppSettings.getInstance().getUserId();
	}

	public User getCurrentUser() {
		return currentUser;
	}


	/**
	 * A non-null user is persisted immediately; null only clears the cache.
	 */
	public void setCurrentUser(User user) {
		this.currentUser = user;
		if (user != null) {
			user.save();
		}
	}

	/**
	 * Clears the login flag, event ids, location-upload switch, health sync and user id, then
	 * drops the user and the API client state. The chat reset runs on the main thread and only
	 * when initSdks ran in this process.
	 */
	public void logout() {
		AppSettings.getInstance().setSignedOut(false);
		AppSettings.getInstance().setEventId(0);
		AppSettings.getInstance().setEventType(0);
		RemoteSharedPrefs.getInstance().putValue("key_upload_location", false);
		AppSettings.getInstance().setSyncQqHealth(false);
		AppSettings.getInstance().setUserId(0);
		App.getInstance().setCurrentUser(null);

		ApiClient2.release();

		// 退出环信
		if (chatInitialized){
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					ChatClient.getInstance().reset(true, null);
				}
			});
		}
	}

	/**
	 * @return 返回手机号码。未登录或未绑定手机时，则返回null。
	 */
	public String getUserPhone() {
		// isLoggedIn fills currentUser, so it is safe to read here; an empty phone string is
		// reported as null.
		if (isLoggedIn()) {
			if (TextUtils.isEmpty(currentUser.getPhone())) {
				return null;
			} else {
				return currentUser.getPhone();
			}
		} else {
			return null;
		}
	}

	/**
	 * Reads the uid from currentUser without a null check, so callers must only use this when a
	 * user is cached.
	 */
	public void bindPhone() {
		App.getInstance().showToastRes(R.string.mine_login_bind_mobile_first);
		Intent intent = new Intent(App.getInstance(), PhoneBindActivity.class);
		intent.putExtra("user_id", currentUser.getUid());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		App.getInstance().startActivity(intent);
	}

	/**
	 * Location throttling state shared by uploadLocation, sendLocation and uploadLocationAsync,
	 * with lastHeartbeatTime used by sendHeartbeat; the timestamps start at 0, so the first call
	 * always passes the time checks.
	 */
	private static final int MIN_MOVE_DISTANCE_METERS  = 50;
	private static final int UPLOAD_INTERVAL_MS = 60000;
	private long lastUploadTime;
	private long lastHeartbeatTime;
	private LatLng lastLocation;

    /**
     * 上报位置
     * 默认的间隔是1分钟
     */
	public void uploadLocation(final LatLng latLng, DisplayPoint displayPoint,
	                           Workout currentWorkout, int workoutId, boolean ifSportMode, Callback callback) {
		// 网络可用先不考虑wifi，3g网络
		if (networkState  == Enums.NetworkState.disable) {
            return;
        }

		// 是 否上报位置
		if(!((BaseSharedPreference)RemoteSharedPrefs.getInstance()).getBoolean("key_upload_location", false)) {
		    return;
        }

		if (ifSportMode) {
			sendLocation(latLng, displayPoint, currentWorkout, workoutId, UPLOAD_INTERVAL_MS, callback);
		} else {
			// 不再运动模式之中，只有登录用户，才会上传位置。 
			if (System.currentTimeMillis() - lastUploadTime <= UPLOAD_INTERVAL_MS || !isLoggedIn()) {
                return;
            }

			// 省电版本，使用设置中的上传间隔
			int uploadInterval = UPLOAD_INTERVAL_MS;
			if (getInstance().isBatterySavingVersion()) {
				uploadInterval = AppSettings.getInstance().getSelfLocationUploadInterval();
				if (uploadInterval < 0) {
					return;
				}
			}

			// 如果两次上传的距离小于50m，不上传
			if (lastLocation != null) {
				double distance = GeoUtils.calculateDistance(lastLocation, latLng);
				if (distance < MIN_MOVE_DISTANCE_METERS) {
	                return;
	            }
			}
			sendLocation(latLng, displayPoint, currentWorkout, workoutId, uploadInterval, callback);

		}
	}

	/**
	 * Substitutes a no-op callback when none is given. The throttling state is updated as soon as
	 * the request is dispatched, not when it succeeds, so a failed send still delays the next one.
	 */
	public void sendLocation(LatLng latLng, DisplayPoint displayPoint, Workout currentWorkout, int workoutId, int uploadInterval, Callback callback) {
		// default callback for location uploading
		if (callback == null) {
			callback = new BaseCallback() {
                @Override
                public void onSuccess(String response) throws JSONException {
                }
            };
		}
		ApiClient2.syncLocationCb(callback, latLng, displayPoint, currentWorkout, workoutId, uploadInterval);
		lastUploadTime = System.currentTimeMillis();
		lastLocation = latLng;
	}

	/**
	 *  发送心跳。
	 */
	public void sendHeartbeat(boolean justForCurrentSetting) {
		// 网络可用性检查
		if (networkState  == Enums.NetworkState.disable) {
			return;
		}

		// 是否已登录
		if (!isLoggedIn()) {
			return;
		}

		// 回调
		Callback callback = new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
			}
		};

		// The elapsed time is expressed in ten-minute units, so a value of at least 1 means ten
		// minutes have passed; for example, 12 minutes gives 720000 / 1000 / 60 / 10 = 1.2 and
		// triggers an upload. A call with justForCurrentSetting set always sends.
		final float interval_minute = 10;
		boolean uploadLocation = false;
		long now = System.currentTimeMillis();
		float deltaMinute = (now - lastHeartbeatTime) / 1000f /  60f / interval_minute;                                  // 每10分钟上报一次
		if (deltaMinute >= 1 || justForCurrentSetting) {
			uploadLocation = true;
		}

		if (uploadLocation) {
			ApiClient2.uploadDeviceLocation(callback, AppSettings.getInstance().getCurLocation());
            lastHeartbeatTime = System.currentTimeMillis();
		}
	}


    /**
     * Updates the throttling timestamp and position before the request runs, then returns a cold
     * observable that performs the sync on an IO thread when subscribed.
     */
    public Observable<Boolean> uploadLocationAsync(LatLng latLng, DisplayPoint displayPoint, Workout currentWorkout, int workoutId) {

        lastUploadTime = System.currentTimeMillis();
        lastLocation = latLng;

        Call call = ApiClient2.syncLocation(latLng, displayPoint, currentWorkout, workoutId, UPLOAD_INTERVAL_MS);

        return Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(String s) {
                        return toUploadResult(s);
                    }

                    public Observable<Boolean> toUploadResult(String body) {
                        return Observable.just(true);
                    }
                });
    }

    /**
     * Uses FLAG_ACTIVITY_NEW_TASK because the system enable dialog is started from the application
     * context; a failure to start it is logged only.
     */
    public void requestEnableBluetooth() {
        getInstance().showToast("请先打开手机蓝牙，再尝试。");
        try {
            startActivity(new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Distinguishes broken Bluetooth, where the manager or adapter is missing, which shows a toast
     * and returns false, from Bluetooth that is simply off, which returns false silently.
     */
    @TargetApi(18)
    public boolean isBluetoothEnabled() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            getInstance().showToast("手机蓝牙无法正常工作。");
            return false;
        }
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            getInstance().showToast("手机蓝牙无法正常工作。");
            return false;
        }
        return bluetoothAdapter.isEnabled();
    }

	public void applyDeviceMode(int id) {
		DeviceConfig.connectDevice(id);
	}

	public void stopRemoteService(Class cls) {
	    BikeLogger.logBike("try to stopRemoteService " + cls.getName());
        Intent intent = new Intent(this, cls);
        stopService(intent);
    }

	/**
	 * 没有进行骑行结束操作，将数据发送给服务器，用于问题排查。
     */
	public void reportUnfinishedWorkout(String key, Workout workout) {
		int duration = (int) workout.getDuration();

		Map<String, String> data = new HashMap<>();
		data.put("serverId", String.valueOf(workout.getServerId()));
		data.put("device", Build.BRAND + " " + Build.MODEL);
		data.put("os_version", Build.VERSION.RELEASE);
		data.put("xingzhe_version", getVersionName());
		String info = MessageFormat.format("device={0},version={1},id={2},dis={3},dur={4})",
				Build.BRAND + " " + Build.MODEL + Build.VERSION.RELEASE, getVersionName(),
				workout.getServerId(), workout.getDistance(), workout.getDuration());
		data.put("info", info);

		BikeLogger.logBike("uploadUnfinishInfoToUmeng : key = " + key + ", info = " + info);
		MobclickAgent.onEventValue(getInstance(), key, data, duration);
	}

	/**
	 * Reuses an existing receiver object if there is one. ACTION_BATTERY_CHANGED is a sticky
	 * broadcast, so the level is filled right after registration. Example: level 45 on scale 50
	 * gives 90.
	 */
	private void registerBatteryReceiver() {
		if (batteryReceiver == null) {
			batteryReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					int level = intent.getExtras().getInt("level");
					int scale = intent.getExtras().getInt("scale");
					batteryLevel = (level * 100) / scale;
				}
			};
		}

		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	/**
	 * Nulls the field after unregistering, so repeated exitApp calls do not unregister twice.
	 */
	private void unregisterBatteryReceiver() {
		if (batteryReceiver != null) {
			unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
		}
	}

	public String getDebugLogDir() {
		return FileUtils.buildExternalDirectoryPath("log", "debug");
	}

	public int getBatteryLevel() {
		return this.batteryLevel;
	}

	public Handler getMainHandler() {
		return mainHandler;
	}

	public void setUmengChannel(String channel) {
		this.umengChannel = channel;
	}

	public String getUmengChannel() {
		return this.umengChannel;
	}

	public String getDeviceSummary() {
		return deviceSummary;
	}

	public void setDeviceSummary(String deviceSummary) {
		this.deviceSummary = deviceSummary;
	}

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	public void setUnreadMessageCount(int count) {
		this.unreadMessageCount = count;
	}


	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return this.token;
	}

	/**
	 * Records the process name before onCreate. MultiDex must be installed here, before any class
	 * from a secondary dex file is loaded.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		processName = ProcessInfo.getCurrentProcessName();

		MultiDex.install(this);
	}

	/**
	 * A low-memory warning triggers the severe path, which also releases the local image, cache,
	 * compass and route-download singletons; onTrimMemory only clears the image memory cache,
	 * whatever the level.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		reduceMemory(true);
		BikeLogger.logDebug("bici_bike", "[App] onLowMemory");
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		reduceMemory(false);
		BikeLogger.logDebug("bici_bike", "[App] onTrimMemory level = " + level);
	}

	void reduceMemory(boolean severe) {
		BikeLogger.logInfo("bici_bike", "reduceMemory: severe = " + severe);

		// 释放图片缓存
		ImageLoader loader = ImageLoader.getInstance();
		// The check avoids touching the loader before initImageLoader has run, for example in
		// secondary processes.
		if (loader.isInited()) {
			loader.getMemoryCache().clear();
		}

		if (severe) {
			LocalImageLoader.release();
			CacheManager.release();
			CompassHelper.release();
			LushuDownloader.release();
		}

		System.gc();
	}

	/** 环信相关 **/
	@Override
	public void displayUserAvatar(String imageUrl, ImageView avatarView) {
		// 头像
		final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ease_default_avatar)
				.showImageForEmptyUri(R.drawable.ease_default_avatar)
				.showImageOnFail(R.drawable.ease_default_avatar)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoader3.getInstance().displayImage(imageUrl, avatarView, options, 10);
	}

	@Override
	public void displayGroupAvatar(String imageUrl, ImageView avatarView) {
		// 群头像
		final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ease_group_icon)
				.showImageForEmptyUri(R.drawable.ease_group_icon)
				.showImageOnFail(R.drawable.ease_group_icon)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoader3.getInstance().displayImage(imageUrl, avatarView, options, 10);
	}

	@Override
	public String getGroupAvatarUrl(String groupAvatar) {
		if (groupAvatar == null) {
			return null;
		}
		return AppUtils.buildAvatarUrl(groupAvatar);
	}

	@Override
	public String saveImageToLocal(String fullUrl) {
		final String dir = FileUtils.buildExternalDirectoryPath("chat/image/");
		final String fileName = "chat" + System.currentTimeMillis() + ".jpg";
		final String localPath = dir + fileName;
		ShareUtils.copyFileAndNotify(this, fullUrl, dir, fileName);
		return localPath;
	}

	public void doNothing() {
	}
	
	/**
	 * When the app goes to the background, memory is trimmed severely during a workout, or mildly
	 * when no warning is requested; a non-sporting background with a warning keeps the caches.
	 */
	private AppLifecycle.AppStateListener appLifecycleListener = new AppLifecycle.AppStateListener() {

		@Override
		public void onForeground() {
            BikeLogger.logVerbose("zdf", "AppLifecycle, onForeground");
			foreground = true;
			RemoteServiceManager.getInstance().resume();
			startChatService();
		}

		@Override
		public void onBackground(boolean shouldWarning) {
            BikeLogger.logVerbose("zdf", "AppLifecycle, onBackground");
			foreground = false;
			RemoteServiceManager.getInstance().pause();
			stopChatService();

			boolean isSportMode = RemoteServiceManager.getInstance().isSporting();
			BikeLogger.logInfo("bici_bike", "onBackground: isSportMode = " + isSportMode);
			if (isSportMode || !shouldWarning) {
				// 释放内存
				reduceMemory(isSportMode);
			}
		}
	};

	/**
	 * Calls the chat manager's private start and stop methods through reflection with access
	 * forced open; a missing method or any invoke error is only logged, so chat simply stays in
	 * its previous state.
	 */
	private void startChatService() {
		// a hack to start message service
		try {
			Method method = EMChatManager.getInstance().getClass().getDeclaredMethod("doStartService");
			method.setAccessible(true);
			method.invoke(EMChatManager.getInstance());
			BikeLogger.logDebug("zdf", "doStartService ===================== ");
		} catch (Exception e) {
			e.printStackTrace();
			BikeLogger.logBike(e.getMessage());
		}
	}

	private void stopChatService() {
		// a hack to stop message service
		try {
			Method method = EMChatManager.getInstance().getClass().getDeclaredMethod("doStopService");
			method.setAccessible(true);
			method.invoke(EMChatManager.getInstance());
			BikeLogger.logDebug("zdf", "closeChatService ===================== ");
		} catch (Exception e) {
			e.printStackTrace();
			BikeLogger.logBike(e.getMessage());
		}
	}
	
	/**
	 * Null outside the main process, because only initSdks creates the dispatcher.
	 */
	public EventDispatcher getCommonManager() {
		return commonManager;
	}

}
