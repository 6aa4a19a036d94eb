/*
 * Shows a segment-result popup from the extras put in by launch: the segment title, a rank line,
 * and a button that opens the ranking for lushu_id as the signed-in user and then closes the
 * popup.
 */
package im.xingzhe.activity.popup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.segment.SegmentRankActivity;

/**
 * Popup for a segment match push: the segment, the rank reached, and a button to the segment's
 * ranking.
 */
public class PopSegmentActivity extends BasePopupActivity implements View.OnClickListener {

    public static void launch(Context context, long lushuId, long workoutId, String segmentName,
                              int rank, int count, boolean best) {
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the popup.
        context.startActivity(new Intent(context, PopSegmentActivity.class)
                .putExtra("lushu_id", lushuId).putExtra("workout_id", workoutId)
                .putExtra("segment_title", segmentName).putExtra("rank", rank)
                .putExtra("count", count).putExtra("best_rank", best)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_segment_layout);
        Intent intent = getIntent();
        int rank = intent.getIntExtra("rank", 0);
        // With best_rank set, the share beaten is (total - rank + 1) * 100 / total, truncated to
        // an int: rank 3 of 40 gives 38 * 100 / 40 = 95, shown as 95%, and rank 1 of any count
        // gives 100%.
        int total = intent.getIntExtra("count", 0);
        ((TextView) findViewById(R.id.tv_title)).setText(intent.getStringExtra("segment_title"));
        // As in the in-app segment popup: best_rank selects the percentage beaten, otherwise the
        // "king" text.
        String info = getString(R.string.get_segment_rank) + getString(R.string.rank_placeholder, rank) + "\n"
                + (intent.getBooleanExtra("best_rank", false)
                ? getString(R.string.segment_rank_beat, (int) ((total - rank + 1) * 100.0 / total) + "%")
                : getString(R.string.segment_rank_king));
        ((TextView) findViewById(R.id.tv_rank_info)).setText(info);
        findViewById(R.id.btn_show_detail).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // lushu_id falls back to -1 when missing; finish() closes the popup once the ranking is
        // opened.
        SegmentRankActivity.start(this, getIntent().getLongExtra("lushu_id", -1),
                App.getInstance().getCurrentUser(), getIntent().getStringExtra("segment_title"), 0);
        finish();
    }
}
