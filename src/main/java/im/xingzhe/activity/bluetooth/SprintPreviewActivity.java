package im.xingzhe.activity.bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridLayout;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.databinding.SprintPreviewBinding;
import im.xingzhe.databinding.sync.Pausable;
import im.xingzhe.lib.devices.sprint.entity.Watchface;

/**
 * Previews a watchface page: the layout ("extra_item_count", showing that count less 3 of the
 * page's data fields "extra_item_indices", one to nine) in a grid. Its buttons step to the previous
 * and the next layout; the chosen one is the result, under the same key.
 */
public class SprintPreviewActivity extends BaseActivity implements Pausable {

    private static final int FIRST_LAYOUT = 4;
    private static final int LAST_LAYOUT = 12;

    private SprintPreviewBinding binding;
    private int[] indices;
    private int layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Watchface.load(this);
        indices = getIntent().getIntArrayExtra("extra_item_indices");
        layout = getIntent().getIntExtra("extra_item_count", indices.length + 3);
        binding = SprintPreviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.setHandler(this);
        showLayout();
    }

    @Override
    public void pause() {
        if (layout > FIRST_LAYOUT) {
            layout--;
            showLayout();
        }
    }

    @Override
    public void resume() {
        if (layout < LAST_LAYOUT) {
            layout++;
            showLayout();
        }
    }

    private void showLayout() {
        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(3);
        for (int i = 0; i < layout - 3 && i < indices.length; i++) {
            TextView cell = new TextView(this);
            cell.setText(Watchface.titleOfIndex(indices[i]));
            grid.addView(cell);
        }
        binding.gridLayoutContainer.removeAllViews();
        binding.gridLayoutContainer.addView(grid);
        binding.setTitle(getString(R.string.device_sprint_preview_layout, layout - 3));
        setResult(Activity.RESULT_OK, new Intent().putExtra("extra_item_count", layout));
    }
}
