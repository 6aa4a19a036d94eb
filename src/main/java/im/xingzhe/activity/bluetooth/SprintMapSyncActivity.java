package im.xingzhe.activity.bluetooth;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import im.xingzhe.R;
import im.xingzhe.devices.sync.MapListLoader;
import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.lib.devices.core.sync.DeviceFileStatus;
import im.xingzhe.lib.devices.core.sync.SyncListener;
import im.xingzhe.lib.devices.core.sync.SyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the offline maps that can be put on the device ("EXTRA_DEVICE_ADDRESS"); a tap sends that
 * map. Returns RESULT_OK once a map has been synced.
 */
public class SprintMapSyncActivity extends BaseSyncActivity implements SyncListener {

    private ArrayAdapter<String> adapter;
    private List<DeviceFile> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        setTitle(R.string.str_sync_device_maps_add);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (syncClient != null) {
                    syncClient.attachManager(files.get(position));
                }
            }
        });
        startSync();
    }

    @Override
    protected String getSyncKey() {
        return MapListLoader.class.getName();
    }

    @Override
    public void onTaskReady(SyncTask task) {
        super.onTaskReady(task);
        if (syncClient != null) {
            syncClient.addListener(this);
            syncClient.start();
        }
    }

    @Override
    public void onTaskDone(SyncTask task) {
        if (task != null) {
            task.removeListener(this);
        }
        super.onTaskDone(task);
    }

    @Override
    public void notifyList(List<DeviceFile> fileList) {
        files = fileList != null ? fileList : new ArrayList<DeviceFile>();
        adapter.clear();
        for (DeviceFile file : files) {
            adapter.add(file.getName() + "  " + Formatter.formatFileSize(this, file.getSize()));
        }
    }

    @Override
    public void notifyStatus(DeviceFile file, int status, String reason) {
        DeviceFileStatus fileStatus = DeviceFileStatus.fromValue(status);
        if (fileStatus == DeviceFileStatus.STATUS_SYNCED) {
            setResult(RESULT_OK);
            showToastRes(R.string.str_sync_success);
        } else if (fileStatus == DeviceFileStatus.STATUS_SYNC_FAIL || fileStatus == DeviceFileStatus.STATUS_DOWNLOAD_FAIL) {
            showToastRes(R.string.str_sync_failed);
        }
    }

    @Override
    public void notifyProgress(DeviceFile file, float progress) {
    }

    @Override
    public void notifyByte(byte cmd) {
    }
}
