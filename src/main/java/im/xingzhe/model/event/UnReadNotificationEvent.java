package im.xingzhe.model.event;

public class UnReadNotificationEvent {
}
