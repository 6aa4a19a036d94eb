package im.xingzhe.activity;

import android.os.Bundle;
import android.widget.ListView;

import im.xingzhe.R;
import im.xingzhe.activity.more.LushuImportAdapter;
import im.xingzhe.task.ExecutorManager;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.LushuHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the GPX files in the route folder and imports the chosen ones as local routes.
 */
public class LushuImportActivity extends BaseActivity implements LushuImportAdapter.ImportListener {

    public static class LushuItem {
        public File file;
        /** 0 idle, 1 waiting, 2 importing, 3 imported, 4 failed, as the adapter shows them. */
        public int state;

        LushuItem(File file) {
            this.file = file;
        }
    }

    private final List<LushuItem> items = new ArrayList<>();
    private LushuImportAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_list);
        initToolbar(true);
        String dirPath = FileUtils.buildExternalDirectoryPath("lushu");
        File[] files = dirPath == null ? null : new File(dirPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().toLowerCase().endsWith(".gpx")) {
                    items.add(new LushuItem(file));
                }
            }
        }
        adapter = new LushuImportAdapter(this, items);
        adapter.setImportListener(this);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
    }

    @Override
    public void onImportClick(int pos) {
        final LushuItem item = items.get(pos);
        item.state = 2;
        adapter.notifyDataSetChanged();
        ExecutorManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final long lushuId = LushuHelper.importLushuFile(item.file);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        item.state = lushuId > 0 ? 3 : 4;
                        if (lushuId > 0) {
                            setResult(RESULT_OK);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
}
