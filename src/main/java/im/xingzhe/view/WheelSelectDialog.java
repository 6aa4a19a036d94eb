/*
 * A bottom-anchored, full-width dialog with a wheel picker over a string array that reports the
 * choice to a listener on confirm. Views are bound in the constructor, so the setters work right
 * after construction. Wheel positions run from 1 to n.
 */
package im.xingzhe.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;

public class WheelSelectDialog extends Dialog {

    private static final String TAG = "WheelSelectDialog";
    private Context context;

    @InjectView(R.id.tv_cancel)
    TextView mTvCancel;
    @InjectView(R.id.tv_title)
    TextView mTvTitle;
    @InjectView(R.id.tv_confirm)
    TextView mTvConfirm;
    @InjectView(R.id.wheel_select)
    SprintDataFieldPicker mWheelSelect;

    private OnValueSelectedListener listener;
    private String[] values;

    public WheelSelectDialog(@NonNull Context context) {
        super(context, R.style.SprintItemSelector);
        this.context = context;
        init();
    }

    private void init() {
        Window window = getWindow();
        assert window != null;
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = -1;
        attributes.height = -2;

        setContentView(R.layout.dialog_wheel_select);
        // inject must follow setContentView, since it finds the views in the content just set.
        ButterKnife.inject(this);

        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the confirm button does nothing, not even dismiss.
                if (listener != null) {
                    int value = mWheelSelect.getValue();
                    // With values {"a","b","c"}, wheel position 2 picks values[1] and the listener
                    // gets "b" and 2; setValues must have run first.
                    listener.onValueSelected(values[value > 0 ? value - 1 : value], value);
                    dismiss();
                }
            }
        });
    }

    public void setOnValueSelectedListener(OnValueSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Takes a 1-based wheel position, not an array index.
     */
    public void setValue(int value) {
        mWheelSelect.setValue(value);
    }

    public void setValues(String[] values) {
        this.values = values;
        // A null array is stored but leaves the wheel's range and labels unchanged.
        if (values != null) {
            mWheelSelect.setMinValue(1);
            mWheelSelect.setMaxValue(values.length);
            mWheelSelect.setDisplayedValues(values);
        }
    }

    public void setWrapEnabled(boolean wrap) {
        mWheelSelect.setWrapSelectorWheel(wrap);
    }

    public interface OnValueSelectedListener {

        void onValueSelected(String value, int selected);
    }

    public void setTitle(String title) {
        this.mTvTitle.setText(title);
    }
}
