/*
 * Adds two calls to MessageView: set the checked state, or hide the switch.
 */
package im.xingzhe.mvp.view.compare;

import im.xingzhe.mvp.listener.MessageView;

/**
 * 抽象一个可以有开关状态的 View。
 */
public interface SwitchView extends MessageView {
    void setSwitchChecked(boolean checked);

    void hideSwitch();
}
