/*
 * Shows a single photo whose URL arrives in the photo_url extra, and lets the user drag it with
 * one finger and pinch-zoom it with two. ImageLoader fetches the bitmap, and a popup stays up
 * until it arrives, fails or is cancelled. ImageTouchListener snapshots the matrix at the start of
 * each gesture and rebuilds the image matrix from it on every move.
 */
package im.xingzhe.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import im.xingzhe.R;

/**
 * 查看照片
 */
public class PhotoAlbumActivity extends BaseActivity {
    @InjectView(R.id.photoView)
    ImageView imageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_album);
        ButterKnife.inject(this);

        String photoUrl = getIntent().getStringExtra("photo_url");
        DisplayImageOptions options = new DisplayImageOptions.Builder().
                cacheInMemory(true).
                cacheOnDisk(true).
                bitmapConfig(Bitmap.Config.RGB_565).
                build();

        // loadImage is not bound to imageView, so each callback sets the bitmap or the fallback
        // itself. Every outcome dismisses the popup opened in onLoadingStarted.
        ImageLoader.getInstance().loadImage(photoUrl, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                showEmptyPopup();
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                dismissPopup();
                imageView.setImageResource(R.drawable.team_128);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                dismissPopup();
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                dismissPopup();
            }
        });

        imageView.setOnTouchListener(new ImageTouchListener());
    }

    /**
     * mode is 0 when idle, DRAG_MODE after the first finger, and ZOOM_MODE after a second finger
     * lands far enough away. Both modes start from savedMatrix, so each move replaces the previous
     * offset or scale instead of compounding it.
     */
    private final class ImageTouchListener implements View.OnTouchListener {
        private static final int DRAG_MODE = 1;
        private static final int ZOOM_MODE = 1 << 1;

        private int mode = 0;

        private PointF startPoint = new PointF();
        private PointF midPoint;
        private float oldDist;

        private Matrix matrix = new Matrix();
        private Matrix savedMatrix = new Matrix();

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // ACTION_MASK strips the pointer-index bits, so ACTION_POINTER_DOWN and
            // ACTION_POINTER_UP match whichever finger is added or lifted.
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mode = DRAG_MODE;
                    savedMatrix.set(imageView.getImageMatrix());
                    startPoint.set(motionEvent.getX(), motionEvent.getY());
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    oldDist = spacing(motionEvent);
                    // Fingers closer than 10 px leave the mode unchanged, which keeps a near-zero
                    // oldDist from making the scale ratio huge.
                    if (oldDist > 10f) {
                        mode = ZOOM_MODE;
                        midPoint = calcMidPoint(motionEvent);
                        savedMatrix.set(imageView.getImageMatrix());
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (mode == DRAG_MODE) {
                        float offsetX = motionEvent.getX() - startPoint.x;
                        float offsetY = motionEvent.getY() - startPoint.y;
                        matrix.set(savedMatrix);
                        matrix.postTranslate(offsetX, offsetY);

                    } else if (mode == ZOOM_MODE) {
                        float newDist = spacing(motionEvent); // 获取两点距离
                        if (newDist > 10) {
                            // For example, oldDist 100 and newDist 150 give a scale of 1.5 around
                            // the midpoint taken when the second finger landed.
                            float scale = newDist / oldDist;  // 获取伸缩比例
                            matrix.set(savedMatrix);
                            matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting any finger returns to idle, so the remaining finger does not drag
                    // until a new ACTION_DOWN takes a fresh snapshot.
                    mode = 0;
                    break;
            }

            // The matrix is applied on every event, including events that left it unchanged.
            // Returning true keeps the rest of the gesture coming to this listener.
            imageView.setImageMatrix(matrix);
            return true;
        }

        /**
         * Distance between pointers 0 and 1, so it is called only while two fingers are down;
         * points (0,0) and (30,40) give 50.
         */
        private float spacing(MotionEvent motionEvent) {
            float x = motionEvent.getX(1) - motionEvent.getX(0);
            float y = motionEvent.getY(1) - motionEvent.getY(0);
            return (float) Math.sqrt(x * x + y * y);
        }

        private PointF calcMidPoint(MotionEvent motionEvent) {
            float x = (motionEvent.getX(1) + motionEvent.getX(0)) / 2;
            float y = (motionEvent.getY(1) + motionEvent.getY(0)) / 2;
            return new PointF(x, y);
        }
    }
}
