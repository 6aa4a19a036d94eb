// Stand-in for the Easemob chat SDK 2.x (com.easemob), not served by any registry. The chat server cannot be reached from here, so nobody is ever logged in.
package com.easemob.chat;

public class EMChat {
    private static final EMChat instance = new EMChat();

    public static EMChat getInstance() {
        return instance;
    }

    public boolean isLoggedIn() {
        return false;
    }
}
