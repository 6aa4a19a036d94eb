/*
 * Builds a horizontal bar with an edit field that takes all spare width and a send button, and
 * drives the bar's visibility, the field's focus and the soft keyboard together. showInput makes
 * the bar visible before it focuses the field and asks for the keyboard. hideInput drops focus and
 * closes the keyboard before it hides the bar. A host can pass its touch events to
 * handleTouchEvent, so that a press outside the visible bar closes it and is consumed.
 */
package im.xingzhe.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import im.xingzhe.R;

/**
 * A one-line input bar (text field and send button) that floats over a screen and is shown and
 * hidden with the soft keyboard.
 */
public class FloatingInputBox extends LinearLayout {

    private final InterceptableEditText editText;
    private final Button sendButton;

    public FloatingInputBox(Context context) {
        this(context, null);
    }

    public FloatingInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        editText = new InterceptableEditText(context);
        // A zero width with weight 1 lets the field fill whatever width the button leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        sendButton = new Button(context);
        sendButton.setText(R.string.confirm);
        addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public InterceptableEditText getEditText() {
        return editText;
    }

    public View getInputView() {
        return editText;
    }

    public View getSendButton() {
        return sendButton;
    }

    public String getInputText() {
        return editText.getText().toString();
    }

    public boolean hasInputFocus() {
        return editText.hasFocus();
    }

    public void clearInput() {
        // Setting null empties the field; the filters and the focus stay as they are.
        editText.setText(null);
    }

    public void setMaxLength(int maxLength) {
        // Replaces any filters set earlier with this single length cap, so typing or pasting stops
        // at maxLength characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public boolean isInputShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Focuses the field and opens the keyboard, without changing the visibility.
     */
    public void prepareForShow() {
        editText.requestFocus();
        // SHOW_IMPLICIT asks for the keyboard without forcing it, and the keyboard attaches to the
        // focused view, hence requestFocus first.
        imm().showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void showInput() {
        setVisibility(VISIBLE);
        prepareForShow();
    }

    public void hideInput() {
        editText.clearFocus();
        // The window token is taken from the field while the bar is still visible, and only then
        // is the bar set to GONE.
        imm().hideSoftInputFromWindow(editText.getWindowToken(), 0);
        setVisibility(GONE);
    }

    public void reset() {
        clearInput();
        editText.clearFocus();
    }

    public boolean isTouchOutside(MotionEvent event) {
        Rect rect = new Rect();
        // Compares the bar's global visible rectangle with the raw touch point, truncated to whole
        // pixels; a press at y 900 against a bar spanning 1000 to 1100 counts as outside.
        getGlobalVisibleRect(rect);
        return !rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * A touch down outside the showing bar closes it and is consumed.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        // Only a press down can close the bar; moves and ups, and any touch while the bar is
        // hidden, return false and pass on.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isInputShowing() && isTouchOutside(event)) {
            hideInput();
            return true;
        }
        return false;
    }

    private InputMethodManager imm() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
