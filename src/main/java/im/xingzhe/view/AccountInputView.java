/*
 * Builds one form row from a layout: an icon, a text field and a clear button. The constructor
 * reads the icon, hint and input type from XML attributes and then initViews binds them to the
 * inflated views. Two listeners drive the clear button: it shows while the field has text and
 * hides when the text is empty or focus leaves. Tapping it empties the field.
 */
package im.xingzhe.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import im.xingzhe.R;
import im.xingzhe.util.BikeLogger;

public class AccountInputView extends LinearLayout {

    private int iconRes;
    private String hint;
    private int inputType;
    private ImageView iconView;
    private EditText inputField;
    private ImageView clearButton;

    public AccountInputView(Context context) {
        this(context, null);
    }

    public AccountInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccountInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by index (0 input type, 1 icon, 2 hint), so these indexes must
        // follow the attribute order declared for the styleable.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AccountInputView, defStyleAttr, 0);
        // With no icon attribute this is 0, and setBackgroundResource(0) leaves the icon with no
        // background.
        iconRes = typedArray.getResourceId(1, 0);
        hint = typedArray.getString(2);
        // When the attribute is missing, the field defaults to email-address text input.
        inputType = typedArray.getInt(0, EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // The values are copied into fields first, so the array can be recycled before initViews
        // uses them.
        typedArray.recycle();

        initViews();
    }

    private void initViews() {
        // Inflating with this as root attaches the layout here, which is what lets the
        // findViewById calls below find the child views.
        LayoutInflater.from(getContext()).inflate(R.layout.account_input_item, this);
        iconView = (ImageView) findViewById(R.id.imageView);
        inputField = (EditText) findViewById(R.id.editText);
        clearButton = (ImageView) findViewById(R.id.deleteEditText);

        iconView.setBackgroundResource(iconRes);
        inputField.setHint(hint);
        inputField.setHintTextColor(Color.parseColor("#bdbdbd"));
        inputField.setInputType(inputType);

        inputField.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the button even when text remains; gaining focus shows it
                // only when the field is not empty.
                if(inputField.getText().length() > 0 && hasFocus) {
                    clearButton.setVisibility(VISIBLE);
                } else {
                    clearButton.setVisibility(GONE);
                }
            }
        });
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, including setText calls, so a filled field shows the button
                // even without focus.
                int size = inputField.getText().length();
                BikeLogger.logBike("AccountInputView onTextChanged size = " + size);
                if (size > 0) {
                    clearButton.setVisibility(VISIBLE);
                } else {
                    clearButton.setVisibility(GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires onTextChanged with size 0; the button is hidden
                // here as well.
                inputField.setText("");
                clearButton.setVisibility(GONE);
            }
        });
    }

    /**
     * Returns a snapshot of the current text as a String.
     */
    public String getText() {
        return inputField.getText().toString();
    }

    public void setText(String content) {
        inputField.setText(content);
    }

    public void setText(int resId) {
        inputField.setText(resId);
    }

    public ImageView getIconView() {
        return iconView;
    }

    public EditText getInputField() {
        return inputField;
    }
}
