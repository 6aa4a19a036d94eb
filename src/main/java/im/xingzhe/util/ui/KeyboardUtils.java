/*
 * Static helpers that show, hide or toggle the soft keyboard through InputMethodManager, and that
 * append input filters to a TextView.
 */
package im.xingzhe.util.ui;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class KeyboardUtils {

    public static void toggleKeyboard(Activity act) {
        InputMethodManager imm = (InputMethodManager)act.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Masking with SOFT_INPUT_MASK_STATE keeps only the state bits of the window's soft input
        // mode and drops the adjust bits.
        int softInputMode = act.getWindow().getAttributes().softInputMode
                & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE;
        // Toggles only when the window is not declared keyboard-visible and some view holds focus.
        if(softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                && act.getCurrentFocus() != null) {
            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
        }
    }

    public static void showKeyboard(final View forView) {
        forView.setFocusableInTouchMode(true);
        forView.requestFocus();
        // The show request runs 100 ms later on the view's message queue, after the focus request
        // above has been made.
        forView.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)forView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(forView, 0);
            }
        }, 100);
    }

    public static void hideKeyboard(View forView) {
        InputMethodManager imm = (InputMethodManager)forView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(forView.getWindowToken(), 0);
    }

    public static void hideKeyboardForActivity(Activity act) {
        InputMethodManager imm = (InputMethodManager)act.getSystemService(Context.INPUT_METHOD_SERVICE);
        int softInputMode = act.getWindow().getAttributes().softInputMode
                & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE;
        // Skipped when the window's state is declared hidden or nothing has focus; the focused
        // view supplies the window token.
        if(softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                && act.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static void addInputFilters(TextView textView, InputFilter... filters) {
        // Null or empty varargs leave the view's filters untouched.
        if(filters == null || filters.length == 0) {
            return;
        }

        InputFilter[] current = textView.getFilters();

        // Existing filters keep their places at the front and the new ones follow; 1 existing and
        // 2 new filters give an array of 3, with the new ones at indexes 1 and 2.
        InputFilter[] newFilters = new InputFilter[current.length + filters.length];

        System.arraycopy(filters,0,newFilters,current.length,filters.length);

        if(current.length > 0) {
            System.arraycopy(current,0,newFilters,0,current.length);
        }
        textView.setFilters(newFilters);
    }
}
