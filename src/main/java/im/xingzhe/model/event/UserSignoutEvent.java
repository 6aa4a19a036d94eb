package im.xingzhe.model.event;

public class UserSignoutEvent {
}
