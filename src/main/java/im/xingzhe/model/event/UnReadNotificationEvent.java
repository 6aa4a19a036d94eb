/*
 * Carries one unread-notification count, fixed at construction and read back through its only
 * getter.
 */
package im.xingzhe.model.event;

/**
 * The number of unread notifications changed.
 */
public class UnReadNotificationEvent {

    private final int notificationCount;

    public UnReadNotificationEvent(int notificationCount) {
        this.notificationCount = notificationCount;
    }

    public int getNotificationCount() {
        return notificationCount;
    }
}
