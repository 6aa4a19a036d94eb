// Stand-in for the Easemob chat SDK 2.x (com.easemob), not served by any registry: an image body.
package com.easemob.chat;

public class ImageMessageBody extends FileMessageBody {
    private String thumbnailUrl;

    public ImageMessageBody(String localUrl) {
        super(localUrl);
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
