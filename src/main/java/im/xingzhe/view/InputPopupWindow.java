/*
 * Full-height popup hosting a FloatingInputBox for typing with the soft keyboard resizing it. It
 * closes on Back, on a touch outside the input box, or when its content grows by 200 px or more,
 * which is read as the keyboard closing. showWithAnimation fades the box in and starts layout
 * tracking only after the fade ends. dismiss clears the input and any bound tag data.
 */
package im.xingzhe.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import im.xingzhe.R;

public class InputPopupWindow extends PopupWindow implements Animator.AnimatorListener, View.OnLayoutChangeListener {

    private FloatingInputBox inputBox;

    public InputPopupWindow(Context context, int width, int height) {
        super(width, height);
        initView(context);
    }

    public InputPopupWindow(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {

        // result unused
        View.MeasureSpec.getSize(getHeight());
        View decorView = View.inflate(context, R.layout.dialog_input_box, null);
        // MATCH_PARENT height with adjust-resize lets the window shrink as the keyboard opens,
        // which the layout listener relies on.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(INPUT_METHOD_NEEDED);

        // A transparent background drawable lets the touch interceptor and outside touches work
        // while showing nothing behind the box.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setFocusable(true);

        setContentView(decorView);

        inputBox = (FloatingInputBox) decorView.findViewById(R.id.floating_input_box);
        // Back is caught before the keyboard consumes it, so one press closes the popup instead of
        // just hiding the keyboard.
        inputBox.getEditText().setOnKeyPreImeListener(new InterceptableEditText.KeyPreImeListener() {
            @Override
            public boolean handleKeyPreIme(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (inputBox.isTouchOutside(event)) {
                    InputPopupWindow.this.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onLayoutChange(final View v, final int left, final int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A zero bottom marks a view not laid out yet, so there is no real size change to compare.
        if (oldBottom == 0 || bottom == 0) {
            return;
        }
        int dy = oldBottom - bottom;
        // Changes under 200 px are treated as noise rather than a keyboard change.
        if (Math.abs(dy) < 200) {
            return;
        }

        // dy <= 0 means the bottom moved down, e.g. oldBottom 1000 to bottom 1800 gives dy -800,
        // read as the keyboard closing, so the popup closes.
        if (dy <= 0) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Clears the bound data and text so the next show starts empty.
        inputBox.setTag(null);
        inputBox.clearInput();
        super.dismiss();
    }

    public InterceptableEditText getEditText() {
        return inputBox.getEditText();
    }

    public String getInputText() {
        return inputBox.getInputText();
    }

    public boolean hasInputFocus() {
        return inputBox.hasInputFocus();
    }

    public View getInputView() {
        return inputBox.getInputView();
    }

    public void resetInput() {
        inputBox.reset();
    }

    /**
     * Attaches caller data, such as what is being replied to, to the input box tag; dismiss clears
     * it.
     */
    public void setBoundData(Object tag) {
        inputBox.setTag(tag);
    }

    public Object getBoundData() {
        return inputBox.getTag();
    }

    /**
     * Does not show the window itself. It first drops any earlier listener registration so
     * repeated shows never stack it, then fades the box in over 200 ms after a 300 ms delay.
     */
    public void showWithAnimation() {
        getContentView().removeOnLayoutChangeListener(this);
        inputBox.prepareForShow();
        inputBox.setAlpha(0);
        inputBox.animate().setDuration(200).setListener(this).alpha(1).setStartDelay(300).start();
    }

    public void setMaxLength(int maxLength) {
        inputBox.setMaxLength(maxLength);
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The layout listener is attached only after the fade ends, so layout changes during the
        // fade never dismiss the popup.
        if (getContentView() != null) {
            getContentView().addOnLayoutChangeListener(this);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
