package im.xingzhe.mvp.contract;

import im.xingzhe.model.push.TransmitMessage;

/**
 * Saving returns a long, but lookup takes an int messageId, so large ids would not round-trip
 * without a cast.
 */
public interface TransmitMessageSource {
    /**
     * 保存透传信息
     *
     * @param transmitMessage
     * @return
     */
    long saveTransmitMessage(TransmitMessage transmitMessage);

    /**
     * 从本地获取透传信息
     *
     * @param messageId
     * @return
     */
    TransmitMessage findTransmitMessage(int messageId);
}
