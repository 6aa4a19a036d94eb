package im.xingzhe.util.ui;

import android.content.Context;
import android.widget.Toast;

@Deprecated
public class ToastUtil {

    /**
     * One shared Toast, so rapid calls replace the shown text instead of queueing toasts.
     */
    private static Toast toast;

    public static void showToast(Context context, String message, int length) {
        if (null == context) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), message, length);
        } else {
            // A reused toast keeps its first context; the text and length change.
            toast.setText(message);
            toast.setDuration(length);
        }

        if(toast!=null){
            toast.show();
        }
    }

    public static void showToast(Context context, int messageId, int length) {
        if (null == context) {
            return;
        }
        showToast(context, context.getString(messageId), length);
    }


    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            // Cleared so the next call builds a fresh toast with the caller's application context.
            toast = null;
        }
    }


}
