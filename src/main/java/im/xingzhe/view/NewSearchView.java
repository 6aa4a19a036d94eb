/*
 * Wraps a search text box with an overlaid icon and hint, inflated from a layout, and keeps the
 * icon and hint visible only while the box is empty. A text watcher calls showHints or hideHints
 * on each edit, and clearSearch and setEnabled also force the hint back. Disabling sets the box's
 * input type to TYPE_NULL and makes this layout intercept touches, so the box cannot be typed
 * into. Enabling restores the input type captured at inflation.
 */
package im.xingzhe.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.util.text.TextSpanUtils;

public class NewSearchView extends FrameLayout {

    private InterceptableEditText searchBox;
    private TextView hintView;
    private ImageView searchIcon;
    private LinearLayout hintContainer;
    /**
     * Input type the box had right after inflation, kept so setEnabled(true) can restore it after
     * TYPE_NULL was set.
     */
    private int searchInputType;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NewSearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public NewSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public NewSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NewSearchView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Runs from every constructor; the layout must contain the four ids looked up here, and the
     * box must be an InterceptableEditText or the cast fails.
     */
    private void initViews() {
        View.inflate(getContext(), R.layout.layout_new_search, this);
        searchIcon = (ImageView) findViewById(R.id.iv_search_icon);
        searchBox = (InterceptableEditText) findViewById(R.id.et_search_box);
        hintView = (TextView) findViewById(R.id.tv_search_hint);
        hintContainer = (LinearLayout) findViewById(R.id.ct_hint);
        searchInputType = searchBox.getInputType();
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The hint follows the content: empty or null text shows the icon and hint, and
                // any character hides them, e.g. typing one letter hides them and deleting it
                // shows them again.
                if(TextSpanUtils.isEmptyOrNull(s)) {
                    showHints();
                } else  {
                    hideHints();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true while the box is disabled keeps touch events from reaching the child
        // views; when enabled nothing is intercepted.
        return !searchBox.isEnabled();
    }

    public void hideHints() {
        searchIcon.setVisibility(GONE);
        hintView.setVisibility(GONE);
    }

    public void showHints() {
        searchIcon.setVisibility(VISIBLE);
        hintView.setVisibility(VISIBLE);
    }

    /**
     * The keyboard is hidden before the text is cleared; emptying the text also triggers the
     * watcher, which shows the hints.
     */
    public void clearSearch() {
        hideKeyboard();
        searchBox.setText("");
        searchBox.clearFocus();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Shows the hints whatever text is present; in clearSearch the text is emptied right
        // after.
        showHints();
    }

    private void showKeyboard() {
        if(searchBox.isFocusable()) {
            hideHints();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void setHint(CharSequence hint) {
        hintView.setText(hint);
    }

    public void setHint(@StringRes int hintId) {
        hintView.setText(hintId);
    }

    public InterceptableEditText getSearchBox() {
        return searchBox;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Focus is cleared before focusability changes; disabling sets TYPE_NULL so no keyboard
        // input type applies, and enabling restores the saved type.
        searchBox.clearFocus();
        searchBox.setFocusable(enabled);
        searchBox.setInputType(enabled ? searchInputType : InputType.TYPE_NULL);
        searchBox.setEnabled(enabled);
        // Only disabling forces the hints on; enabling leaves their visibility unchanged.
        if(!enabled) {
            showHints();
        }
    }

    /**
     * Returns null rather than an empty string when nothing is typed, so callers must null-check.
     */
    public String getQuery() {
        CharSequence query = searchBox.getText();
        if(TextSpanUtils.isEmptyOrNull(query)) {
            return null;
        }

        return query.toString();
    }
}
