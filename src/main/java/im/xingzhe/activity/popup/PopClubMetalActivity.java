/*
 * Shows a popup announcing a club medal pushed to the user. onCreate passes the intent to
 * AppInitializer, then closes if the PushClubMedal extra is missing. Otherwise it fills in a fixed
 * activity title, the medal title and the medal image, and hides the detail button.
 */
package im.xingzhe.activity.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.model.push.getui.PushClubMedal;
import im.xingzhe.util.AppInitializer;
import im.xingzhe.util.image.ImageHelper;

public class PopClubMetalActivity extends BasePopupActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // Runs before the null check, so the intent is handled even when the popup then closes.
        AppInitializer.handleIntent(getApplicationContext(), getIntent());

        PushClubMedal clubMedal = intent.getParcelableExtra("extra_transmit_extra");
        if (clubMedal == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_pop_metal_layout);
        String title = clubMedal.getTitle();
        String metalUrl = clubMedal.getMedalPic();

        TextView mActivityTitle = (TextView) findViewById(R.id.pop_activity_title);
        TextView mMetalTitle = (TextView) findViewById(R.id.pop_metal_title);
        ImageView mMetalImage = (ImageView) findViewById(R.id.pop_metal_image);

        mActivityTitle.setText(R.string.pop_club_metal_activity_title);
        mMetalTitle.setText(title);
        ImageHelper.load(this, metalUrl, mMetalImage, 1);
        findViewById(R.id.btn_go_detail).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only a view with id btn_cancel closes the popup; clicks from other views are ignored.
        final int id = v.getId();
        if (id == R.id.btn_cancel) {
            finish();
        }
    }
}
