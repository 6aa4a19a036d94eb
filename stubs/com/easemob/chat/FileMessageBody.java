// Stand-in for the Easemob chat SDK 2.x (com.easemob), not served by any registry: a file body; its remote URL stays empty while nothing reaches the server.
package com.easemob.chat;

public class FileMessageBody extends MessageBody {
    protected String localUrl;
    protected String remoteUrl;

    public FileMessageBody(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }
}
