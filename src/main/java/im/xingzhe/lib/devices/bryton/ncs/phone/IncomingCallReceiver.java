/*
 * Reacts to broadcasts by registering a call state listener with TelephonyManager once per
 * process, and forwards ringing and end-of-ringing transitions to the registered
 * IncomingCallExtension.
 */
package im.xingzhe.lib.devices.bryton.ncs.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class IncomingCallReceiver extends BroadcastReceiver {

    private static PhoneStateListener sCallStateListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        TelephonyManager tel_mgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // The static field makes later broadcasts skip registration, so one listener, with its own
        // mRinging flag, serves every call.
        if (sCallStateListener == null) tel_mgr.listen(sCallStateListener = new PhoneStateListener() {
            private boolean mRinging;

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);

                // Get the notification extension object from the MessageManager
                IncomingCallExtension incomingCallExtension = MessageManager.getInstance().getExtension();
                // While no extension is registered, states are ignored and mRinging is left
                // unchanged.
                if (incomingCallExtension != null) {

                    // When receive notification that incoming call are ringing.
                    if (TelephonyManager.CALL_STATE_RINGING == state) {
                        // Remembered so that only the first non-ringing state after a ring, such
                        // as offhook or idle, sends the removal; idle states with no prior ring
                        // send nothing.
                        mRinging = true;
                        incomingCallExtension.notifyCallState(incomingNumber, true);
                    }

                    // Any other call state after ringing removes the incoming call notification.
                    else if (mRinging) {
                        mRinging = false;
                        incomingCallExtension.notifyCallState(incomingNumber, false);
                    }
                }
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
        Bundle bundle = intent.getExtras();
        String phoneNum = bundle.getString("incoming_number");
    }


}
