package im.xingzhe.model.event;

/**
 * Posted when the signed-in account changes (a new login carries the new user's id).
 */
public class UserSignoutEvent {

    private long userId;

    public UserSignoutEvent(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }
}
