/*
 * Describes a sellable item and its purchasable variants as Parcelable values that can travel
 * inside Android intents and bundles. An item lists its variants through getSku, and each variant
 * points back to its item through getGoodsId.
 */
package im.xingzhe.model.payment;

import android.os.Parcelable;

import java.util.List;

/**
 * 商品
 */
public interface Goods extends Parcelable {

    /**
     * 获取商品可售规格
     */
    List<IGoodsSku> getSku();

    /**
     * 商品类型
     */
    int getType();

    String getTitle();

    /**
     * 商品图片地址
     */
    String getPicUrl();

    String getContent();

    int getObjectPk();

    Long getId();


    /**
     * 商品可售规格
     */
    interface IGoodsSku extends Parcelable {

        String getTitle();

        /**
         * 商品图片地址
         */
        String getPicUrl();

        String getContent();

        /**
         * 支付所需积分
         */
        int getCredits();

        /**
         * 库存量
         */
        int getStock();

        /**
         * 所支持的支付方式
         */
        int getPayment();

        /**
         * 获取商品服务有效期规则
         */
        String getExpireRule();


        float getPrice();

        Long getId();

        /**
         * PaymentResults.persist and getGoods look up the stored goods row whose id equals this
         * value.
         */
        long getGoodsId();

    }

}
