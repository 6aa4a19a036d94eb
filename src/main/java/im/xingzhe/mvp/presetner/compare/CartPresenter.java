/*
 * Declares cart changes that each take a goods SKU: add, remove and update, plus destroy.
 */
package im.xingzhe.mvp.presetner.compare;

import im.xingzhe.model.payment.Goods;

public interface CartPresenter extends BasePresenter {

    void addToCart(Goods.IGoodsSku sku);

    void removeFromCart(Goods.IGoodsSku sku);

    void updateCart(Goods.IGoodsSku sku);

}
