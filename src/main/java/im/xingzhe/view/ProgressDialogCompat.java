/*
 * ProgressDialog that can set the visibility of the platform's percent and number labels.
 * Requested values are stored by the setters and applied in onCreate by finding the superclass
 * fields by name through reflection, since those views only exist after the superclass builds its
 * layout.
 */
package im.xingzhe.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

class ProgressDialogCompat extends ProgressDialog {
    /**
     * Visibility values for TextView.setVisibility; 0 is View.VISIBLE, so both labels stay shown
     * unless a setter is called.
     */
    private int percent = 0;
    private int number = 0;

    public ProgressDialogCompat(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because the label views are created there; setters called
        // after the dialog is created have no effect.
        applyVisibilityByField("mProgressPercent", percent);
        applyVisibilityByField("mProgressNumber", number);
    }

    public void setProgressPercent(int visibility) {
        percent = visibility;
    }

    public void setProgressNumber(int visibility) {
        number = visibility;
    }

    private void applyVisibilityByField(String fieldName, int visibility) {
        try {
            // Reflection is needed because the label fields are private to the platform class.
            Method method = TextView.class.getMethod("setVisibility", int.class);

            // getSuperclass() is ProgressDialog only while this class is the runtime class, and
            // the names match case-insensitively.
            for (Field field : this.getClass().getSuperclass().getDeclaredFields()) {
                if (field.getName().equalsIgnoreCase(fieldName)) {
                    field.setAccessible(true);
                    TextView tv = (TextView) field.get(this);
                    method.invoke(tv, visibility);
                }
            }
        } catch (Exception ex) {
        }
    }
}
