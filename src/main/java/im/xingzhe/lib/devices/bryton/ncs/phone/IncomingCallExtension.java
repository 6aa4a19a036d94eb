/*
 * Turns phone call state changes into notifications sent through the base extension's
 * sendNotification. When startWorker runs with initialize false, the extension registers itself
 * with the MessageManager singleton, which is how the phone state listener finds it. A ringing
 * call produces an added event that carries the caller's contact name and number as extras. The
 * next non-ringing state produces a removed event that reuses the text of the last ringing call,
 * held in lastMessage.
 */
package im.xingzhe.lib.devices.bryton.ncs.phone;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import im.xingzhe.lib.devices.bryton.ncs.NotificationExtension;
import im.xingzhe.lib.devices.bryton.ncs.Notification2;
import im.xingzhe.lib.devices.bryton.ncs.constant.CategoryID;
import im.xingzhe.lib.devices.bryton.ncs.constant.EventFlags;
import im.xingzhe.lib.devices.bryton.ncs.constant.EventID;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IncomingCallExtension extends NotificationExtension {

    // typical events supported by phones are add, update and delete.
    // but in this extension, it will just add or delete events.
    private String lastMessage;
    @Override
    protected void onNotificationAction(int actionIndex) {
    }

    @Override
    protected void startWorker(boolean initialize) {
        logInfo("onInitialize");
        super.startWorker(initialize);

        if (!initialize) {
            logInfo("setExtension to MessageManager");
            // Registration happens only on the non-initializing start; until then MessageManager
            // returns null and the listener ignores call events.
            MessageManager.getInstance().setExtension(this);
        }
    }

    // This function will be called by broadcast receiver when some incoming call event happend.
    public void notifyCallState(String callerNum, boolean ringing) {
        Notification2 notification = new Notification2();
        if (ringing) {
            // An unknown number yields an empty name, so the content then becomes a single space
            // followed by the number.
            String callerName = lookupContactName(this, callerNum);
            String content = callerName + " " + callerNum;
            // Kept for the later removal event, so the device gets the same text it was shown
            // while the call rang.
            lastMessage = content + "\n" + SimpleDateFormat.getDateTimeInstance().format(new Date());
            notification.setTitle("incoming call")
                    .setEventId(EventID.NOTIFICATION_ADDED)
                    .setBigText(lastMessage)
                    .addExtra("E0", callerName)
                    .addExtra("E1", callerNum)
                    .setCategoryId(CategoryID.INCOMING_CALL)
                    .setEventFlags(EventFlags.IMPORTANT);
        } else {
            notification.setTitle("incoming call")
                    .setEventId(EventID.NOTIFICATION_REMOVED)
                    .setBigText(lastMessage)
                    .addExtra("E2", "")
                    .setCategoryId(CategoryID.INCOMING_CALL)
                    .setEventFlags(EventFlags.IMPORTANT);
        }
        sendNotification(notification);
    }


    // In order to get the name from a phone number, we should query content resolver in Android.
    public String lookupContactName(Context context, String phoneNumber) {
        // The PhoneLookup filter URI matches the number against stored contacts; only the display
        // name column is requested, so index 0 below reads it.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            } else {
                return "";
            }
        } finally {
            cursor.close();
        }
    }

    // use own logger to print message when debugging.
    private static final String TAG = "IncomingCallExtension";

    private void logError(String msg) {
        Log.e(TAG, msg);
    }

    private void logInfo(String msg) {
        Log.i(TAG, msg);
    }


}
