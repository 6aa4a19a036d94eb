package im.xingzhe.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import im.xingzhe.R;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.ImageUtils;

import java.io.File;

/**
 * Puts the place where a photo was taken (address) on the photo (image_url), saves the result
 * and goes on to sharing it.
 */
public class WatermarkActivity extends BaseActivity {

    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri imageUri = getIntent().getParcelableExtra("image_url");
        Bitmap source = imageUri == null ? null : ImageUtils.decodeBitmapFromUri(1080, 1080, this, imageUri);
        if (source == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_watermark);
        initToolbar(true);
        bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        String address = getIntent().getStringExtra("address");
        if (!TextUtils.isEmpty(address)) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(bitmap.getWidth() / 24f);
            paint.setShadowLayer(2, 1, 1, Color.BLACK);
            new Canvas(bitmap).drawText(address, paint.getTextSize(), bitmap.getHeight() - paint.getTextSize(), paint);
        }
        ((ImageView) findViewById(R.id.watermarkImage)).setImageBitmap(bitmap);
        findViewById(R.id.confirmBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(FileUtils.buildExternalDirectoryPath("photo/"),
                        "watermark_" + System.currentTimeMillis() + ".jpg");
                try {
                    FileUtils.saveBitmap(bitmap, file.getPath(), Bitmap.CompressFormat.JPEG, 90);
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                    return;
                }
                startActivity(new Intent(WatermarkActivity.this, WatermarkShareActivity.class)
                        .putExtra("image_uri", Uri.fromFile(file)));
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
