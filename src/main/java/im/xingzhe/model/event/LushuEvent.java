/*
 * Reports that a route, keyed by its server id, was deleted, or was added to or removed from a
 * collection, using the three event codes.
 */
package im.xingzhe.model.event;

public class LushuEvent {

    public static final int LUSHU_DELETE = 0;
    public static final int LUSHU_CANCEL_COLLECTION = 1;
    public static final int LUSHU_COLLECTION = 2;

    private int eventId;
    private long serverId;

    public LushuEvent(int eventId, long serverId) {
        this.eventId = eventId;
        this.serverId = serverId;
    }

    public int getEventId() {
        return eventId;
    }

    public long getServerId() {
        return serverId;
    }

}
