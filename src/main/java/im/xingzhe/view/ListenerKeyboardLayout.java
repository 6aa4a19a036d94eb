/*
 * LinearLayout that infers soft keyboard visibility from how its height changes between measure
 * passes and reports it to one listener.
 */
package im.xingzhe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import im.xingzhe.util.BikeLogger;

/**
 * 键盘状态监听Layout
 */
public class ListenerKeyboardLayout extends LinearLayout {

    private KeyboardStateListener keyboardListener;

    public ListenerKeyboardLayout(Context context) {
        this(context, null);
    }

    public ListenerKeyboardLayout(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public ListenerKeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnKeyboardStateChangeListener(KeyboardStateListener listener){
        this.keyboardListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height the parent now offers, compared with the height from the last layout.
        int proposedheight = View.MeasureSpec.getSize(heightMeasureSpec);
        final int actualHeight = getHeight();
        BikeLogger.logBike("ListenerKeyboardLayout proposedheight "+ proposedheight + ", actualHeight = " + actualHeight);
        // Either height is 0 before the first layout, so no guess is made then.
        if(proposedheight != 0 && actualHeight != 0) {
            // A shrink of more than 100 pixels counts as the keyboard opening and a growth of more
            // than 100 as closing; e.g. 1800 down to 1000 reports true, while changes of 100 or
            // less report nothing. Each measure pass checks again, so the same state can be
            // reported more than once.
            if (actualHeight - proposedheight > 100 && keyboardListener != null) {
                keyboardListener.onKeyboardVisibilityChanged(true);
            }
            if (proposedheight - actualHeight > 100 && keyboardListener != null) {
                keyboardListener.onKeyboardVisibilityChanged(false);
            }
        }
        // Measurement proceeds normally whatever was reported.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface KeyboardStateListener{
        void onKeyboardVisibilityChanged(boolean shown);
    }
}
