/*
 * Adds nothing to MessageView and only gives that contract its own type name.
 */
package im.xingzhe.mvp.view.compare;

import im.xingzhe.mvp.listener.MessageView;

public interface EmptyView extends MessageView {
}
