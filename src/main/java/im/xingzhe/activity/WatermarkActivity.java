/*
 * Composes a watermarked bitmap in onCreate and shows it. On confirm, it saves the bitmap as a
 * JPEG under the external photo/ directory and starts the share screen with that file's URI. The
 * bitmap field is shared between creation and the confirm handler. If there is no image URI or
 * composing fails, the screen closes before any layout is set.
 */
package im.xingzhe.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import im.xingzhe.R;
import im.xingzhe.model.database.Workout;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.photo.WatermarkComposer;

import java.io.File;

/**
 * Puts the ride's data (workout_id) and the place where a photo was taken (address) on the photo
 * (image_url), saves the result and goes on to sharing it.
 */
public class WatermarkActivity extends BaseActivity {

    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri imageUri = getIntent().getParcelableExtra("image_url");
        long workoutId = getIntent().getLongExtra("workout_id", 0);
        // A workout id of 0 or below (0 is the default when the extra is absent) loads nothing,
        // and null is passed to the composer.
        Workout workout = workoutId > 0 ? Workout.getById(workoutId) : null;
        // The ride data strip (WorkoutWatermark) with the address as its location line.
        bitmap = imageUri == null ? null : WatermarkComposer.createFromUri(true, this, imageUri,
                getIntent().getStringExtra("address"), workout);
        // Finishing here happens before setContentView, and the return keeps the rest of onCreate
        // from looking up views that do not exist.
        if (bitmap == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_watermark);
        initToolbar(true);
        ((ImageView) findViewById(R.id.watermarkImage)).setImageBitmap(bitmap);
        findViewById(R.id.confirmBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timestamp gives each save its own file name, such as watermark_<millis>.jpg.
                // The quality of 90 is on the 0 to 100 JPEG scale.
                File file = new File(FileUtils.buildExternalDirectoryPath("photo/"),
                        "watermark_" + System.currentTimeMillis() + ".jpg");
                try {
                    FileUtils.saveBitmap(bitmap, file.getPath(), Bitmap.CompressFormat.JPEG, 90);
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                    // If saving fails, the screen stays open and nothing is shared, so the user
                    // can tap confirm again.
                    return;
                }
                startActivity(new Intent(WatermarkActivity.this, WatermarkShareActivity.class)
                        .putExtra("image_uri", Uri.fromFile(file)));
                // RESULT_OK tells the caller that the photo was saved and passed on to sharing.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
