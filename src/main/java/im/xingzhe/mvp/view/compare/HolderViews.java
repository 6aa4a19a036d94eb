/*
 * Groups three dialog views. The primary one is told of data changes and refresh end. The
 * secondary one is shown, updated by type and result, hidden or given an error code. The news one
 * gets adapter-style change, insert, remove and empty notices.
 */
package im.xingzhe.mvp.view.compare;

import im.xingzhe.mvp.listener.DialogView;

public interface HolderViews {
    interface HolderPrimaryView extends DialogView {
        void notifyDataChanged();

        void onRefreshComplete();
    }

    interface HolderSecondaryView extends DialogView {
        void showSecondary();

        void updateSecondary(int secondaryType, int secondaryResult);

        void hideSecondary();

        void showSecondaryError(int errCode);
    }

    interface HolderHelperView2 extends DialogView {
        void notifyNewsChanged();

        void notifyNewsInserted(int positionStart, int itemCount);

        void notifyNewsRemoved(int position);

        void showEmpty();
    }
}
