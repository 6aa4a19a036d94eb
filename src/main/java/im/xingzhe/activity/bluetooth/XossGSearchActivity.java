/*
 * Searches for devices through a DeviceConnectPresenter and lists them, switching between a
 * searching panel and a found panel. The presenter reports back through the DeviceView methods.
 * Each one refreshes the adapter, and the scan events also update the panels from the presenter's
 * device count. Scanning starts one second after onStart, or at once in onRestart; it stops in
 * onStop, and the presenter is released in onDestroy. A connection failure shows a retry dialog
 * the first time and an explanatory dialog after that.
 */
package im.xingzhe.activity.bluetooth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.adapter.XossGSearchAdapter;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.mvp.presetner.DeviceConnectPresenter;
import im.xingzhe.mvp.presetner.compare.DeviceView;
import im.xingzhe.mvp.view.activity.BaseViewActivity;
import im.xingzhe.view.RippleView;

public class XossGSearchActivity extends BaseViewActivity implements DeviceView {

    @InjectView(R.id.tv_search_status)
    TextView mTvSearchStatus;
    @InjectView(R.id.ripple_view)
    RippleView mRippleView;
    @InjectView(R.id.rl_search)
    RelativeLayout mRlSearch;
    @InjectView(R.id.rv_xoss_g)
    RecyclerView mRvXossG;

    private DeviceConnectPresenter presenter;
    private XossGSearchAdapter adapter;
    private final Handler handler = new Handler();
    @InjectView(R.id.ll_found)
    LinearLayout mLlFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xoss_g_search);

        ButterKnife.inject(this);
        initToolbar(true);
        setTitle("");

        // The presenter is built before initRecyclerView because the adapter is constructed from
        // it.
        presenter = new DeviceConnectPresenter(this, 17);
        initRecyclerView();
    }

    @Override
    public Context getContext() {
        return this;
    }

    private void initRecyclerView() {
        adapter = new XossGSearchAdapter(presenter);
        mRvXossG.setLayoutManager(new LinearLayoutManager(this));
        mRvXossG.setNestedScrollingEnabled(false);
        mRvXossG.setAdapter(adapter);
    }

    @Override
    public void showScanning() {
        adapter.notifyDataSetChanged();
        updateSearchStatus();
    }

    /**
     * If any device has been found, the search panel is hidden and the found list is shown; with
     * none, the searching panel and text come back.
     */
    private void updateSearchStatus() {
        if (presenter.getDeviceCount() > 0) {
            // 搜索到设备
            mRlSearch.setVisibility(View.GONE);
            mLlFound.setVisibility(View.VISIBLE);
            mTvSearchStatus.setText(R.string.xoss_g_found);
        } else {
            mTvSearchStatus.setText(R.string.xoss_g_searching);
            mRlSearch.setVisibility(View.VISIBLE);
            mLlFound.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes only the row at the given position, then the panels.
     */
    @Override
    public void showToast(int position) {
        adapter.notifyItemChanged(position);
        updateSearchStatus();
    }

    @Override
    public void hideScanning() {
        // Refreshes the last row only when the list has at least one; an empty list just updates
        // the panels.
        int count = adapter.getItemCount();
        if (count > 0) {
            adapter.notifyItemChanged(count - 1);
        }
        updateSearchStatus();
    }

    @Override
    public void showConnecting() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showDisconnected() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Counts failures for the life of the screen and is never reset here, so only the first
     * failure offers a retry.
     */
    private int connectFailCount;
    @Override
    public void onDeviceSelected(final SmartDevice deviceItem) {
        // 连接失败
        connectFailCount++;
        // From the second failure on, the dialog only explains and has no retry button.
        if (connectFailCount > 1) {
            // 第二次提示
            new AlertDialog.Builder(this)
                    .setTitle(R.string.device_bici_status_toast_connect_failed)
                    .setMessage(R.string.device_xoss_g_connect_failed_tip)
                    .setPositiveButton(R.string.dialog_btn_known, null)
                    .show();
        } else {
            // 第一次
            new AlertDialog.Builder(this)
                    .setTitle(R.string.device_bici_status_toast_connect_failed)
                    .setMessage(R.string.device_xoss_g_bluetooth_open)
                    .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (presenter != null) {
                                // Retry asks the presenter to connect the same device again.
                                presenter.connect(deviceItem);
                            }
                        }
                    })
                    .show();
        }
    }

    private void startSearch() {
        // This guard matters because onRestart calls here at once, and onStart, which follows it,
        // posts another call. A call still pending when the screen stops is removed in onStop.
        if (isFinishing() || presenter.isScanning()) {
            return;
        }
        presenter.startScan();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 延迟开始搜索
        // Scanning starts one second after the screen becomes visible.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startSearch();
            }
        }, 1000);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        startSearch();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passing null removes every pending Runnable and message on this handler, including the
        // delayed scan start posted in onStart.
        handler.removeCallbacksAndMessages(null);
        presenter.stopScan();
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the base class tears the activity down.
        presenter.release();
        super.onDestroy();
    }
}
