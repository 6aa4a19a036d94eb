/*
 * Groups Sprint device contracts. Most pair a device-library view with the app's DialogView or
 * MessageView and add at most one method. SprintView is built here from MessageView alone, and
 * UpgradeView and FirmwareUpdateView extend it.
 */
package im.xingzhe.mvp.view.compare;

import im.xingzhe.lib.devices.sprint.view.SettingView;
import im.xingzhe.lib.devices.sprint.view.SprintDeviceView;
import im.xingzhe.lib.devices.sprint.view.SprintNavListView;
import im.xingzhe.lib.devices.sprint.view.SprintNavView;
import im.xingzhe.lib.devices.sprint.view.SprintPageView;
import im.xingzhe.mvp.listener.DialogView;
import im.xingzhe.mvp.listener.MessageView;

public interface SprintViews {
    interface SprintPageDialogView extends SprintPageView, DialogView {}

    /**
     * Adds one boolean back query on top of SprintPageDialogView.
     */
    interface SprintPageBackView extends SprintPageDialogView {
        boolean canGoBack();
    }

    interface SprintDeviceDialogView extends SprintDeviceView, DialogView {}

    interface SprintNavListDialogView extends SprintNavListView, MessageView {}

    /**
     * hideSyncProgress is the only addition to the library navigation view.
     */
    interface SprintNavigationView extends SprintNavView, MessageView {
        void hideSyncProgress();
    }

    interface SprintSettingsView extends SettingView, MessageView {
        void showSettings();
    }

    /**
     * The firmware upgrade screen: version info, progress and outcome of the upgrade.
     */
    interface SprintView extends MessageView {
        /**
         * Both versions are plain strings, passed as version and then current, in that order.
         */
        void setVersionInfo(String version, String current);

        /**
         * Takes a String message, unlike the no-argument showProgress in BaseContextView.
         */
        void showProgress(String message);

        /**
         * The upgrade has started.
         */
        void onUpgradeStarted();

        void onUpgradeProgress(int progress);

        /**
         * The upgrade has ended.
         */
        void onUpgradeCompleted();

        /**
         * Takes a String here, whereas BaseContextView.showError takes an int code.
         */
        void showError(String message);

        /**
         * The device refused the firmware; the upgrade may be tried again.
         */
        void onVersionMismatch();
    }

    /**
     * Adds nothing to SprintView and only gives that contract a second name.
     */
    interface UpgradeView extends SprintView {}

    /**
     * The only subtype here that also exposes a device address String.
     */
    interface FirmwareUpdateView extends UpgradeView {
        String getDeviceAddress();
    }
}
