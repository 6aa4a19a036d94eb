package im.xingzhe.lib.devices.sprint.callbacks.base2;

import android.content.Context;

import im.xingzhe.lib.devices.sprint.view.SprintPageView;

/**
 * The settings presenter that the app's screens extend: the Sprint settings access of
 * {@link im.xingzhe.lib.devices.sprint.base2.SprintSettingsPresenter}.
 */
public class SprintSettingsPresenter extends im.xingzhe.lib.devices.sprint.base2.SprintSettingsPresenter {

    public SprintSettingsPresenter(Context context, SprintPageView view) {
        super(context, view);
    }
}
