/*
 * Defines the outcome of a payment: its status, gateway message, order number, the SKUs paid for,
 * the payment time and the payment type. Because it is Parcelable, a result can be handed between
 * Android components.
 */
package im.xingzhe.model.payment;

import android.os.Parcelable;

import java.util.List;

/**
 * 支付结果
 */
public interface PaymentResult extends Parcelable {

    /**
     * This is the same value that PaymentType.CREDITS wraps.
     */
    int PAYMENT_TYPE_CREDITS = 1;

    /**
     * 支付成功
     */
    int RESULT_STATUS_SUCCESS = 0;

    /**
     * 支付失败
     */
    int RESULT_STATUS_FAIL = -1;


    /**
     * 获取支付状态
     * @return RESULT_STATUS_SUCCESS : 支付成功；RESULT_STATUS_FAIL：支付失败
     */
    int getResultStatus();

    /**
     * 获取支付网关返回消息
     */
    String getMessage();


    /**
     * 支付是否成功
     */
    boolean isSuccessful();

    /**
     * 获取交易流水号
     */
    String getOrderNo();

    /**
     * 获取对应商品
     */
    List<Goods.IGoodsSku> getGoodsSku();


    long getPaymentTime();

    /**
     * 支付类型
     */
    int getPaymentType();

}
