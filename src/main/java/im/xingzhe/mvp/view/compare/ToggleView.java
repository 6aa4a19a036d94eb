/*
 * Message view whose toggle state arrives with a checked flag and a testType int.
 */
package im.xingzhe.mvp.view.compare;

import im.xingzhe.mvp.listener.MessageView;

public interface ToggleView extends MessageView {
    void setToggleState(boolean checked, int testType);
}
