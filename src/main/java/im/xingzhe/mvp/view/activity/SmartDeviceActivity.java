/*
 * Shows a four-column grid of device entries, and in showError turns the code of an entry into a
 * route: a device list, a connected device's screen, a watch list or a web page.
 * DeviceListPresenter is created first and shared with SmartDeviceAdapter. It supplies the
 * protocol type for a code, Bluetooth readiness, scan ability and connection state. The Bluetooth
 * device routes check in order for a logged-in user, a ready Bluetooth adapter (openDeviceList can
 * skip this check), and on Marshmallow or later the location permission and GPS. They return
 * silently at the first check that fails. Several routes start their target for result with
 * request code 76, the same code used when asking to enable Bluetooth.
 */
package im.xingzhe.mvp.view.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.GarminWebActivity;
import im.xingzhe.activity.PhoneBindActivity;
import im.xingzhe.activity.WebActivity;
import im.xingzhe.activity.bluetooth.BiciStatusActivity;
import im.xingzhe.activity.bluetooth.BrytonActivity;
import im.xingzhe.activity.bluetooth.DeviceListActivity;
import im.xingzhe.activity.bluetooth.GenericCyclingComputerDeviceActivity;
import im.xingzhe.activity.bluetooth.SprintActivity;
import im.xingzhe.activity.bluetooth.WatchsActivity;
import im.xingzhe.activity.bluetooth.XingzheX1Activity;
import im.xingzhe.activity.bluetooth.XossGDeviceActivity;
import im.xingzhe.activity.bluetooth.XossGGuideActivity;
import im.xingzhe.activity.bluetooth.XossGSearchActivity;
import im.xingzhe.adapter.SmartDeviceAdapter;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.igps.IgpsActivity;
import im.xingzhe.lib.devices.manager.DeviceManager2;
import im.xingzhe.model.database.User;
import im.xingzhe.mvp.presetner.DeviceListPresenter;
import im.xingzhe.mvp.view.compare.BaseContextView;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.SportPermissions;
import im.xingzhe.util.ui.GridDividerDecoration2;

public class SmartDeviceActivity extends BaseViewActivity implements BaseContextView {

    /**
     * Filled by ButterKnife.inject in onCreate through the generated injector. It is null before
     * that call and after the injector's reset.
     */
    @InjectView(R.id.rv_devices)
    RecyclerView recyclerView;

    /**
     * Created in onCreate before the adapter, which receives it. It is set to null in onDestroy
     * after its own onDestroy has run.
     */
    private DeviceListPresenter presenter;
    private SmartDeviceAdapter deviceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_device);
        // Must run before initRecyclerView, which uses recyclerView.
        ButterKnife.inject(this);
        initToolbar(true);
        // Created before initRecyclerView because SmartDeviceAdapter is built with this presenter.
        presenter = new DeviceListPresenter(this);
        initRecyclerView();
    }

    private void initRecyclerView() {
        deviceAdapter = new SmartDeviceAdapter(presenter);
        // Four columns; the span lookup below lets header rows take the full width.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recyclerView.setAdapter(deviceAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridDividerDecoration2());
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A pinned header spans all 4 columns and any other entry spans one. With a header
                // at position 0 followed by six devices, the header fills row one, positions 1 to
                // 4 fill row two, and 5 and 6 start row three.
                return deviceAdapter.isPinnedHeader(position) ? 4 : 1;
            }

            @Override
            public int getSpanIndex(int position, int spanCount) {
                return super.getSpanIndex(position, spanCount);
            }
        });
    }

    @Override
    protected void onResume() {
        // Refreshes the grid each time the activity comes back to the foreground, for example
        // after returning from a device screen.
        super.onResume();
        showProgress();
    }

    @Override
    public void showProgress() {
        // The adapter is still null while the presenter is being built in onCreate, before
        // initRecyclerView creates it.
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the system prompt asking the user to turn Bluetooth on, with request code 76.
     */
    @Override
    public void dismissProgress() {
        // 请求打开蓝牙
        final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, 76);
    }

    @Override
    public void showError(int errorCode) {
        // The protocol type is looked up once from the code, but only the openDeviceList and
        // openDeviceOrActivity branches use it. The other branches route on the code itself.
        int type = presenter.getProtocolType(errorCode);
        switch (errorCode) {
            case 1:
            case 2:
            case 3:
            case 17:
                openDeviceList(type);
                break;
            case 4:
            case 6:
            case 7:
            case 8:
            case 15:
            case 16:
                openDeviceOrActivity(type);
                break;
            case 5:
                // Opens a document page in GarminWebActivity with a title from resources; no login
                // or Bluetooth check is made.
                startActivity(new Intent(this, GarminWebActivity.class)
                        .putExtra("web_url", "http://www.app-vendor.example/document/57")
                        .putExtra("title", getString(R.string.device_garmin_title))
                );
                break;
            case 9:
                openBikeDevice();
                break;
            // Codes 10 to 13 each open the watch list with their own brand value: 10 gives 1, 11
            // gives 3, 12 gives 4 and 13 gives 2.
            case 10:
                openWatchList(1);
                break;
            case 11:
                openWatchList(3);
                break;
            case 12:
                openWatchList(4);
                break;
            case 13:
                openWatchList(2);
                break;
            case 14:
                // ticwatch
                startActivity(new Intent(this, WebActivity.class)
                        .putExtra("web_url", "http://www.app-vendor.example/document/157/")
                        .putExtra("title", getString(R.string.device_watch_item_ticwatch)));
                break;
            case 18:
                // Without a current user this redirects to login. Otherwise it builds a partner
                // page address whose no query parameter is the user's uid, logs it through
                // BikeLogger, and opens it in WebActivity with the home-back option on and sharing
                // off.
                User user = App.getInstance().getCurrentUser();
                if (user == null) {
                    App.getInstance().redirectToLogin();
                } else {
                    String platform = "partner";
                    String partner = "xplova";
                    String url = "http://www.app-vendor.example/" + platform + "/" + partner + "/#/index?no=" + user.getUid();
                    BikeLogger.logError("xplova", url);
                    startActivity(new Intent(this, WebActivity.class)
                            .putExtra("web_url", url)
                            .putExtra("title", getString(R.string.device_xplova_xz_title))
                            .putExtra("homeBackable", true)
                            .putExtra("can_share", false));
                }
                break;
            case 19:
                openXossGDevice();
                break;
            // Any other code does nothing.
            default:
        }
    }

    private void openXossGDevice() {
        // The analytics event is sent before the login check, so taps that end at the login screen
        // are counted too.
        MobclickAgent.onEventValue(getNavActivity(), "v30_mine_device_G", null, 1);
        if (!App.getInstance().isLoggedIn()) {
            App.getInstance().redirectToLogin();
            return;
        }

        if (!presenter.isBluetoothReady()) {
            return;
        }

        if (SportPermissions.isMarshmallowOrLater() && (!SportPermissions.checkLocationPermission(this) || !SportPermissions.checkGpsEnabled(this))) {
            return;
        }

        // A connected type 17 device goes straight to its device screen. Otherwise the
        // xoss_g_guide preference, read as false when unset, opens the search screen if true and
        // the guide screen if false. Nothing in this class writes that preference.
        if (presenter.isConnected(17)) { // 已连接设备
            startActivity(new Intent(getNavActivity(), XossGDeviceActivity.class));
        } else {
            boolean showGuide = ((BaseSharedPreference) AppSettings.getInstance()).getBoolean("xoss_g_guide", false);
            if (showGuide) { // 显示过引导页
                startActivity(new Intent(getNavActivity(), XossGSearchActivity.class));
            } else {
                startActivity(new Intent(getNavActivity(), XossGGuideActivity.class));
            }
        }
    }

    /**
     * 跳转到设备列表界面
     */
    public void openDeviceList(int type) {
        if (!App.getInstance().isLoggedIn()) {
            App.getInstance().redirectToLogin();
            return;
        }

        // 类型 2、3、16 可扫描时不检查蓝牙状态
        boolean scanError = (type == 2 || type == 3 || type == 16);
        // The skip needs both a listed type and presenter.canScanDevices(). Type 3 with scanning
        // possible goes on without a ready adapter. Type 1, or a type 3 that cannot scan, still
        // returns when Bluetooth is not ready.
        scanError = scanError && presenter.canScanDevices();
        if (!scanError && !presenter.isBluetoothReady()) {
            return;
        }

        // Checked even when the Bluetooth readiness check was skipped.
        if (SportPermissions.isMarshmallowOrLater() && (!SportPermissions.checkLocationPermission(this) || !SportPermissions.checkGpsEnabled(this))) {
            return;
        }

        final Intent intent = new Intent(this, DeviceListActivity.class);
        intent.putExtra("type", type);
        startActivityForResult(intent, 76);
    }

    /**
     * 判断设备是否连接进行跳转
     * <li> 如果已连接，跳转到设备界面</li>
     * <li> 否则跳转到设备列表</li>
     */
    public void openDeviceOrActivity(int type) {

        if (!App.getInstance().isLoggedIn()) {
            App.getInstance().redirectToLogin();
            return;
        }

        if (!presenter.isBluetoothReady()) {
            return;
        }

        if (SportPermissions.isMarshmallowOrLater() && (!SportPermissions.checkLocationPermission(this) || !SportPermissions.checkGpsEnabled(this))) {
            return;
        }

        // Types 5, 11, 12 and 14 open their own device screen only while connected. Type 9 opens
        // SprintActivity whether connected or not. Every other type, and any of those that is not
        // connected, falls through to the device list below.
        switch (type) {
            case 5:
                if (presenter.isConnected(type)) { // 已连接设备
                    startActivity(new Intent(this, XingzheX1Activity.class));
                    return;
                }
                break;
            case 11:
                if (presenter.isConnected(type)) { // 已连接设备
                    startActivity(new Intent(this, IgpsActivity.class));
                    return;
                }
                break;
            case 12:
                if (presenter.isConnected(type)) { // 已连接设备
                    startActivity(new Intent(this, BrytonActivity.class));
                    return;
                }
                break;
            case 9:
                startActivity(new Intent(this, SprintActivity.class));
                return;
            case 14:
                if (presenter.isConnected(type)) { // 已连接设备
                    // The generic screen gets the type in EXTRA_DEVICE_TYPE; in this case it is
                    // always 14.
                    startActivity(new Intent(this, GenericCyclingComputerDeviceActivity.class).putExtra("EXTRA_DEVICE_TYPE", type));
                    return;
                }
                break;
            default:
        }
        // The same device list start as in openDeviceList, reached here only after all three
        // checks have passed.
        final Intent intent = new Intent(this, DeviceListActivity.class);
        intent.putExtra("type", type);
        startActivityForResult(intent, 76);

    }

    /**
     * 1.判断是否绑定
     * <li> 如果没绑定，跳转到设备列表</li>
     * <li> 如果已绑定，跳转到我的设备</li>
     */
    public void openBikeDevice() {
        if (!App.getInstance().isLoggedIn()) {
            App.getInstance().redirectToLogin();
            return;
        }

        if (!presenter.isBluetoothReady()) {
            return;
        }
        if (SportPermissions.isMarshmallowOrLater() && (!SportPermissions.checkLocationPermission(this) || !SportPermissions.checkGpsEnabled(this))) {
            return;
        }

        // With BLE enabled and no type 1 device connected, this opens the device list. Otherwise,
        // whether BLE is off or a device is connected, the stored type 1 device decides. If none
        // is stored, the user goes to phone binding or the list; if one is stored, to
        // BiciStatusActivity.
        if (DeviceManager2.isBleEnabled() && !presenter.isConnected(1)) {
            startActivity(new Intent(this, DeviceListActivity.class).putExtra("type", 1));
        } else {
            if (DeviceManager2.getFirstDeviceByType(1) == null) {
                User user = App.getInstance().getCurrentUser();
                // Phone binding is needed only when a current user exists and has an empty phone;
                // the bind screen is started for result with the uid. A null user, or one with a
                // phone, goes to the device list instead.
                if (user != null && TextUtils.isEmpty(user.getPhone())) {
                    startActivityForResult(new Intent(this, PhoneBindActivity.class)
                            .putExtra("user_id", user.getUid()), 76);
                } else {
                    startActivity(new Intent(this, DeviceListActivity.class).putExtra("type", 1));
                }

            } else {
                startActivity(new Intent(this, BiciStatusActivity.class));
            }
        }
    }


    /**
     * Only a login is required. The brand value chosen in showError is passed as extra_watch_type,
     * and the analytics event is sent after the screen has been started.
     */
    public void openWatchList(int brand) {
        if (!App.getInstance().isLoggedIn()) {
            App.getInstance().redirectToLogin();
            return;
        }

        final Intent intent = new Intent(this, WatchsActivity.class);
        intent.putExtra("extra_watch_type", brand);
        startActivity(intent);
        MobclickAgent.onEventValue(this, "v30_android_watch", null, 1);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter releases its own resources and the reference is dropped so the activity no
        // longer holds it.
        presenter.onDestroy();
        presenter = null;
    }


    /**
     * Left empty: the presenter is created directly in onCreate rather than supplied through this
     * callback.
     */
    @Override
    public void bindPresenter(DeviceListPresenter presenter) {

    }
}
