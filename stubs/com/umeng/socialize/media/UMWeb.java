// Stand-in for the Umeng share SDK (com.umeng.socialize), not served by any registry: a web page to share as a card.
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    public UMWeb(String url) {
        this.url = url;
    }
}
