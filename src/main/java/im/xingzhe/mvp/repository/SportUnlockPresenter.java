/*
 * Supplies the dashboard themes offered for purchase, together with each theme's ready state.
 * loadPurchases builds four LockableSportItem entries the first time it is called. Each entry
 * combines a ThemeFactory theme with a fixed set of sport data items and the GoodsInfo and
 * GoodsSku rows found in the Sugar database. Later calls serve copies of that cached list until
 * clearPurchases empties it. isPurchased reports each item's ready flag, which is computed from
 * the goods sale window, the server time and the ProPerms expiry.
 */
package im.xingzhe.mvp.repository;

import com.orm.SugarRecord;

import im.xingzhe.model.database.GoodsInfo;
import im.xingzhe.model.database.GoodsSku;
import im.xingzhe.model.database.ProPerms;
import im.xingzhe.model.payment.Goods;
import im.xingzhe.model.sport.ISportContext;
import im.xingzhe.model.sport.ISportItem;
import im.xingzhe.model.sport.SportDigitalItem;
import im.xingzhe.model.sport.watchface.SportMainDigitalItem;
import im.xingzhe.mvp.contract.PurchaseSource;
import im.xingzhe.mvp.view.sportdata.SportDisplay;
import im.xingzhe.mvp.view.sportdata.SportDisplayState;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.view.theme.DashboardStyle;
import im.xingzhe.view.theme.ThemeFactory;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class SportUnlockPresenter implements PurchaseSource {

    /**
     * Context handed to every sport data item created for the themes.
     */
    private ISportContext sportContext;

    /**
     * Cache filled by the first loadPurchases call; callers always receive a new ArrayList copy of
     * it.
     */
    private List<SportDisplay> items = new ArrayList<>();

    public SportUnlockPresenter(ISportContext sportContext) {
        this.sportContext = sportContext;
    }

    @Override
    public Observable<List<SportDisplay>> loadPurchases() {
        if (!items.isEmpty()) {
            return Observable.just(new ArrayList(items));
        }
        // Theme types in display order, each becoming one item.
        int[] themes = new int[]{1, 3, 4, 2};

        // Night mode is read only while building, so a later change is not reflected until
        // clearPurchases empties the cache.
        boolean nightMode = AppSettings.getInstance().isNightMode();

        for (int i = 0; i < themes.length; i ++) {
            SportDisplay item = createItem(themes[i], nightMode);
            items.add(item);
        }

        return Observable.just(new ArrayList(items));
    }

    /**
     * Marks every LockableSportItem in the selection as not ready and emits the same list; a null
     * or empty selection is emitted as an IllegalArgumentException.
     */
    @Override
    public Observable<List<SportDisplay>> loadPurchasesFor(List<SportDisplay> select) {
        if (select != null && !select.isEmpty()) {
            List<SportDisplay> loop = new ArrayList<>();
            for (SportDisplay item : select) {
                loop.add(item);
            }
            for (SportDisplay item : loop) {
                if (item instanceof LockableSportItem) {
                    ((LockableSportItem) item).setUnlocked(false);
                }
            }
            return Observable.just(select);
        }
        return Observable.error(new IllegalArgumentException("Nothing to unlock."));
    }

    @Override
    public Goods buildGoods(SportDisplay item) {
        if (item != null && item instanceof LockableSportItem) {
            return ((LockableSportItem) item).getGoods();
        }
        return null;
    }

    @Override
    public boolean isPurchased(SportDisplay item) {
        return item.isReady();
    }

    /**
     * Types 3 and 4 get their own item sets and goods ids equal to the type; every other type uses
     * the layout in the default branch.
     */
    private SportDisplay createItem(int themeType, boolean nightMode) {
        LockableSportItem theme = new LockableSportItem(ThemeFactory.createTheme(themeType, nightMode));

        int objectPk;
        ISportItem[] items = null;
        switch (themeType) {
            case 3:
                items = new ISportItem[] {
                        new SportMainDigitalItem(sportContext, 8),
                        new SportDigitalItem(sportContext, 0),
                        new SportDigitalItem(sportContext, 5),
                        new SportDigitalItem(sportContext, 9),
                        new SportDigitalItem(sportContext, 10),
                        new SportDigitalItem(sportContext, 39),
                        new SportDigitalItem(sportContext, 38)
                };
                objectPk = 3;
                break;
            case 4:
                objectPk = 4;
                items = new ISportItem[] {
                        new SportMainDigitalItem(sportContext, 0),
                        new SportDigitalItem(sportContext, 11),
                        new SportDigitalItem(sportContext, 5),
                        new SportDigitalItem(sportContext, 1),
                        new SportDigitalItem(sportContext, 2),
                        new SportDigitalItem(sportContext, 39),
                        new SportDigitalItem(sportContext, 38)
                };
                break;
            default :
                // every other theme type shares this layout; only type 1 keeps its own goods id
                objectPk = themeType == 1 ? 1 : 2;
                items = new ISportItem[] {
                        new SportMainDigitalItem(sportContext, 1),
                        new SportDigitalItem(sportContext, 0),
                        new SportDigitalItem(sportContext, 5),
                        new SportDigitalItem(sportContext, 2),
                        new SportDigitalItem(sportContext, 3),
                        new SportDigitalItem(sportContext, 11),
                        new SportDigitalItem(sportContext, 13),
                };
                break;
        }

        theme.setItems(items);
        // Before any goods row is considered, only goods id 2 counts as ready, and that stays the
        // result when no GoodsInfo with this object_pk exists.
        theme.setUnlocked(objectPk == 2);

        boolean locked = true;
        long currentServerTime = AppSettings.getInstance().getServerTime();

        // The first GoodsInfo row matching the goods id is used, and its SKUs are attached from
        // the GoodsSku rows with that goods_id.
        List<GoodsInfo> list = SugarRecord.find(GoodsInfo.class, "object_pk=? ", String.valueOf(objectPk));
        GoodsInfo goodsInfo = null;
        if (list != null && !list.isEmpty()) {
            goodsInfo = list.get(0);
        }

        if (goodsInfo != null) {
            List<GoodsSku> skuItems = SugarRecord.find(GoodsSku.class, "goods_id=?",
                    String.valueOf(goodsInfo.getId()));
            goodsInfo.setSkuItems(skuItems);
            theme.setGoods(goodsInfo);
            // Ready becomes false while the server time lies in [startTime, endTime) and true
            // outside it. For example, with start 100 and end 200, server time 150 gives not ready
            // and 200 gives ready.
            if (currentServerTime >= goodsInfo.getStartTime() && currentServerTime < goodsInfo.getEndTime()) {
                locked = false;
            }
            theme.setUnlocked(locked);

            // An unexpired ProPerms end time forces not ready and overrides the time window.
            ProPerms proPerms = ProPerms.getProPerms();
            if (proPerms != null && proPerms.getTimeEnd() > System.currentTimeMillis()) {
                theme.setUnlocked(false);
            }
        }

        return theme;
    }

    @Override
    public void clearPurchases() {
        if (items != null) {
            items.clear();
        }
    }

    /**
     * SportDisplayState whose readiness is a plain flag set by the presenter; it also carries the
     * goods that buildGoods returns.
     */
    private static class LockableSportItem extends SportDisplayState {

        private boolean unlocked;

        private Goods goods;

        public Goods getGoods() {
            return goods;
        }

        public void setGoods(Goods goods) {
            this.goods = goods;
        }

        public LockableSportItem(DashboardStyle theme) {
            super(theme);
        }

        public void setUnlocked(boolean unlocked) {
            this.unlocked = unlocked;
        }

        @Override
        public boolean isReady() {
            return unlocked;
        }
    }
}
