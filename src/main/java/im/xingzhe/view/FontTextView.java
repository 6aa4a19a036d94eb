/*
 * Applies one shared typeface, read from a font file in the assets, to every instance; the first
 * view constructed loads it, and later views reuse the static copy.
 */
package im.xingzhe.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's number font, loaded once from the assets by name.
 */
public class FontTextView extends TextView {

    private static final String FONT_NAME = "fonts/AkzidenzGrotConBQ_Bold.otf";

    private static Typeface typeface;

    public FontTextView(Context context) {
        this(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (typeface == null) {
            // The assets come through the application context, so the static cache is not tied to
            // the activity of the first view.
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_NAME);
        }
        setTypeface(typeface);
    }
}
