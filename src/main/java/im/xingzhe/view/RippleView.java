/*
 * Draws concentric rings that keep growing out from the centre of the view. The constructor reads
 * colour, growth step, spacing, fill and fade from styled attributes, and init builds one shared
 * Paint and seeds the list with a single ring. Each onDraw pass paints every ring, then grows or
 * drops it and may append a new one. It ends with invalidate, so the next frame follows at once.
 * onMeasure sets the width and height that the drawing uses for the centre and for the removal
 * limit.
 */
package im.xingzhe.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.easemob.util.DensityUtil;

import im.xingzhe.R;

import java.util.ArrayList;
import java.util.List;

public class RippleView extends View {
    /**
     * New rings are appended at the end, so the last entry is always the newest one, and only it
     * is checked when deciding whether to spawn another ring.
     */
    private List<RippleCircle> circles;
    private int color;
    /**
     * Pixels added to each ring's radius per frame, so the visible speed depends on how often
     * frames are drawn.
     */
    private int speed;
    private float viewWidth, viewHeight;
    private Paint paint;
    private boolean filled, fadeOut;
    private int spacing, maxRadius;
    private Context context;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by position in the rippleView styleable array, so these indices must
        // follow its declared order. The defaults are opaque blue, step 1, spacing 10, not filled
        // and no fade.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.rippleView);
        color = t.getColor(0, 0xFF0000FF);
        speed = t.getInt(4, 1);
        spacing = t.getInt(1, 10);
        filled = t.getBoolean(3, false);
        fadeOut = t.getBoolean(2, false);
        t.recycle();
        init();
    }

    //初始化参数
    private void init() {
        context = this.getContext();
        paint = new Paint();
        paint.setColor(color);
        // The stroke is 1dp in pixels, and drawRipples subtracts it from every radius.
        paint.setStrokeWidth(DensityUtil.dip2px(context, 1));

        if (filled) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }

        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        circles = new ArrayList<>();

        // Seed ring at radius 40 px, fully opaque; drawRipples only spawns rings while the list is
        // non-empty, so this first ring starts the chain.
        RippleCircle circle = new RippleCircle(40, 255);
        circles.add(circle);

        spacing = DensityUtil.dip2px(context, spacing);

        this.setBackgroundColor(Color.TRANSPARENT);

    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        drawRipples(canvas);
    }

    private void drawRipples(final Canvas canvas) {
        canvas.save();
        for (int i = 0; i < circles.size(); i++) {
            RippleCircle circle = circles.get(i);
            paint.setAlpha(circle.alpha);
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, circle.radius - paint.getStrokeWidth(), paint);

            // A ring is dropped once its radius passes half the width, and i is stepped back so
            // the element shifted into slot i is not skipped.
            if (circle.radius > viewWidth / 2) {
                circles.remove(i--);
            } else {
                //更新圆的透明度
                if (fadeOut) {
                    // Linear fade from 255 at radius 0 down to 0 at half the width. With a width
                    // of 240 px, half is 120, so radius 60 gives 255 - 60 * 2.125 = 127.5, which
                    // truncates to 127.
                    circle.alpha = (int) (255.0 - circle.radius * (255.0 / (viewWidth / 2.0)));
                }
                circle.radius += speed;
            }
        }

        //添加圆
        if (circles.size() > 0 && circles.get(circles.size() - 1).radius > DensityUtil.dip2px(context, spacing)) {
            // Each new ring starts like the seed: 40 px, fully opaque.
            circles.add(new RippleCircle(40, 255));
        }

        // Requesting another draw from inside onDraw keeps the animation running for as long as
        // the view is drawn.
        invalidate();
        canvas.restore();
    }

    private void drawRipplesByDistance(final Canvas canvas) {
        canvas.save();

        maxRadius = (int) (Math.sqrt(viewWidth * viewWidth + viewHeight * viewHeight) / 2);

        for (int i = 0; i < circles.size(); i++) {
            RippleCircle circle = circles.get(i);
            paint.setAlpha(circle.alpha);
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, circle.radius - paint.getStrokeWidth(), paint);

            if (circle.radius > maxRadius) {
                circles.remove(i);
            } else {
                //更新圆的透明度
                circle.alpha = (int) (255.0 - circle.radius * (255.0 / maxRadius));
                circle.radius += 1;
            }
        }

        if (circles.size() > 0 && circles.get(circles.size() - 1).radius == 50) {
            circles.add(new RippleCircle(0, 255));
        }

        invalidate();
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpeSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpeSize = MeasureSpec.getSize(heightMeasureSpec);

        // Only an EXACTLY spec is honoured; AT_MOST and UNSPECIFIED both fall back to 120dp for
        // that dimension.
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            viewWidth = widthSpeSize;
        } else {
            viewWidth = DensityUtil.dip2px(context, 120);
        }
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            viewHeight = heightSpeSize;
        } else {
            viewHeight = DensityUtil.dip2px(context, 120);
        }
        setMeasuredDimension((int) viewWidth, (int) viewHeight);
    }

    class RippleCircle {
        int radius;
        int alpha;

        RippleCircle(int radius, int alpha ) {
            this.radius = radius;
            this.alpha = alpha;
        }
    }
}
