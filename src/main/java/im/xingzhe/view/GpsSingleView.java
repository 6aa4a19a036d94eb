/*
 * Shows the text GPS in a colour that stands for the latest fix accuracy, and blinks while a
 * search runs. The tag holds the last accuracy and also marks that a fix is shown. reset clears
 * the tag and the animation and goes back to the off colour, which a dashboard style may replace.
 */
package im.xingzhe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import im.xingzhe.view.theme.DashboardStyle;

/**
 * The GPS signal mark of the dashboard: blinks while searching, then shows the fix quality by its
 * colour (green to 10 m accuracy, orange to 30 m, red beyond).
 */
public class GpsSingleView extends TextView {

    private static final int COLOR_GOOD = 0xff4caf50;
    private static final int COLOR_FAIR = 0xffff9800;
    private static final int COLOR_WEAK = 0xfff44336;

    private int offColor = 0xff808080;

    public GpsSingleView(Context context) {
        this(context, null);
    }

    public GpsSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("GPS");
        reset();
    }

    public void applyStyle(DashboardStyle style) {
        offColor = style.getColor("sport_font_unit_color", offColor);
        // The style's colour is applied at once only when the view is idle, neither blinking nor
        // showing a fix; otherwise it shows up at the next reset.
        if (getAnimation() == null && getTag() == null) {
            setTextColor(offColor);
        }
    }

    public void setGpsSearch(boolean searching) {
        if (searching) {
            // Fades between full and 20% opacity, 500 ms each way, repeating until the animation
            // is cleared.
            AlphaAnimation blink = new AlphaAnimation(1f, 0.2f);
            blink.setDuration(500);
            blink.setRepeatMode(Animation.REVERSE);
            blink.setRepeatCount(Animation.INFINITE);
            startAnimation(blink);
        } else {
            clearAnimation();
        }
    }

    public void setGpsState(float accuracy) {
        setTag(accuracy);
        // Both bounds are inclusive: 10 gives green, 10.5 and 30 give orange, 31 gives red.
        setTextColor(accuracy <= 10 ? COLOR_GOOD : accuracy <= 30 ? COLOR_FAIR : COLOR_WEAK);
    }

    public void reset() {
        clearAnimation();
        setTag(null);
        setTextColor(offColor);
    }
}
