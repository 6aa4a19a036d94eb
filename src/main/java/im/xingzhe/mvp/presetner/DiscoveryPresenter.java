/*
 * Loads the discovery page's banners and grid items from a DiscoveryModel and pushes them to the
 * view. showLoading makes two separate requests, one for banners and one for grid items, each
 * handled by its own callback. showEmpty fetches everything as one list of lists and sorts it by
 * element type, and showItems stores grid items back into the source.
 */
package im.xingzhe.mvp.presetner;

import im.xingzhe.App;
import im.xingzhe.model.json.DiscoveryBanner;
import im.xingzhe.model.json.DiscoveryGridItem;
import im.xingzhe.mvp.presetner.compare.DiscoveryListView;
import im.xingzhe.mvp.repository.DiscoveryModel;
import im.xingzhe.mvp.contract.DiscoverySource;
import im.xingzhe.mvp.view.compare.DiscoveryView;
import im.xingzhe.util.BikeLogger;

import java.util.List;

import rx.Subscriber;
import rx.functions.Action1;

public class DiscoveryPresenter implements DiscoveryListView {

    private static final String TAG = "DiscoveryPresenter";

    private DiscoveryView view;
    private DiscoverySource dataSource;

    /**
     * Passes the loaded banners straight to the view.
     */
    private Action1<List<DiscoveryBanner>> bannerCallback = new Action1<List<DiscoveryBanner>>() {
        @Override
        public void call(List<DiscoveryBanner> discoveryBanners) {
            onBannersLoaded(discoveryBanners);
        }

        public void onBannersLoaded(List<DiscoveryBanner> discoveryBanners) {
            view.showBanners(discoveryBanners);
        }
    };

    private Action1<List<DiscoveryGridItem>> gridItemsCallback = new Action1<List<DiscoveryGridItem>>() {
        @Override
        public void call(List<DiscoveryGridItem> items) {
            onGridItemsLoaded(items);
        }

        public void onGridItemsLoaded(List<DiscoveryGridItem> discoveryGridItems) {
            BikeLogger.logVerbose("zdf", "discoveryGridItems 1 = " + discoveryGridItems);
            // A null grid list starts a second request, whose result goes to defaultGridCallback.
            if (discoveryGridItems != null) {
                view.showGridItems(discoveryGridItems);;
            } else {
                dataSource.subscribeBanners(defaultGridCallback);
            }
        }
    };

    private Action1<List<DiscoveryGridItem>> defaultGridCallback = new Action1<List<DiscoveryGridItem>>() {
        @Override
        public void call(List<DiscoveryGridItem> items) {
            onDefaultGridLoaded(items);
        }

        public void onDefaultGridLoaded(List<DiscoveryGridItem> discoveryGridItems) {
            BikeLogger.logVerbose("zdf", "discoveryGridItems 2 = " +discoveryGridItems);
            // Shows whatever arrives, null included.
            view.showGridItems(discoveryGridItems);
        }
    };

    public DiscoveryPresenter(DiscoveryView view) {
        this.view = view;
        this.dataSource = new DiscoveryModel();
    }

    @Override
    public void showLoading() {

        dataSource.loadBanners(bannerCallback);
        dataSource.subscribeGridItems(gridItemsCallback);
    }

    @Override
    public void showEmpty() {
        dataSource.loadDiscoveryAll(new Subscriber<List<Object>>() {

            @Override
            public void onCompleted() {
                // Both completion and error clear the view first; an error also shows its message
                // as a toast.
                view.clearDiscovery();

            }

            @Override
            public void onError(Throwable e) {
                view.clearDiscovery();

                App.getInstance().showToast(e.getMessage());
            }

            @Override
            public void onNext(List<Object> objects) {
                dispatchItems(objects);
            }


            // Each element that is a non-empty list is classed by its first item, and a later list
            // of the same kind replaces an earlier one. Other elements and empty lists are
            // skipped, so a kind that is missing reaches the view as null.
            public void dispatchItems(List<Object> objects) {
                List<DiscoveryBanner> banners = null;
                List<DiscoveryGridItem> items = null;

                for (Object o : objects) {
                    if (!(o instanceof List)) {
                        continue;
                    }

                    List list = (List) o;
                    if (!list.isEmpty() && list.get(0) instanceof DiscoveryBanner) {
                        banners = list;
                    } else if (!list.isEmpty() && list.get(0) instanceof DiscoveryGridItem) {
                        items = list;
                    }
                }

                view.showBanners(banners);
                view.showGridItems(items);
            }

        });

    }

    @Override
    public void showItems(List<DiscoveryGridItem> items) {
        // Saves the given items into the data source; nothing is shown to the view here.
        dataSource.saveGridItems(items);
    }
}
