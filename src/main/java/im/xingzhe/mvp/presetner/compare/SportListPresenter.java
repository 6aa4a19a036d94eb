/*
 * Declares a presenter for an ordered list of SportDisplay items. The list can be replaced whole
 * or with an animation, edited by index or by range, searched and cleared. List entries are bound
 * to views by position and view type, and changes are reported to item listeners. A separate
 * attach listener hears when a SportPageView is attached or detached. It also exposes goods for an
 * item, loading and empty state, and the sport context.
 */
package im.xingzhe.mvp.presetner.compare;

import android.view.View;

import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.model.payment.Goods;
import im.xingzhe.model.sport.ISportContext;
import im.xingzhe.model.sport.ISportItem;
import im.xingzhe.mvp.view.sportdata.SportDisplay;
import im.xingzhe.mvp.view.sport.SportPageView;

import java.util.List;

public interface SportListPresenter extends BasePresenter {

    void showPoint(DisplayPoint point);

    SportDisplay getNextItem(SportDisplay item);

    void refreshList();

    /**
     * Callbacks for data changes, index ranges with a state, item clicks, an empty list and
     * load-more requests; setItemListener registers one and removeItemListener unregisters it.
     */
    interface SportListItemListener {
        void onDataChanged();
        void onRangeChanged(int start, int end, int state);
        void onItemClick(int itemId, SportDisplay item);
        void onEmpty();
        void onLoadMore();
    }

    interface ViewAttachListener {
        void onAttach(SportPageView view);
        void onDetach(SportPageView view);
    }

    void setItemsAt(int index, List<SportDisplay> items);

    void setItems(List<SportDisplay> items);

    void setItemsAnimated(List<SportDisplay> list, boolean smoothScrollToTop);

    boolean containsItem(SportDisplay item);

    void setAttachListener(ViewAttachListener listener);

    void attachView(SportPageView view);

    void onItemSelected(int position);

    void setItemAt(int pos, SportDisplay item);

    void updateRange(int start, int count, int state);

    void bindItem(int position, int viewType, ISportItem item, View view);

    void clearItems();

    int indexOfItem(SportDisplay item);

    void insertItem(int position, SportDisplay display);

    void setItemListener(SportListItemListener listener);

    void removeItemListener(SportListItemListener listener);

    int getItemCount();

    Goods getGoods(SportDisplay item);

    boolean isEmpty();

    boolean isLoading();

    ISportContext getSportContext();
}
