/*
 * Connects the push SDK's intent-service callbacks to a PushMessagePresenter that is created in
 * onCreate and released in onDestroy. A client id from the SDK is bound as an alias through the
 * presenter. Message payloads are turned into a String and passed to presenter.onInput, and any
 * Throwable is logged rather than thrown. onHandleIntent first checks for ACTION_UPLOAD_CID, which
 * unbinds the current client id, and passes every other intent to the SDK base class.
 */
package im.xingzhe.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import im.xingzhe.mvp.presetner.PushMessagePresenter;
import im.xingzhe.mvp.view.PushPopupView;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.text.TextSpanUtils;

/**
 * 处理getui的push
 */

public class GTActionService extends GTIntentService {

    private PushMessagePresenter presenter;

    /**
     * This action is handled by this service itself and never reaches the SDK base class.
     */
    public static final String ACTION_UPLOAD_CID = "action_upload_cid";

    @Override
    public void onCreate() {
        super.onCreate();
        presenter = new PushMessagePresenter(getApplicationContext(), new PushPopupView(getApplicationContext()));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        BikeLogger.logDebug("GTActionService", "ACTION: " + intent.getAction() );
        // handleUploadCid returns true only for ACTION_UPLOAD_CID, so only that action skips the
        // base class.
        if(handleUploadCid(intent)) {
            return;
        }

        super.onHandleIntent(intent);
    }

    private boolean handleUploadCid(Intent intent) {
        String action = intent.getAction();
        // A null or empty action is not handled here and goes on to the base class.
        if(TextSpanUtils.isEmptyOrNull(action)) {
            return false;
        }

        switch (action) {
            case ACTION_UPLOAD_CID:
                String cid = PushManager.getInstance().getClientid(getApplicationContext());
                // When the SDK has no client id, nothing is unbound, but the intent still counts
                // as handled.
                if(cid != null) {
                    presenter.unbindAlias(cid);
                }
                return true;
        }

        return false;
    }


    @Override
    public void onReceiveServicePid(Context context, int i) {
        BikeLogger.logDebug("GTActionService", "onReceiveServicePid: " + String.valueOf(i) );
    }

    @Override
    public void onReceiveClientId(Context context, String s) {
        BikeLogger.logDebug("GTActionService", "onReceiveClientId:" + s);
        presenter.bindAlias(s);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        // The String(byte[]) constructor decodes with the platform default charset, which is UTF-8
        // on Android.
        String payload = new String(gtTransmitMessage.getPayload());
        BikeLogger.logDebug("GTActionService", "onReceiveMessageData:" + payload );
        // Throwable is caught so that a payload the presenter cannot process is logged instead of
        // crashing the service.
        try {
            presenter.onInput(payload);
        } catch (Throwable t) {
            BikeLogger.logError("GTActionService", Log.getStackTraceString(t));
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        BikeLogger.logDebug("GTActionService", "onReceiveOnlineState:" + String.valueOf(online) );
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        BikeLogger.logDebug("GTActionService", "onReceiveCommandResult:" + gtCmdMessage.toString() );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is released before the field is cleared.
        presenter.release();
        presenter = null;
    }
}
