package im.xingzhe.activity.bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import im.xingzhe.activity.BaseActivity;
import im.xingzhe.lib.devices.sprint.entity.Watchface;

/**
 * Previews the data fields of a watchface page ("extra_item_indices") and hands the item count
 * ("extra_item_count") back unchanged as its result.
 */
public class SprintPreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Watchface.load(this);
        int[] indices = getIntent().getIntArrayExtra("extra_item_indices");
        int count = getIntent().getIntExtra("extra_item_count", indices != null ? indices.length : 0);
        String[] titles = new String[indices != null ? indices.length : 0];
        for (int i = 0; i < titles.length; i++) {
            String title = Watchface.titleOfIndex(indices[i]);
            titles[i] = title != null ? title : "";
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        setContentView(list);
        setResult(Activity.RESULT_OK, new Intent().putExtra("extra_item_count", count));
    }
}
