/*
 * Backs a sport dashboard page: it fills a SportPageView with items from a purchase source and
 * uses a shop source to mark the page on or off and to load or save server data. attachView and
 * clearItems form a paired lifecycle guarded by the attached flag; only one pass through
 * attachView runs until clearItems resets it. Rx requests deliver on the main thread and write to
 * the page only while a view is held, while dialogs and toasts for the login-time load go through
 * the separate SportView host. Registered item listeners hear every state change, in the order
 * they were added.
 */
package im.xingzhe.mvp.presetner;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.model.database.User;
import im.xingzhe.model.payment.Goods;
import im.xingzhe.model.sport.ISportContext;
import im.xingzhe.model.sport.ISportItem;
import im.xingzhe.mvp.contract.PurchaseSource;
import im.xingzhe.mvp.contract.ShopSource;
import im.xingzhe.mvp.presetner.compare.SportListPresenter;
import im.xingzhe.mvp.repository.SportUnlockPresenter;
import im.xingzhe.mvp.repository.WatchFacePresenter;
import im.xingzhe.mvp.view.sport.SportPageView;
import im.xingzhe.mvp.view.sport.SportView;
import im.xingzhe.mvp.view.sportdata.SportDisplay;
import im.xingzhe.mvp.view.sportdata.SportDisplayState;
import im.xingzhe.settings.AppSettings;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 此类用于给运动表盘列表提供数据并添加操作响应
 *
 */
public class SportDashboardPresenterImpl extends BasePresenter2
        implements SportListPresenter {

    /**
     * Built in the constructor as a SportUnlockPresenter; supplies item lists, purchase checks and
     * Goods for an item.
     */
    private PurchaseSource goodsModel;
    /**
     * Built in the constructor as a WatchFacePresenter; it loads order info, saves items and
     * receives the on/off and night-mode flags.
     */
    private ShopSource dashboardModel;

    /**
     * Held only between attachView and clearItems; every callback checks it for null because
     * requests can finish after detach.
     */
    private SportPageView view;
    private SportView activityView;//用于显示对话框和 Toast
    /**
     * Created on the first setItemListener call, so it stays null while no listener was ever
     * added; a LinkedHashSet drops duplicates and keeps notification order.
     */
    private Set<SportListItemListener> listeners;
    /**
     * The single attach listener; setAttachListener replaces it and destroy drops it.
     */
    private SportListPresenter.ViewAttachListener listener;
    private ISportContext sportContext;

    /**
     * Set by attachView and reset by clearItems; isLoading reports it, and showPoint only forwards
     * points while it is true.
     */
    private boolean attached;

    public SportDashboardPresenterImpl(SportView activityView, ISportContext context) {
        super();
        this.activityView = activityView;
        this.sportContext = context;
        this.dashboardModel = new WatchFacePresenter(context);
        this.goodsModel = new SportUnlockPresenter(context);
    }

    @Override
    public void refreshList() {
        // Purchases are read on an IO thread and shown on the main thread; errors are only printed
        // and leave the page as it was.
        goodsModel.loadPurchases()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {
                        onLoaded((List<SportDisplay>) o);
                    }

                    private void onLoaded(List<SportDisplay> list) {
                        if (view != null) {
                            view.showFaces(list);
                        }
                    }
                });
    }

    @Override
    public void destroy() {
        // Drops the attach listener and the item listeners only; the view and the attached flag
        // stay as they are.
        listener = null;
        if (listeners != null) {
            listeners.clear();
        }
    }

    @Override
    public void showPoint(DisplayPoint point) {
        // isLoading returns the attached flag, so points arriving before attachView or after
        // clearItems are dropped.
        if (view != null && isLoading()) {
            view.showPoint(point);
        }
    }

    @Override
    public void attachView(SportPageView view) {
        // A second attach is ignored until clearItems resets the flag, so the flags, the onAttach
        // call and the login-time load run once per attach.
        if (attached) {
            return;
        }

        this.view = view;
        // The page gets this presenter before anything else, so it can call back into it during
        // the notifications that follow.
        this.view.showInfo(this);

        attached = true;
        boolean nightMode = AppSettings.getInstance().isNightMode();
        // Turns the shop flag on with the current night-mode setting; clearItems sends the
        // matching false.
        dashboardModel.setShopFlags(true, nightMode);
        if (listener != null) {
            listener.onAttach(view);
        }

        // Item listeners get onDataChanged only after the view is stored and the attach listener
        // has run.
        notifyListenersStart();

        if (App.getInstance().isLoggedIn()) {
            // The subscription is created before the loading dialog is shown, so the dialog's
            // cancel handler can capture it and cancel the request.
            final Subscription subscription = dashboardModel.loadOrderInfo(App.getInstance().getCurrentUserId(),
                    AppSettings.getInstance().isNightMode())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    activityView.dismissDialog();
                    activityView.showToastRes(R.string.network_err);
                    // A failed load detaches the page again through clearItems, so a later
                    // attachView call can retry.
                    clearItems();
                }

                @Override
                public void onNext(Object o) {
                    onOrderInfo((String) o);
                }

                private void onOrderInfo(String info) {
                    activityView.dismissDialog();
                    // An empty or null result only closes the dialog; non-empty info posts the
                    // flush message on the common manager.
                    if (!TextUtils.isEmpty(info)) {
                        App.getInstance().getCommonManager().post(R.id.msg_sport_dashboard_data_flush);
                    }
                }
            });

            activityView.showMessageRes(R.string.dialog_loading, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelSubscription(subscription);
                }
            });

            addSubscription(subscription);

        }
    }

    @Override
    public void clearItems() {
        // Runs only while attached, so calling it twice has no effect the second time.
        if (!attached) {
            return;
        }

        boolean nightMode = AppSettings.getInstance().isNightMode();
        dashboardModel.setShopFlags(false, nightMode);

        if (listener != null) {
            // onDetach is called before the view field is cleared, so the listener still receives
            // the view being detached.
            listener.onDetach(view);
        }

        goodsModel.clearPurchases();
        attached = false;

        notifyListenersStop();
        // The view is cleared last, after the onEmpty notifications, so nothing after this point
        // can reach the old page.
        view = null;
    }

    @Override
    public void setItemsAt(int index, List<SportDisplay> list) {
        // If any item in a non-empty list is already purchased, the method returns without saving
        // or notifying; for example, with [a, b] and b purchased nothing happens. A null or empty
        // list skips saving and only sends onLoadMore.
        if (list != null && !list.isEmpty()) {
            for (SportDisplay item : list) {
                if (containsItem(item)) {
                    return;
                }
            }
            saveSportData(index, list);
            return;
        }
        notifyListenersUpdate();
    }

    //保存列表数据到服务器
    private void saveSportData(int index, List<SportDisplay> list) {
        // The upload dialog is shown through the page view, which is used here without a null
        // check, so this path needs an attached view.
        final Subscription subscription = dashboardModel.saveShopItems(App.getInstance().getCurrentUserId(),
                index, list)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed save only closes the dialog and shows a toast when a view is still
                // attached; listeners are not told.
                e.printStackTrace();
                if (view != null) {
                    view.dismissDialog();
                    view.showToastRes(R.string.toast_save_failure);
                }
            }

            @Override
            public void onNext(Object o) {
                onSaved((Boolean) o);
            }

            private void onSaved(Boolean saved) {
                // A false result closes the upload dialog and shows a toast. Success closes the
                // upload dialog and notifies listeners with onLoadMore.
                if (!saved) {
                    if (view != null) {
                        view.dismissDialog();
                        view.showToastRes(R.string.toast_save_failure);
                    }

                } else {
                    if (view != null) {
                        view.dismissDialog();
                    }
                    notifyListenersUpdate();
                }
            }
        });

        view.showMessageRes(R.string.dialog_uploading, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelSubscription(subscription);
            }
        });
        addSubscription(subscription);

    }

    @Override
    public void setItems(List<SportDisplay> list) {
        // Purchases for the given list are loaded on an IO thread; the page is only told to reset
        // its items, the loaded list is not passed on, and errors are ignored.
        goodsModel.loadPurchasesFor(list)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        onItemsLoaded((List<SportDisplay>) o);
                    }

                    private void onItemsLoaded(List<SportDisplay> list) {
                        if (view != null) {
                            view.resetItems();
                        }
                    }
                });
    }

    @Override
    public void onItemSelected(final int goodsPk) {
        // This request sets no schedulers, so the result arrives on whatever thread the purchase
        // source emits on.
        goodsModel.loadPurchases()
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        onGoodsLoaded((List<SportDisplay>) o);
                    }

                    private void onGoodsLoaded(List<SportDisplay> list) {
                        buyGoodsByPk(goodsPk, list);
                    }
                });
    }

    /**
     * Picks the first item whose built Goods has the requested object pk and passes it alone to
     * setItems; items without Goods are skipped, and an empty or null list does nothing.
     */
    private void buyGoodsByPk(int objectPk, List<SportDisplay> goods) {
        if (goods == null || goods.isEmpty()) {
            return;
        }
        Goods aGoods;
        SportDisplay aItem;
        for (SportDisplay item : goods) {
            aGoods = goodsModel.buildGoods(item);
            if (aGoods != null && objectPk == aGoods.getObjectPk()) {
                aItem = item;
                this.setItems(Collections.singletonList(aItem));
                break;
            }
        }
    }

    @Override
    public void setItemsAnimated(List<SportDisplay> item, boolean animated) {
        if (view != null) {
            view.showFacesWithFlag(item, animated);
        }
    }

    @Override
    public boolean containsItem(SportDisplay item) {
        return goodsModel.isPurchased(item);
    }

    //用户总积分
    @Override
    public int getItemCount() {
        // Returns the current user's score, or 0 when no user is signed in.
        User user = App.getInstance().getCurrentUser();
        return (user != null) ? user.getScore() : 0;
    }

    @Override
    public int indexOfItem(SportDisplay item) {
        // Returns the credits of the first SKU; it is 0 when no Goods can be built for the item or
        // the SKU list is null or empty.
        List<Goods.IGoodsSku> skus = null;
        Goods goods = goodsModel.buildGoods(item);
        if (goods != null) {
            skus = goods.getSku();
        }
        Goods.IGoodsSku sku = (skus != null && !skus.isEmpty()) ? skus.get(0) : null;
        return (sku != null) ? sku.getCredits() : 0;
    }

    @Override
    public Goods getGoods(SportDisplay item) {
        return goodsModel.buildGoods(item);
    }

    @Override
    public SportDisplay getNextItem(SportDisplay item) {
        try {
            // Only SportDisplayState items are cloned; any other item, or a failed clone, gives
            // null.
            if (item instanceof SportDisplayState) {
                return (SportDisplay) ((SportDisplayState) item).clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean isEmpty() {
        // True only while a view is attached and that view reports edit mode.
        return (view != null) && view.isEditMode();
    }

    @Override
    public boolean isLoading() {
        return attached;
    }

    @Override
    public ISportContext getSportContext() {
        return sportContext;
    }

    @Override
    public void bindItem(int section, int index, ISportItem item,
                         View customView) {
        if (view != null) {
            view.onItemClicked(section, index, item, customView);
        }
    }

    @Override
    public void updateRange(int postId, int fromIndex, int toIndex) {
        // Broadcasts the range to every item listener as onRangeChanged.
        this.notifyItemChanged(postId, fromIndex, toIndex);
    }

    @Override
    public void setItemAt(int index, SportDisplay item) {
        if (view != null) {
            view.updateFace(index, item);
        }
    }

    @Override
    public void insertItem(int index, SportDisplay e) {
        // Forwards the index and item to each item listener as onItemClick.
        notifyListenersGoods(index, e);
    }

    @Override
    public void setItemListener(SportListItemListener listenerItem) {
        // Null listeners are ignored; adding the same listener twice keeps a single entry.
        if (listenerItem == null) {
            return;
        }

        if (listeners == null) {
            listeners = new LinkedHashSet<>();
        }

        listeners.add(listenerItem);
    }

    @Override
    public void removeItemListener(SportListItemListener listenerItem) {
        if (listenerItem != null && listeners != null) {
            listeners.remove(listenerItem);
        }
    }

    @Override
    public void setAttachListener(ViewAttachListener listener) {
        this.listener = listener;
    }

    private void notifyItemChanged(int postId, int fromIndex, int toIndex) {
        if (listeners != null) {
            for (SportListItemListener listener : listeners) {
                listener.onRangeChanged(postId, fromIndex, toIndex);
            }
        }
    }

    private void notifyListenersStart() {
        if (listeners != null) {
            for (SportListItemListener listener : listeners) {
                listener.onDataChanged();
            }
        }
    }

    private void notifyListenersStop() {
        if (listeners != null) {
            for (SportListItemListener listener : listeners) {
                listener.onEmpty();
            }
        }
    }

    private void notifyListenersUpdate() {
        if (listeners != null) {
            for (SportListItemListener listener : listeners) {
                listener.onLoadMore();
            }
        }
    }

    private void notifyListenersGoods(int index, SportDisplay e) {
        if (listeners != null) {
            for (SportListItemListener listener : listeners) {
                listener.onItemClick(index, e);
            }
        }
    }
}
