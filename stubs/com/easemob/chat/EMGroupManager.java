// Stand-in for the Easemob chat SDK 2.x (com.easemob), not served by any registry. The chat server cannot be reached from here, so no group is known and
// fetching them fails.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();
    private final Map<String, EMGroup> groups = new Hashtable<>();

    public static EMGroupManager getInstance() {
        return instance;
    }

    /** Loads the groups kept on this device; none are kept while nothing reaches the server. */
    public void loadAllGroups() {
    }

    public EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    public List<EMGroup> getGroupsFromServer() throws EaseMobException {
        throw new EaseMobException("unable to connect to chat server");
    }
}
