/*
 * Callback that reacts to a feed action, given a context and the id of the entry acted on.
 */
package im.xingzhe.mvp.view.discovery.feed;

import android.content.Context;

public interface DiscoveryActionListener {

    void onFeedAction(Context context, long id);
}
