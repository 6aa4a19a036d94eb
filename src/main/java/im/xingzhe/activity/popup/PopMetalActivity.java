/*
 * Shows a medal popup from the extras put in by launch: the title text and the picture loaded from
 * url, with a button that opens the medal list for event_id and medal_class and then closes the
 * popup.
 */
package im.xingzhe.activity.popup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.activity.NewMedalActivity;
import im.xingzhe.util.image.ImageHelper;

/**
 * Popup for a medal push: the medal's title and picture, and a button to the medal list.
 */
public class PopMetalActivity extends BasePopupActivity implements View.OnClickListener {

    public static void launch(Context context, String title, String url, int eventId, int level, int clazz) {
        // FLAG_ACTIVITY_NEW_TASK lets any context, not only an activity, start the popup.
        context.startActivity(new Intent(context, PopMetalActivity.class)
                .putExtra("title", title).putExtra("url", url).putExtra("event_id", eventId)
                .putExtra("level", level).putExtra("medal_class", clazz)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_metal_layout);
        ((TextView) findViewById(R.id.pop_metal_title)).setText(getIntent().getStringExtra("title"));
        ImageHelper.load(this, getIntent().getStringExtra("url"),
                (ImageView) findViewById(R.id.pop_metal_image), 1);
        findViewById(R.id.btn_go_detail).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Missing extras fall back to event 0 and medal class 1; finish() then closes the popup so
        // it does not stay under the medal list.
        NewMedalActivity.start(this, getIntent().getIntExtra("event_id", 0),
                getIntent().getIntExtra("medal_class", 1), true);
        finish();
    }
}
