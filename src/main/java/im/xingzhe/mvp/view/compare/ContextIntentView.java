/*
 * Exposes a context plus refresh, finish, an is-active check and result handling with a code and
 * an intent.
 */
package im.xingzhe.mvp.view.compare;

import android.content.Context;
import android.content.Intent;

public interface ContextIntentView {
    Context getContext();

    void refreshView();

    void finishView();

    boolean isViewActive();

    void handleResult(int resultCode, Intent intent);
}
