/*
 * Lists external devices of one type and lets the user scan for them and connect to them. A
 * DeviceConnectPresenter does the scanning and connecting and calls back through the DeviceView
 * methods, and each callback refreshes the adapter rows. Scanning starts in onStart and stops in
 * onStop, and the presenter is released in onDestroy. A footer of posts for the device type is
 * added after the first layout, and the buy button opens a shop page chosen by that type.
 */
package im.xingzhe.activity.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.R;
import im.xingzhe.activity.DeviceSettingsActivity;
import im.xingzhe.activity.WebActivity;
import im.xingzhe.adapter.DeviceListAdapter;
import im.xingzhe.adapter.HeaderFooterAdapter2;
import im.xingzhe.adapter.HeaderFooterManager;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.mvp.presetner.DeviceConnectPresenter;
import im.xingzhe.mvp.presetner.compare.DeviceView;
import im.xingzhe.mvp.view.activity.BaseViewActivity;
import im.xingzhe.util.ui.BottomAlignDecoration;
import im.xingzhe.util.ui.DevicePosts;

/**
 * 外置设备搜索与连接界面
 */
public class DeviceListActivity extends BaseViewActivity implements DeviceView {

    @InjectView(R.id.deviceListView)
    RecyclerView mDeviceListView;

    private BottomSheetBehavior<ViewGroup> bottomSheet;

    private DeviceConnectPresenter presenter;
    private DeviceListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type comes from EXTRA_DEVICE_TYPE and falls back to the "type" extra when that is 0.
        // If both are missing, the type is 0.
        int deviceType = getIntent().getIntExtra("EXTRA_DEVICE_TYPE", 0);
        if (deviceType == 0) {
            deviceType = getIntent().getIntExtra("type", 0);
        }

        setContentView(R.layout.activity_device_list2);
        initToolbar(true);
        ButterKnife.inject(this);

        // The presenter is built before initDeviceList, because the adapter and the footer both
        // read from it.
        presenter = new DeviceConnectPresenter(this, deviceType);
        initDeviceList();
    }

    private void initDeviceList() {
        setTitle(R.string.mine_title_device);
        adapter = new DeviceListAdapter(presenter);
        // The adapter is wrapped so a footer can be appended after the device rows.
        final HeaderFooterAdapter2 wrapper = new HeaderFooterAdapter2(adapter);
        mDeviceListView.setLayoutManager(new LinearLayoutManager(this));
        mDeviceListView.setAdapter(wrapper);
        mDeviceListView.setItemAnimator(null);

        // The footer is added in a posted runnable so the list has been laid out. In onCreate its
        // width and height would still be 0.
        mDeviceListView.post(new Runnable() {
            @Override
            public void run() {
                addFooterView(wrapper);
            }
        });
    }

    private void addFooterView(HeaderFooterManager manager) {
        ViewGroup footerView = (ViewGroup) getLayoutInflater().inflate(
                R.layout.layout_device_posts, mDeviceListView, false);
        // With no padding, MATCH_PARENT width becomes at most the list's width, and WRAP_CONTENT
        // height becomes at most the list's height.
        int widthSpec = RecyclerView.getChildMeasureSpec(
                View.MeasureSpec.makeMeasureSpec(mDeviceListView.getWidth(), View.MeasureSpec.AT_MOST),
                0,
                ViewGroup.LayoutParams.MATCH_PARENT);
        int heightSpec = RecyclerView.getChildMeasureSpec(
                View.MeasureSpec.makeMeasureSpec(mDeviceListView.getHeight(), View.MeasureSpec.AT_MOST),
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The posts are bound before measure, so the measured size reflects the loaded content.
        DevicePosts.bindPosts(DevicePosts.loadPosts(this, presenter.getDeviceType()), footerView);
        footerView.measure(widthSpec, heightSpec);
        manager.addFooter(footerView);
        mDeviceListView.addItemDecoration(new BottomAlignDecoration(
                ContextCompat.getColor(getContext(), R.color.transparent), 1));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.smart_device, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.smart_device_scan:
                scanDevices();
                break;
            case R.id.smart_device_settings:
                openSettings();
                break;
            default:
                break;
        }
        // Both menu items fall through to super after being handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Scanning runs only while the screen is started. onStop stops it again.
        startSearch();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.stopScan();
    }

    @OnClick(R.id.btn_buy_now)
    public void buyNow(View view) {
        // This default link is used for any type without a case below, such as 0 or 4. Type 16
        // reuses the link of type 3.
        String url = "http://www.maker.example";
        switch (presenter.getDeviceType()) {
            case 1:
                url = "https://shop.example/item?id=1";
                break;
            case 2:
                url = "https://shop.example/item?id=2";
                break;
            case 3:
                url = "https://shop.example/item?id=3";
                break;
            case 5:
                url = " https://shop.example/item?id=5";
                break;
            case 6:
                url = "https://shop.example/item?id=6";
                break;
            case 11:
                url = "https://shop.example/item?id=11";
                break;
            case 12:
                url = " https://shop.example/item?id=12";
                break;
            case 16:
                url = "https://shop.example/item?id=3";
                break;
        }

        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("web_url", url);
        startActivity(intent);
        // An analytics event is recorded with value 1 after the web page is launched.
        MobclickAgent.onEventValue(getApplicationContext(), "v20_my_device_taobao", null, 1);
    }

    public void scanDevices() {
        // A manual scan while one is running only shows a toast. startSearch repeats the check
        // silently for onStart.
        if (presenter.isScanning()) {
            showToastRes(R.string.mine_device_toast_searching);
            return;
        }
        startSearch();
    }

    public void openSettings() {
        startActivity(new Intent(this, DeviceSettingsActivity.class));
    }

    private void startSearch() {
        if (presenter.isScanning()) {
            return;
        }
        presenter.startScan();
    }

    @Override
    public Context getContext() {
        return DeviceListActivity.this;
    }

    @Override
    public void showScanning() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void hideScanning() {
        // Refreshes the rows once scanning has ended.
        adapter.notifyDataSetChanged();
    }

    /**
     * Here the position only refreshes that single row. No toast is shown.
     */
    @Override
    public void showToast(int position) {
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onDeviceSelected(SmartDevice device) {
    }

    @Override
    public void showConnecting() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showDisconnected() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before super.onDestroy, while the activity is still intact.
        presenter.release();
        super.onDestroy();
    }
}
