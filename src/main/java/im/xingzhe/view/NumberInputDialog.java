/*
 * Dialog with a title, a number field and positive and negative buttons from
 * R.layout.dialog_layout. The layout is set once in the constructor, and the public setContentView
 * overloads are overridden to do nothing, so callers can only attach button listeners and get the
 * input field.
 */
package im.xingzhe.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import im.xingzhe.R;

public class NumberInputDialog extends Dialog {

    private TextView titleView;
    private EditText inputField;
    private Button negativeButton;
    private Button positiveButton;

    public NumberInputDialog(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_layout, null);
        titleView = (TextView) root.findViewById(R.id.title);
        inputField = (EditText) root.findViewById(R.id.number);
        positiveButton = (Button) root.findViewById(R.id.positiveButton);
        negativeButton = (Button) root.findViewById(R.id.negativeButton);
        // Calls the super version directly, because this class's own overrides ignore every call.
        super.setContentView(root);
    }

    /**
     * Returned as a View, so callers cast it to read the entered number.
     */
    public View getInputField() {
        return inputField;
    }

    /**
     * Neither button dismisses the dialog by itself; the listener must do so.
     */
    public void setPositiveListener(View.OnClickListener l) {
        positiveButton.setOnClickListener(l);
    }

    public void setNegativeListener(View.OnClickListener l) {
        negativeButton.setOnClickListener(l);
    }

    /**
     * Left empty so outside calls cannot replace the fixed layout.
     */
    @Override
    public void setContentView(int layoutResID) {

    }

    @Override
    public void setContentView(View view) {

    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {

    }
}
