package im.xingzhe.analytics.behavior;

/**
 * Description:
 * 用户行为发送者
 */
public interface BehaviorSender {

    /**
     * 提交行为
     */
    void submit(Behavior behavior);

}
