/*
 * Base for fragments that live inside a tabbed host. The host context must implement
 * TabInteractionListener. selectTab and setTabSelected forward tab changes to it, tagged with this
 * fragment's tabType.
 */
package im.xingzhe.mvp.view.fragment;

import android.content.Context;
import android.view.KeyEvent;

public class BaseTabFragment extends BaseViewFragment {

    /**
     * 以下定义TAB类型
     */
    public static final int TAB_TYPE_DEFAULT = 0;
    public static final int TAB_TYPE_FIRST = 1;
    public static final int TAB_TYPE_SECOND = 2;
    public static final int TAB_TYPE_CLUB = 6;

    /**
     * Set in onAttach and cleared in onDetach, so tab calls made while detached are ignored.
     */
    protected TabInteractionListener listener;

    /**
     * -1 until a subclass constructor assigns one of the TAB_TYPE constants.
     */
    protected int tabType = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof TabInteractionListener) {
            this.listener = (TabInteractionListener) context;
        } else {
            // A host without the listener fails fast at attach time, rather than silently dropping
            // tab changes.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    protected void selectTab(int tabId) {
        if (listener != null) {
            // Same as setTabSelected with isNeedCallback forced to true.
            listener.onTabChanged(this.tabType, tabId, true);
        }
    }

    protected void setTabSelected(int tabId, boolean isNeedCallback) {
        if (listener != null) {
            listener.onTabChanged(this.tabType, tabId, isNeedCallback);
        }
    }

    /**
     * Default reports every key as handled; subclasses override to let keys through.
     */
    public boolean onKeyEvent(int keyCode, KeyEvent event){
        return true;
    }

    public interface TabInteractionListener {
        void onTabChanged(int tabType, int newTab, boolean isNeedCallback);
    }
}
