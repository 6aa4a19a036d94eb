/*
 * Receives the final URL and the target view when a load fails or succeeds.
 */
package im.xingzhe.util.image;

import android.view.View;

public interface LoadListener {
    void onLoadFailed(String url, View targetView);

    void onLoadSuccess(String url, View targetView);
}
