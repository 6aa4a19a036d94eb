/*
 * Draws bitmap watermarks over an image and lets the user move, scale, rotate and delete the
 * editable ones by touch. Each WatermarkItem owns a Matrix and keeps its bounding box, corners and
 * center in step with it. onTouchEvent picks the item under the finger and drives drag,
 * corner-handle scale-and-rotate or two-finger pinch. A GestureDetector fed the same events
 * handles taps that toggle frames and hit the close icon. Each change sets the changed flag, which
 * only setChanged can clear, and schedules a redraw.
 */
package im.xingzhe.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.util.DensityUtil2;

import java.util.LinkedList;
import java.util.List;

public class WatermarkView extends AppCompatImageView {

    public static final int WRAP_CONTENT = -2;
    public static final int MATCH_PARENT = -1;

    /**
     * New items go to index 0, so hit tests, which walk from the front, prefer the newest item;
     * onDraw walks the same order, painting the newest first.
     */
    private List<WatermarkItem> watermarks;
    private GestureDetector gestureDetector;
    /**
     * Reference point for the next drag or scale step, and the first finger's position when a
     * second finger lands.
     */
    private PointF lastPoint;
    /**
     * Item driven by the current gesture; set on down, or on a move that had none, and cleared on
     * up or cancel.
     */
    private WatermarkItem selectedWatermark;
    /**
     * Finger spacing at the previous pinch step; pinching runs only while this is above zero,
     * ACTION_POINTER_DOWN seeds it and -1 switches it off.
     */
    private float lastDistance;
    private boolean changed;

    private OnDeleteWatermarkListener deleteListener;

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap on a drawn close icon stops the walk; a tap inside an item gives it its frame
            // and icons, and each other editable item visited before the stop loses them.
            boolean changed = false;
            float x = e.getX();
            float y = e.getY();
            WatermarkItem toDelete = null;
            for (WatermarkItem wm : watermarks) {
                if (!wm.isEditable()) {
                    continue;
                }
                if (wm.hitsClose(x, y) && !wm.isSelected()) {
                    changed = true;
                    toDelete = wm;
                    break;
                }else if (wm.contains(x, y)) {
                    changed |= wm.setSelected(false);
                }else {
                    changed |= wm.setSelected(true);
                }
            }

            // Removal goes ahead when no listener is set or the listener returns true; otherwise
            // the item stays and only a redraw follows.
            if (toDelete != null && (deleteListener == null || deleteListener.delete(toDelete))) {
                watermarks.remove(toDelete);
                setChanged(true);
                postInvalidate();
                return true;
            }

            if (changed) {
                postInvalidate();
            }

            return super.onSingleTapUp(e);
        }
    };

    public WatermarkView(Context context) {
        super(context);
        init(context);
    }

    public WatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WatermarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        watermarks = new LinkedList<>();
        gestureDetector = new GestureDetector(context, gestureListener);
        lastPoint = new PointF();
    }

    /**
     * width and height become the new item's initial center, the pivot for scale and rotate until
     * it is recomputed; the matrix starts as identity, so the bitmap first sits at the view's
     * top-left.
     */
    public WatermarkItem addWatermark(Bitmap bitmap, int width, int height, boolean editable) {
        WatermarkItem watermarkItem;
        if (editable) {
            Bitmap closeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_watermarker_close);
            Bitmap editBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_watermarker_edit);
            watermarkItem = new WatermarkItem(getContext(), bitmap, new PointF(width, height), true, closeBitmap,
                    editBitmap);
        }else {
            watermarkItem = new WatermarkItem(getContext(), bitmap, new PointF(width, height));
        }

        // 新添加的水印被默认选中，所以其他的水印取消选中
        for (WatermarkItem item : watermarks) {
            item.setSelected(true);
        }
        watermarkItem.setSelected(false);

        watermarks.add(0, watermarkItem);
        setChanged(true);
        postInvalidate();

        return watermarkItem;
    }

    public boolean removeWatermark(WatermarkItem watermarkItem) {
        // The flag is set and a redraw scheduled even when the item was not in the list.
        boolean result = watermarks.remove(watermarkItem);
        setChanged(true);
        postInvalidate();
        return result;
    }

    public void clear() {
        watermarks.clear();
        setChanged(true);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (WatermarkItem wm : watermarks) {
            wm.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Masking strips the pointer index bits so ACTION_POINTER_DOWN and ACTION_POINTER_UP match
        // their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
                selectWatermark(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // A one-finger move that began off every item keeps trying to pick one, so sliding
                // onto a watermark grabs it mid-gesture.
                if (event.getPointerCount() == 1) {
                    if (selectedWatermark == null) {
                        selectWatermark(event);
                    }else {
                        transformSelected(event);
                    }
                }else if (selectedWatermark != null && lastDistance > 0){

                    float x0 = event.getX(0);
                    float y0 = event.getY(0);
                    float x1 = event.getX(1);
                    float y1 = event.getY(1);

                    float newDistance = distance(x0, y0, x1, y1);
                    float scaleRatio = newDistance / lastDistance;

                    selectedWatermark.scaleAt(scaleRatio, (x1 + x0) / 2.0f, (y1 + y0) / 2.0f);
                    lastDistance = newDistance;
                    lastPoint.set(x0, y0);

                    setChanged(true);
                    postInvalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Refreshes the center so the next scale or rotate pivots where the item now sits,
                // since scaling about a midpoint moves it.
                if (selectedWatermark != null) {
                    selectedWatermark.updateCenter();
                    selectedWatermark = null;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch starts only when exactly two fingers are down and the second lands
                // inside the grabbed item, measured from the first finger's last point.
                if (event.getPointerCount() > 2
                    || selectedWatermark == null
                    || !selectedWatermark.contains(event.getX(1), event.getY(1))) {
                    break;
                }

                lastDistance = distance(lastPoint.x, lastPoint.y, event.getX(1), event.getY(1));
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int toReplace = 0;
                // With three fingers and the third inside the item, spacing is re-measured between
                // fingers that stay; otherwise pinching stops and lastPoint moves to a remaining
                // finger so the next drag does not jump.
                if (event.getPointerCount() > 2 && selectedWatermark != null
                        && selectedWatermark.contains(event.getX(2), event.getY(2))) {
                    if (event.getActionIndex() == 0) {
                        lastDistance = distance(event.getX(1), event.getY(1), event.getX(2), event.getY(2));
                    }else if (event.getActionIndex() == 1) {
                        lastDistance = distance(event.getX(0), event.getY(0), event.getX(2), event.getY(2));
                    }
                } else {
                    lastDistance = -1;
                    toReplace = event.getActionIndex() == 0 ? 1 : 0;
                }
                lastPoint.set(event.getX(toReplace), event.getY(toReplace));

                if (selectedWatermark != null) {
                    selectedWatermark.updateCenter();
                }

                break;
            default:
                break;
        }

        // Returning true keeps this view receiving the rest of the gesture.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    private void selectWatermark(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        for (WatermarkItem wm : watermarks) {

            if (!wm.isEditable()) {
                continue;
            }

            // The edit handle is checked first and counts only while icons are drawn; it starts
            // scale-and-rotate mode, and a touch inside the bounds starts a move.
            if (wm.hitsEdit(x, y) && !wm.isSelected()) {
                selectedWatermark = wm;
                selectedWatermark.setMode(WatermarkItem.STATE_SCALE);
                lastPoint.set(x, y);
                break;
            }else if (wm.contains(x, y)) {
                selectedWatermark = wm;
                selectedWatermark.setMode(WatermarkItem.STATE_MOVE);
                lastPoint.set(x, y);
                break;
            }
        }
    }

    private void transformSelected(MotionEvent event) {

        if (selectedWatermark == null) {
            return;
        }

        float x = event.getX();
        float y = event.getY();

        if (selectedWatermark.getMode() == WatermarkItem.STATE_MOVE) {
            selectedWatermark.translate(x - lastPoint.x, y - lastPoint.y);
            lastPoint.set(x, y);
            postInvalidate();
        }else if (selectedWatermark.getMode() == WatermarkItem.STATE_SCALE) {

            // Example: center (100,100), last (150,100), current (100,200): distances 50 and 100
            // give scale 2, and angles 0° and 90° give a 90° turn.
            PointF center = selectedWatermark.getCenter();
            PointF lastP = lastPoint;
            PointF curP = new PointF(x, y);

            float scale = scaleRatio(center, lastP, curP);
            selectedWatermark.scale(scale);

            float rotateDegree = rotationAngle(center, lastP, curP);
            selectedWatermark.rotate(rotateDegree);

            lastPoint.set(x, y);
            postInvalidate();
        }

        setChanged(true);
    }

    private float scaleRatio(PointF center, PointF last, PointF cur) {
        double last2CenterDis = Math.sqrt(Math.pow(last.x - center.x, 2) + Math.pow(last.y - center.y, 2));
        double cur2CenterDis = Math.sqrt(Math.pow(cur.x - center.x, 2) + Math.pow(cur.y - center.y, 2));
        return (float) (cur2CenterDis / last2CenterDis);
    }

    /**
     * The difference of atan2 angles is turned from radians into degrees; with y pointing down,
     * positive values turn clockwise on screen.
     */
    private float rotationAngle(PointF center, PointF last, PointF cur) {
        return (float) ((Math.atan2(cur.y - center.y, cur.x - center.x) - Math.atan2(last.y - center.y, last.x - center.x))
                * 180 / Math.PI);
    }

    private float distance(float x0, float y0, float x1, float y1) {
        return (float) Math.sqrt(Math.pow(x0 - x1, 2) + Math.pow(y0 - y1, 2));
    }

    /**
     * One watermark: its bitmap, a Matrix placing it in view coordinates, and cached results of
     * that matrix used by hit tests and the frame.
     */
    public static class WatermarkItem {

        private static final int STATE_NONE = 0;
        private static final int STATE_MOVE = 1;
        private static final int STATE_SCALE = 2;

        private Bitmap bitmap;
        private Matrix matrix;
        /**
         * originalRect is the bitmap's bounds at the origin; mappedRect is the axis-aligned box
         * around the transformed bitmap, larger than the bitmap once rotated.
         */
        private RectF originalRect;
        private RectF mappedRect;
        private PointF center;

        private PointF topLeft;
        private PointF topRight;
        private PointF bottomLeft;
        private PointF bottomRight;

        private Path borderPath;
        private Paint borderPaint;

        private boolean editable;
        /**
         * False means the frame and close and edit icons are drawn and accept hits; true hides
         * them.
         */
        private boolean selected = false;
        private Bitmap closeIcon;
        private Bitmap editIcon;

        private int mode = STATE_NONE;

        private WatermarkItem(Context context, Bitmap bitmap, PointF center) {
            this(context, bitmap, center, false, null, null);
        }

        private WatermarkItem(Context context, Bitmap bitmap, PointF center, boolean editable, Bitmap closeIcon, Bitmap
                editIcon){
            this.bitmap = bitmap;
            this.center = center;
            this.editable = editable;
            this.closeIcon = closeIcon;
            this.editIcon = editIcon;
            this.matrix = new Matrix();
            this.originalRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            this.mappedRect = new RectF(originalRect);

            topLeft = new PointF(originalRect.left, originalRect.top);
            topRight = new PointF(originalRect.right, originalRect.top);
            bottomLeft = new PointF(originalRect.left, originalRect.bottom);
            bottomRight = new PointF(originalRect.right, originalRect.bottom);

            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(DensityUtil2.dp2px(context, 1));
            borderPaint.setPathEffect(new DashPathEffect(new float[]{DensityUtil2.dp2px(App.getInstance(), 3.f),
                    DensityUtil2.dp2px(App.getInstance(), 2.f)}, 1));

            borderPath = new Path();
        }

        private boolean contains(float x, float y) {
            // Strict comparisons exclude the edges; a rotated item answers for its whole bounding
            // box.
            return mappedRect.left < x && mappedRect.right > x && mappedRect.top < y && mappedRect.bottom > y;
        }

        private boolean hitsClose(float x, float y) {

            // The target reaches one full icon size to each side of the top-left corner; a 40 px
            // icon gives an 80 by 80 px box.
            float halfWidth = closeIcon.getWidth();
            float halfHeight = closeIcon.getHeight();
            halfWidth /= 1.0f;
            halfHeight /= 1.0f;

            return topLeft.x - halfWidth < x && topLeft.x + halfWidth > x && topLeft.y - halfHeight < y
                    && topLeft.y + halfHeight > y;
        }

        private boolean hitsEdit(float x, float y) {

            float halfWidth = editIcon.getWidth();
            float halfHeight = editIcon.getHeight();
            // Dividing by 0.8 gives 1.25 icon sizes to each side of the bottom-right corner; a 40
            // px icon gives a 100 by 100 px box.
            halfWidth /= 0.8f;
            halfHeight /= 0.8f;

            return bottomRight.x - halfWidth < x && bottomRight.x + halfWidth > x && bottomRight.y - halfHeight < y
                    && bottomRight.y + halfHeight > y;
        }

        public boolean isEditable() {
            return editable;
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
        }

        private void setMode(int mode) {
            this.mode = mode;
        }

        private int getMode() {
            return mode;
        }

        /**
         * Returns whether the flag changed, which the tap handler uses to decide on a redraw.
         */
        private boolean setSelected(boolean selected) {
            if (selected == this.selected) {
                return false;
            }else {
                this.selected = selected;
                return true;
            }
        }

        private boolean isSelected() {
            return selected;
        }

        public PointF getCenter() {
            return center;
        }

        private void updateCorners() {
            matrix.mapRect(mappedRect, originalRect);

            float[] mapped = new float[2];
            matrix.mapPoints(mapped, new float[]{originalRect.left, originalRect.top});
            topLeft.x = mapped[0];
            topLeft.y = mapped[1];

            matrix.mapPoints(mapped, new float[]{originalRect.right, originalRect.top});
            topRight.x = mapped[0];
            topRight.y = mapped[1];

            matrix.mapPoints(mapped, new float[]{originalRect.left, originalRect.bottom});
            bottomLeft.x = mapped[0];
            bottomLeft.y = mapped[1];

            matrix.mapPoints(mapped, new float[]{originalRect.right, originalRect.bottom});
            bottomRight.x = mapped[0];
            bottomRight.y = mapped[1];
        }

        /**
         * Called after translations and at gesture ends, not after rotate or scale about the
         * center, which leave it in place.
         */
        private void updateCenter() {
            float[] center = new float[2];
            matrix.mapPoints(center, new float[]{(originalRect.left + originalRect.right) / 2.0f, (originalRect.top +
                    originalRect.bottom) / 2.0f});
            this.center.x = center[0];
            this.center.y = center[1];
        }

        public void rotate(float degree) {
            matrix.postRotate(degree, center.x, center.y);
            updateCorners();
        }

        public void translate(float dX, float dY) {
            matrix.postTranslate(dX, dY);
            updateCorners();
            updateCenter();
        }

        private void scale(float ratio) {
            matrix.postScale(ratio, ratio, center.x, center.y);
            updateCorners();
        }

        /**
         * Scaling about another point moves the center; it is recomputed later by updateCenter.
         */
        public void scaleAt(float ratio, float x, float y) {
            matrix.postScale(ratio, ratio, x, y);
            updateCorners();
        }

        public void draw(Canvas canvas) {
            canvas.drawBitmap(bitmap, matrix, null);
            if (!editable || selected) {
                return;
            }

            borderPath.reset();
            borderPath.moveTo(topLeft.x, topLeft.y);
            borderPath.lineTo(topRight.x, topRight.y);
            borderPath.lineTo(bottomRight.x, bottomRight.y);
            borderPath.lineTo(bottomLeft.x, bottomLeft.y);
            borderPath.lineTo(topLeft.x, topLeft.y);
            canvas.drawPath(borderPath, borderPaint);

            // Icons are centered on the corners where hitsClose and hitsEdit look for them.
            canvas.drawBitmap(closeIcon, topLeft.x - closeIcon.getWidth() / 2.0f, topLeft.y - closeIcon.getHeight() /
                    2.0f, null);
            canvas.drawBitmap(editIcon, bottomRight.x - editIcon.getWidth() / 2.0f, bottomRight.y - editIcon
                    .getHeight() / 2.0f, null);
        }
    }

    public OnDeleteWatermarkListener getDeleteListener() {
        return deleteListener;
    }

    public void setOnDeleteWatermarkListener(OnDeleteWatermarkListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public interface OnDeleteWatermarkListener {

        /**
         * Return true to let the view remove the tapped item; false keeps it.
         */
        boolean delete(WatermarkItem watermarkItem);
    }
}
