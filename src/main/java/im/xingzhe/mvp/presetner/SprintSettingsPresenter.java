/*
 * Extends the library settings presenter with user feedback. persistSettings shows a sending
 * progress before the base class sends, and onResponse turns device replies about "Setting.json"
 * into toasts, button states, and a page refresh or finish. Feedback appears only when the page
 * view also implements MessageView.
 */
package im.xingzhe.mvp.presetner;

import android.content.Context;

import im.xingzhe.R;
import im.xingzhe.lib.devices.sprint.SprintFrame;
import im.xingzhe.lib.devices.sprint.SprintFrameCodec;
import im.xingzhe.lib.devices.sprint.view.SprintPageView;
import im.xingzhe.mvp.listener.MessageView;

public class SprintSettingsPresenter extends im.xingzhe.lib.devices.sprint.callbacks.base2.SprintSettingsPresenter {

    public SprintSettingsPresenter(Context context, String deviceId, SprintPageView view) {
        super(context, view);
        // The device is bound right after the base constructor, so the presenter targets it from
        // the start.
        bindDevice(deviceId);
    }

    @Override
    public void persistSettings(int pin) {
        SprintPageView view = getCallback();
        // Views that do not implement MessageView get no progress, but the settings are still
        // sent.
        if(view instanceof MessageView) {
            ((MessageView) view).showProgressRes(R.string.device_sprint_settings_sending, true);
        }
        super.persistSettings(pin);
    }

    @Override
    public void onResponse(SprintFrame outbound, int status, byte[] received) {
        // The base class handles the reply first; the UI steps below run after it.
        super.onResponse(outbound, status, received);

        SprintPageView view = getCallback();
        if(view == null) return;
        MessageView messageView = (view instanceof MessageView) ? (MessageView) view : null;
        if(messageView == null) return;

        String path = SprintFrameCodec.frameDataText(outbound);
        byte command = outbound.getCommand();
        // Replies about any other file end here, whatever their command.
        if(!path.equals("Setting.json")) return;

        switch (command) {
            // Statuses other than 0 and 1 change no button and show no toast, but the dialog is
            // still dismissed.
            case 7:
                switch (status) {
                    case 0:
                        messageView.showToastRes(R.string.device_sprint_settings_update_successful);
                        view.setNextEnabled(true);
                        break;

                    case 1:
                        messageView.showToastRes(R.string.device_sprint_settings_update_fail);
                        view.setNextEnabled(false);
                        break;
                }
                messageView.dismissDialog();
                break;

            case 5:
                switch (status) {
                    case 1:
                        messageView.showToastRes(R.string.device_sprint_settings_request_fail);
                        break;
                }
                // For command 5 the back button is disabled and the page refreshed for every
                // status; only status 1 adds a toast.
                view.setBackEnabled(false);
                view.refreshPage();
                break;

            case 13:
                // Command 13 shows its toast and closes the page without checking the status.
                messageView.showToastRes(R.string.device_sprint_settings_reset_on_success);
                view.finish();
                break;
        }
    }

}
