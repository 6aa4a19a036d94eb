package im.xingzhe.mvp.contract;

import im.xingzhe.model.payment.Goods;
import im.xingzhe.mvp.view.sportdata.SportDisplay;

import java.util.List;

import rx.Observable;

/**
 * 数据提供类需要实现的接口。
 * <p/>
 */
public interface PurchaseSource {

    /**
     * 查询已购买的运动显示类型
     *
     * @return
     */
    Observable<List<SportDisplay>> loadPurchases();

    /**
     * 查询已购买的运动显示类型
     *
     * @return
     */
    Observable<List<SportDisplay>> loadPurchasesFor(List<SportDisplay> sports);

    /**
     * 清理已购买资源
     */
    void clearPurchases();

    /**
     * 根据显示类型构建Goods对象
     *
     * @param sportDisplay
     * @return
     */
    Goods buildGoods(SportDisplay sportDisplay);

    /**
     * 是否已购买此运动的显示.
     *
     * @param sportDisplay
     * @return
     */
    boolean isPurchased(SportDisplay sportDisplay);

}
