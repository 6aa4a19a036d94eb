package im.xingzhe.network;

import im.xingzhe.model.json.payment.OrderPaymentResult;
import im.xingzhe.model.json.payment.SkuOrder;
import im.xingzhe.util.ServiceFactory;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Orders of the goods shop: an order for a sku, then its payment (PaymentType code).
 */
public interface OrderApi {

    @FormUrlEncoded
    @POST("order/")
    ServiceFactory.ApiCall<SkuOrder> createOrder(@Field("sku_id") Long skuId);

    @FormUrlEncoded
    @POST("order/pay/")
    ServiceFactory.ApiCall<OrderPaymentResult> payOrder(@Field("order_no") String orderNo, @Field("payment_type") int paymentType);
}
