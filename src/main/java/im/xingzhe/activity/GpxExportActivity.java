/*
 * Exports one workout as a GPX file and shows no layout of its own. It reads the workout id from
 * the intent, builds the external export directory and starts GpxExportTask on it. A missing id
 * (0) or a null directory path closes the screen at once. onExportFinished reports the outcome in
 * a toast and then closes the screen.
 */
package im.xingzhe.activity;

import android.os.Bundle;
import android.widget.Toast;

import im.xingzhe.task.GpxExportTask;
import im.xingzhe.util.FileUtils;

import java.io.File;

public class GpxExportActivity extends BaseActivity {
    private GpxExportTask exportTask;

    private String exportPath;

    private long workoutId;

    private static final int REQUEST_CODE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        workoutId = getIntent().getLongExtra("workoutId", 0);
        if (workoutId == 0) {
            finish();
            return;
        }

        exportPath =FileUtils.buildExternalDirectoryPath("lushu/");

        if (exportPath == null) {
            finish();
            return;
        } else {
            exportTask = new GpxExportTask(this, new File(exportPath), workoutId);
            exportTask.execute();
        }
    }

    /**
     * Example: "/mnt/sdcard/lushu/a.gpx" becomes "/sdcard/lushu/a.gpx". Other paths and null pass
     * through unchanged.
     */
    private String stripMntPrefix(String path) {
        if (path != null && path.startsWith("/mnt")) {
            return path.substring(4);
        }
        return path;
    }

    public void onExportFinished(boolean success, String filePath) {
        // Both branches finish, so the screen closes after every export, whether it succeeds or
        // fails.
        dismissDialog();
        if (success) {
            Toast.makeText(this, "成功导出：" + stripMntPrefix(filePath), Toast.LENGTH_LONG).show();
            finish();
        } else {
            Toast.makeText(this, "发生错误", Toast.LENGTH_LONG).show();
            finish();
        }
    }

}
