/*
 * Keeps one AlertDialog built around the my_progress_bar layout, created in the constructor and
 * reused for every show and dismiss. setMessage updates the text inside that layout and shows the
 * dialog if it is hidden. show and dismiss check isShowing first, so repeated calls do nothing
 * extra. The one-argument constructor makes a cancelable dialog with no cancel listener.
 */
package im.xingzhe.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import im.xingzhe.R;

public class ProgressDialogHelper {

    private Context context;
    private DialogInterface.OnCancelListener cancelListener;
    private AlertDialog dialog;
    private TextView messageView;

    public ProgressDialogHelper(Context context) {
        this.context = context;
        createDialog(true, null);
    }

    public ProgressDialogHelper(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        this.context = context;
        this.cancelListener = cancelListener;
        createDialog(cancelable, cancelListener);
    }

    private void createDialog(boolean cancelable, DialogInterface.OnCancelListener cancelListener){
        View view = LayoutInflater.from(context).inflate(R.layout.my_progress_bar, null);
        messageView = (TextView) view.findViewById(R.id.messageView);
        // create() is used rather than show(), so the button colours and sizing that
        // StyledAlertDialogBuilder adds in its show() are not applied here.
        dialog = new StyledAlertDialogBuilder(context)
                .setView(view)
                .setCancelable(cancelable)
                .setOnCancelListener(cancelListener)
                .create();
    }


    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }


    public void setMessage(CharSequence message) {
        messageView.setText(message);
        // A null or empty message hides the text view, leaving only the progress layout.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        show();
    }


    public void setMessageRes(@StringRes int messageRes) {
        setMessage(context.getString(messageRes));
    }


    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


}
