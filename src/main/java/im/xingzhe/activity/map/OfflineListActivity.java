/*
 * Lists the offline map areas stored for one tile type and opens the area picker to add another.
 * The list is rebuilt in onResume, so an area added in the picker appears when the user comes
 * back.
 */
package im.xingzhe.activity.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.util.map.offline.OsmOfflineData;

/**
 * The offline areas saved for one tile set (map_tile_type) with their download progress; the
 * button picks a new area.
 */
public class OfflineListActivity extends BaseActivity {

    private int tileType;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_list);
        initToolbar(true);
        setTitle(R.string.map_offline_download_title);
        // Tile type 1 is used when the caller gives none; it selects which stored areas are listed
        // and is passed on to the picker.
        tileType = getIntent().getIntExtra("map_tile_type", 1);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
        View addBtn = findViewById(R.id.confirmBtn);
        addBtn.setVisibility(View.VISIBLE);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onResume refreshes the list after the picker returns.
                startActivityForResult(new Intent(OfflineListActivity.this, OfflineAreaSelectActivity.class)
                        .putExtra("map_tile_type", tileType), 1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first, so each resume lists the stored areas once and does not append them to
        // the previous list.
        adapter.clear();
        // The tile type is bound as a query argument, matching rows whose TILE_TYPE column equals
        // it.
        for (OsmOfflineData data : OsmOfflineData.find(OsmOfflineData.class, "TILE_TYPE = ?", String.valueOf(tileType))) {
            adapter.add(data.getDataName() + "  " + getString(R.string.map_offline_tiles_count,
                    data.getLoadedSize(), String.valueOf(data.getTotalSize())));
        }
    }
}
