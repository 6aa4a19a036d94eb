package im.xingzhe.activity.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.model.json.BiciLatlng;
import im.xingzhe.task.BaseCallbackTask;
import im.xingzhe.task.ExecutorManager;
import im.xingzhe.task.LushuCreateTask;

import java.util.ArrayList;

/**
 * Creates a route from way points picked one by one on the map; the route follows the directions
 * between them.
 */
public class LushuCreateMultiMapActivity extends BaseActivity {

    private static final int REQUEST_POINT = 1;

    private final ArrayList<BiciLatlng> points = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lushu_create);
        initToolbar(true);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
        findViewById(R.id.addBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LushuCreateMultiMapActivity.this, MultiMapPointSelectActivity.class)
                        .putExtra("index", points.size()).putParcelableArrayListExtra("latlng_list", points);
                if (!points.isEmpty()) {
                    BiciLatlng last = points.get(points.size() - 1);
                    intent.putExtra("latitude", last.getLatitude()).putExtra("longitude", last.getLongitude());
                }
                startActivityForResult(intent, REQUEST_POINT);
            }
        });
        findViewById(R.id.confirmBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createLushu();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_POINT && resultCode == RESULT_OK && data != null) {
            double latitude = data.getDoubleExtra("latitude", 0);
            double longitude = data.getDoubleExtra("longitude", 0);
            points.add(new BiciLatlng(latitude, longitude));
            adapter.add(latitude + ", " + longitude);
        }
    }

    private void createLushu() {
        if (points.size() < 2) {
            return;
        }
        showLoadingDialog();
        LushuCreateTask task = new LushuCreateTask(new ArrayList<>(points));
        task.setCallback(new BaseCallbackTask.TaskCallback() {
            @Override
            public void onResult(final boolean success, Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        if (success) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
            }
        });
        ExecutorManager.getInstance().execute(task);
    }
}
