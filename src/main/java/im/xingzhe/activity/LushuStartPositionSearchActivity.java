/*
 * Lets the user pick a start point, an end point or both, then opens LushuSearchResultActivity
 * with position style. Each choose row starts LushuPositionChooseActivity under its own request
 * code. onActivityResult stores the returned coordinates and address and shows the matching row,
 * while the delete icons hide that row and zero its coordinates. searchBtn checks whether either
 * row is visible, and the four doubles travel as extras in which 0 means unset.
 */
package im.xingzhe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;

/**
 * 路书起点搜索
 */
public class LushuStartPositionSearchActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Separate request codes let onActivityResult tell a start pick from an end pick.
     */
    private static final int REQUEST_START_POSITION = 1;
    private static final int REQUEST_END_POSITION = 2;

    @InjectView(R.id.chooseStart)
    RelativeLayout chooseStart;

    @InjectView(R.id.startPosition)
    RelativeLayout startPosition;

    @InjectView(R.id.chooseEnd)
    RelativeLayout chooseEnd;

    @InjectView(R.id.endPosition)
    RelativeLayout endPosition;

    @InjectView(R.id.searchBtn)
    Button searchBtn;

    @InjectView(R.id.deleteEnd)
    ImageView deleteEnd;

    @InjectView(R.id.deleteStart)
    ImageView deleteStart;

    @InjectView(R.id.starText)
    TextView starText;

    @InjectView(R.id.endText)
    TextView endText;

    /**
     * These stay 0 until a point is picked and go back to 0 after deletion; the result screen
     * treats any non-positive value as absent.
     */
    private double startLat, startLng, endLat, endLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lushu_start_position_search);
        initToolbar(true);
        ButterKnife.inject(this);

        chooseStart.setOnClickListener(this);
        chooseEnd.setOnClickListener(this);
        deleteStart.setOnClickListener(this);
        deleteEnd.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chooseStart: {
                Intent intent = new Intent(LushuStartPositionSearchActivity.this, LushuPositionChooseActivity.class);
                intent.putExtra("style", 1);
                startActivityForResult(intent, REQUEST_START_POSITION);
                break;
            }

            case R.id.chooseEnd: {
                Intent intent = new Intent(LushuStartPositionSearchActivity.this, LushuPositionChooseActivity.class);
                intent.putExtra("style", 2);
                startActivityForResult(intent, REQUEST_END_POSITION);
                break;
            }

            case R.id.deleteStart: {
                starText.setText("");
                startPosition.setVisibility(View.GONE);
                // Zeroing the start leaves it out of the search type chosen on the result screen;
                // for example, a search with only the end point set uses type 5.
                startLat = 0;
                startLng = 0;
                break;
            }

            case R.id.deleteEnd: {
                endText.setText("");
                endPosition.setVisibility(View.GONE);
                endLat = 0;
                endLng = 0;
                break;
            }

            case R.id.searchBtn: {
                // isShown is true only when the row and all its ancestors are visible, so at least
                // one picked point is required; with both deleted, the toast appears instead.
                if (startPosition.isShown() || endPosition.isShown()) {
                    MobclickAgent.onEventValue(LushuStartPositionSearchActivity.this, "v20_lushu_search_start_end", null, 1);
                    Intent intent = new Intent(LushuStartPositionSearchActivity.this, LushuSearchResultActivity.class);
                    // Style 2 selects the result screen's position search. All four coordinates
                    // are sent even when one side is still 0.
                    intent.putExtra("style", 2);
                    intent.putExtra("startLat", startLat);
                    intent.putExtra("startLng", startLng);
                    intent.putExtra("endLat", endLat);
                    intent.putExtra("endLng", endLng);
                    startActivity(intent);
                } else {
                    App.getInstance().showToastRes(R.string.lushu_point_select_toast);
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the earlier point and its row as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_START_POSITION) {
                // Missing extras default to 0, which the result screen reads as an unset point
                // even though the row is shown here.
                startLat = data.getDoubleExtra("lat", 0);
                startLng = data.getDoubleExtra("lng", 0);
                starText.setText(data.getStringExtra("address"));
                startPosition.setVisibility(View.VISIBLE);
            } else if (requestCode == REQUEST_END_POSITION) {
                endLat = data.getDoubleExtra("lat", 0);
                endLng = data.getDoubleExtra("lng", 0);
                endText.setText(data.getStringExtra("address"));
                endPosition.setVisibility(View.VISIBLE);
            }
        }
    }
}
