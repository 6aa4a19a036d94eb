package im.xingzhe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The sync icon; reset stops any animation it runs.
 */
public class SyncButton extends ImageView {

    public SyncButton(Context context) {
        this(context, null);
    }

    public SyncButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reset() {
        clearAnimation();
    }
}
