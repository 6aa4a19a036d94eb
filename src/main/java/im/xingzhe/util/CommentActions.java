/*
 * Reports a topic, topic comment, workout or segment, chosen by type and id, to the server.
 * showActions opens a dialog with a single report item, and tapping it calls report, which toasts
 * a confirmation once the request succeeds.
 */
package im.xingzhe.util;

import android.app.Activity;
import android.content.DialogInterface;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.view.StyledAlertDialogBuilder;

/**
 * Reporting content (type: 1 topic, 2 topic comment, 3 workout, 4 segment) to the server, from a
 * long press menu.
 */
public class CommentActions {

    public static void report(Activity activity, int type, long id) {
        // The toast is shown only from onSuccess, so a failed request shows no confirmation here.
        ApiClient2.reportContent(new BaseCallback(activity, true) {
            @Override
            public void onSuccess(String response) {
                App.getInstance().showToastRes(R.string.comment_report);
            }
        }, type, id);
    }

    /** A menu with the report action. */
    public static void showActions(final Activity activity, final int type, final long id) {
        new StyledAlertDialogBuilder(activity)
                .setItems(new String[]{activity.getString(R.string.comment_report)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        report(activity, type, id);
                    }
                })
                .show();
    }

    /**
     * Same as showActions.
     */
    public static void show(Activity activity, int type, long id) {
        showActions(activity, type, id);
    }
}
