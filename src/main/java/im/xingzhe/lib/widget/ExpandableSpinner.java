/*
 * Turns a text view into a title that opens and closes a drop-down popup below itself when tapped.
 * init reads the title, colours, backgrounds, popup size, offsets and content layout from XML
 * attributes and builds the popup. toggle shows or dismisses the popup, and the popup's dismiss
 * listener undoes what showing did. While the popup is open, the title uses the selected text
 * colour and, if darkBackground is set, the host activity's window is dimmed to 0.4 alpha. An
 * OnTitleClickListener can hear open and close changes and can take over a click instead of the
 * toggle.
 */
package im.xingzhe.lib.widget;

import im.xingzhe.R;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ExpandableSpinner extends TextView {

    /**
     * Read as plain integers, so both default to MATCH_PARENT and pass straight to the popup's
     * setWidth and setHeight.
     */
    private int popupHeight;
    private int popupWidth;

    private View popupView;
    private ExpandPopupWindow popup;
    private int selectedTextColor;
    private int normalTextColor;
    /**
     * When true, offsetY is shifted up by the title height after layout, so the popup starts at
     * the title's top instead of its bottom.
     */
    private boolean alignTop;
    private int offsetX;
    private int offsetY;
    private boolean darkBackground;
    private OnTitleClickListener listener;

    public ExpandableSpinner(Context context) {
        super(context, null);
    }

    public ExpandableSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ExpandableSpinner(Context context, AttributeSet attrs, int defStyle, int bothId) {
        super(context, attrs, defStyle, bothId);
        init(context, attrs, defStyle, bothId);
    }

    private void init(Context context, AttributeSet attrs, int defStyle, int bothId) {
        TintTypedArray typedArray = TintTypedArray.obtainStyledAttributes(context, attrs,
                R.styleable.ExpandableSpinner, defStyle, bothId);
        String title = typedArray.getString(R.styleable.ExpandableSpinner_title_text);
        selectedTextColor = typedArray.getColor(R.styleable.ExpandableSpinner_title_selected_color,
                android.graphics.Color.parseColor("#0099CC"));
        Drawable titleBackground = typedArray.getDrawable(R.styleable.ExpandableSpinner_title_background);
        Drawable expandBackground = typedArray.getDrawable(R.styleable.ExpandableSpinner_expand_background);
        popupHeight = typedArray.getInteger(R.styleable.ExpandableSpinner_expand_height, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWidth = typedArray.getInteger(R.styleable.ExpandableSpinner_expand_width, ViewGroup.LayoutParams.MATCH_PARENT);
        int layout = typedArray.getResourceId(R.styleable.ExpandableSpinner_expand_layout, -1);
        alignTop = typedArray.getBoolean(R.styleable.ExpandableSpinner_expand_align_top, false);
        offsetX = typedArray.getDimensionPixelSize(R.styleable.ExpandableSpinner_expand_x_offset, 0);
        offsetY = typedArray.getDimensionPixelSize(R.styleable.ExpandableSpinner_expand_y_offset, 0);
        darkBackground = typedArray.getBoolean(R.styleable.ExpandableSpinner_expand_background_dark, false);
        // Layout resource ids are positive, so the -1 default leaves popupView null and the popup
        // content must come from setPopupView.
        if (layout > 0) {
            // Inflated against a throwaway LinearLayout without attaching, so the file's layout
            // parameters are read but the view gets no parent.
            popupView = LayoutInflater.from(context).inflate(layout, new LinearLayout(context), false);
        }
        typedArray.recycle();
        setText(title);
        // Captured after the text is set; dismissal restores this colour.
        normalTextColor = getCurrentTextColor();
        if (Build.VERSION.SDK_INT < 16) {
            setBackgroundDrawable(titleBackground);
        } else {
            setBackground(titleBackground);
        }
        popup = new ExpandPopupWindow(context, attrs, defStyle);
        // Falls back to plain white when no expand_background is given.
        Drawable background = expandBackground == null ? new ColorDrawable(Color.WHITE) : expandBackground;
        popup.setBackgroundDrawable(background);
        if (popupView != null) {
            popup.setContentView(popupView);
        }
        // Focusable so the popup receives touches and key events, such as back, while it is open.
        popup.setFocusable(true);
        popup.setAnimationStyle(R.style.drop_popup_anim_style);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs for every dismissal, including the one in toggle.
                if (listener != null) {
                    listener.onStateChanged(false);
                }
                updateTextColor(false);
                if (darkBackground) {
                    // The window alpha is restored 300 ms after dismissal.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setWindowAlpha(1);
                        }
                    }, 300);
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // A listener that returns true handles the click itself, and the popup is not
                    // toggled.
                    if (!listener.onTitleClick(popup)) {
                        toggle();
                    }
                } else {
                    toggle();
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                // Runs once, after the view is laid out and getHeight is known; later size changes
                // do not update it.
                offsetY = offsetY + (alignTop ? -getHeight() : 0);
            }
        });
    }

    public void setOutsideTouchable(boolean outsideTouchable) {
        popup.setOutsideTouchable(outsideTouchable);
    }

    class ExpandPopupWindow extends PopupWindow {
        GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                Log.i("GestureDetector", "detector");
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });

        public ExpandPopupWindow(Context context, AttributeSet attrs) {
            super(context, attrs);
            setup();
        }

        public ExpandPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            setup();
        }

        public ExpandPopupWindow(Context context) {
            this(context, null);
        }

        public ExpandPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
            this(context, attrs, defStyleAttr, 0);
        }

        private void setup() {
            Log.i("set ", "touch");
            // Lets the popup's focusable setting decide how it works with the soft keyboard.
            setInputMethodMode(INPUT_METHOD_FROM_FOCUSABLE);
        }

    }

    /**
     * Acts only when the view's context is an Activity; otherwise nothing is dimmed or restored.
     */
    private void setWindowAlpha(float value) {
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.alpha = value;
            activity.getWindow().setAttributes(params);
        }
    }

    /**
     * Returns null when no popup content has been set.
     */
    public View findPopupViewById(int id) {
        if (popupView != null) {
            return popupView.findViewById(id);
        }
        return null;
    }

    public void setAnimationStyle(int resId) {
        popup.setAnimationStyle(resId);
    }

    /**
     * Opening sets the selected colour, sizes the popup and shows it below this view at the stored
     * offsets, dims the window if asked, and notifies the listener with true. Closing only calls
     * dismiss and leaves the rest to the dismiss listener.
     */
    public void toggle() {
        if (popup.isShowing()) {
            popup.dismiss();
        } else {
            updateTextColor(true);
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            popup.setWidth(popupWidth);
            popup.setHeight(popupHeight);
            popup.showAsDropDown(this, offsetX, offsetY);
            if (darkBackground) {
                setWindowAlpha(0.4f);
            }
            if (listener != null) {
                listener.onStateChanged(true);
            }
        }
    }

    private void updateTextColor(boolean selected) {
        if (selected) {
            setTextColor(selectedTextColor);
        } else {
            setTextColor(normalTextColor);
        }
    }

    public boolean isPopupShowing() {
        return popup.isShowing();
    }

    public View getPopupView() {
        return popupView;
    }

    public void setPopupView(View view) {
        this.popupView = view;
        if (popup != null) {
            popup.setContentView(view);
        }
    }

    public void setTitle(String title) {
        setText(title);
    }

    public OnTitleClickListener getListener() {
        return listener;
    }

    public void setOnTitleClickListener(OnTitleClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismissing here also runs the dismiss listener, which resets the colour, the listener
        // state and the window alpha when the view leaves the window.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public boolean isDarkBackground() {
        return darkBackground;
    }

    /**
     * Takes effect the next time the popup opens or closes.
     */
    public void setBackgroundDark(boolean dark) {
        darkBackground = dark;
    }

    /**
     * onTitleClick returns true to consume a click; onStateChanged gets true on show and false on
     * every dismissal.
     */
    public interface OnTitleClickListener {
        void onStateChanged(boolean show);

        boolean onTitleClick(PopupWindow popupWindow);
    }

}
