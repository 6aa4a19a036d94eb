/*
 * Static factories for the app's standard dialogs: confirm dialogs, progress dialogs and a
 * one-button segment comparison hint. Confirm and hint dialogs go through
 * StyledAlertDialogBuilder, and progress dialogs through ProgressDialogCompat, whose number text
 * is hidden. The private constructor leaves static use as the only way in.
 */
package im.xingzhe.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import im.xingzhe.R;

public class DialogHelper {

    private DialogHelper() {
        // can't be instantiated
    }

    /**
     * Creates a confirmation dialog with OK and cancel buttons.
     */
    public static Dialog createConfirmDialog(final Context context, final int stringId, final DialogInterface.OnClickListener onPositiveButtonClick) {
        return createConfirmDialogWithView(context, stringId, null, onPositiveButtonClick, null);
    }

    /**
     * Creates a confirmation dialog with OK and cancel buttons; message (-1 for none) and view are optional.
     */
    public static Dialog createConfirmDialogWithView(final Context context, final int stringId, View view, final DialogInterface.OnClickListener onPositiveButtonClick, final DialogInterface.OnClickListener onNegativeButtonClick) {

        // Cancel and OK use the platform strings; a null click listener just lets the button
        // dismiss the dialog. The title is a fixed string.
        final AlertDialog.Builder builder = new StyledAlertDialogBuilder(context)
                .setCancelable(true)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(android.R.string.cancel, onNegativeButtonClick)
                .setPositiveButton(android.R.string.ok, onPositiveButtonClick)
                .setTitle("\u786e\u5b9a\u8981\u6267\u884c\u6b64\u64cd\u4f5c\u5417\uff1f");

        // -1 is the marker for no message, since 0 or any other id is passed to setMessage.
        if (stringId != -1) {
            builder.setMessage(stringId);
        }

        if (view != null) {
            builder.setView(view);
        }

        return builder.create();
    }

    public static ProgressDialog createProgressDialog(final Context context, final int stringId, final DialogInterface.OnCancelListener onCancelListener) {
        // Passes an empty args array so getString receives no format arguments.
        return buildProgressDialog(true, context, stringId, onCancelListener, new Object[0]);
    }

    public static ProgressDialog createProgressDialogWithArgs(final Context context, final int stringId, final DialogInterface.OnCancelListener onCancelListener, final Object... objects) {
        return buildProgressDialog(false, context, stringId, onCancelListener, objects);
    }

    /**
     * The flag chooses spinner or horizontal style only; setIndeterminate(true) applies in both
     * cases.
     */
    private static ProgressDialog buildProgressDialog(final boolean indeterminate, final Context context, final int stringId, final DialogInterface.OnCancelListener onCancelListener, final Object... objects) {
        ProgressDialogCompat progressDialog = new ProgressDialogCompat(context);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIcon(android.R.drawable.ic_dialog_info);
        progressDialog.setIndeterminate(true);
        // objects fill the format placeholders in the stringId resource.
        progressDialog.setMessage(context.getString(stringId, objects));
        progressDialog.setOnCancelListener(onCancelListener);
        progressDialog.setProgressStyle(indeterminate ? ProgressDialog.STYLE_SPINNER : ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("\u8bf7\u7a0d\u5019\u2026");
        // 8 is View.GONE, which ProgressDialogCompat applies to the progress number text in
        // onCreate.
        progressDialog.setProgressNumber(8);
        return progressDialog;
    }

    /**
     * 显示区间对比提示
     * @param context context
     * @param desc 描述文本
     */
    public static void showSegmentCompareHint(Context context, String desc) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_segment_compare_hint, null);
        TextView tv = (TextView) view.findViewById(R.id.tvDesc);
        tv.setText(desc);

        // show() creates and displays the dialog at once; its reference lets the tvGoTo click
        // dismiss it.
        final AlertDialog dialog = new StyledAlertDialogBuilder(context)
                .setView(view)
                .show();

        view.findViewById(R.id.tvGoTo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

}
