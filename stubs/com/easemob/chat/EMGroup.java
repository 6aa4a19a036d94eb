// Stand-in for the Easemob chat SDK 2.x (com.easemob), not served by any registry: a chat group.
package com.easemob.chat;

public class EMGroup {
    private final String groupId;
    private final String groupName;
    private final String nick;

    public EMGroup(String groupId, String groupName, String nick) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.nick = nick;
    }

    public String getUsername() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getNick() {
        return nick;
    }
}
