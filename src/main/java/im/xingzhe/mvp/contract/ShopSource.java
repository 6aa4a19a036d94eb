package im.xingzhe.mvp.contract;

import im.xingzhe.model.database.GoodsInfo;
import im.xingzhe.mvp.view.sportdata.SportDisplay;

import java.util.List;

import rx.Observable;

/**
 * 数据提供类需要实现的接口。
 * <p/>
 */
public interface ShopSource {

    /**
     * 查询是否存在购物数据中是否含有最新版本
     */
    Observable<Boolean> checkShopItem(long version, int count, boolean loadProtected);

    /**
     * 加载所有商品
     * @return
     */
    Observable<List<GoodsInfo>> loadAllGoodsInfo();

    /**
     * 加载购物数据分类
     */
    Observable<List<SportDisplay>> loadShopCategory(long type, int count, boolean loadProtected);

    /**
     * 加载指定运动的商品信息
     * @return
     */
    Observable<List<GoodsInfo>> loadGoodsInfo();

    /**
     * 查询购物数字
     */
    SportDisplay findShopItem(int type, boolean loadProtected);

    /**
     * 获取购物列表支持的数量
     */
    int[] getShopCounts(int type);

    /**
     * 设置标记
     */
    void setShopFlags(boolean classicChecked, boolean lifestyleChecked);

    /**
     * 查询购买记录
     * @param orderId
     */
    Observable<String> loadOrderInfo(long orderId, boolean preload);

    /**
     * 加载可购买数据
     */
    Observable<List<SportDisplay>> loadShopItems(long version, int type, boolean preload);

    /**
     * 保存数据
     */
    Observable<Boolean> saveShopItems(long version, int type, List<SportDisplay> items);

    /**
     * 查询Shop版本信息
     * @return
     */
    int getShopVersion();

    /**
     * 查询是否禁止销售
     *
     * @param type
     * @param priority
     * @return
     */
    SportDisplay getShopItem(int type, boolean priority);

}
