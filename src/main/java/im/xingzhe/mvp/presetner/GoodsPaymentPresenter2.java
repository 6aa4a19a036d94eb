/*
 * Pays for one goods SKU with credits. It creates an order through OrderApi, pays it with execute
 * calls on the calling thread, and posts the progress dialog's show and dismiss to the main
 * looper. Only the first entry of needPay is used. An IOException is rethrown as PaymentException;
 * an HttpException becomes a failed PaymentResult carrying the parsed message. A success result
 * carries the order number, the SKU, the credits payment type and the payment time.
 */
package im.xingzhe.mvp.presetner;

import android.os.Handler;
import android.os.Looper;

import im.xingzhe.R;
import im.xingzhe.model.json.payment.OrderPaymentResult;
import im.xingzhe.model.json.payment.SkuOrder;
import im.xingzhe.model.payment.Goods;
import im.xingzhe.model.payment.PaymentResult;
import im.xingzhe.model.payment.PaymentResults;
import im.xingzhe.model.payment.PaymentType;
import im.xingzhe.mvp.presetner.compare.PaymentPresenter;
import im.xingzhe.mvp.view.compare.EmptyView;
import im.xingzhe.network.OrderApi;

import java.io.IOException;
import java.util.Collections;

import retrofit2.HttpException;

public class GoodsPaymentPresenter2 extends BasePaymentPresenter {

    /**
     * Lets purchase update the view on the main looper whatever thread it runs on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public GoodsPaymentPresenter2(EmptyView activity) {
        super(activity);
    }

    @Override
    public PaymentResult purchase(final Goods.IGoodsSku... needPay) throws PaymentPresenter.PaymentException {
        PaymentResult result = null;
        OrderApi apiService = getApiService();
        String order_no = null;
        // An empty needPay throws ArrayIndexOutOfBoundsException here, before any dialog is
        // posted.
        Goods.IGoodsSku goodsSku = needPay[0];
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EmptyView view = getView();
                if (view != null) {
                    view.showProgressRes(R.string.payment_in_progress, true);
                }
            }
        });
        try {
            SkuOrder order = apiService
                    .createOrder(goodsSku.getId())
                    .execute();
            // The order number from the created order is needed to pay it and goes into the
            // success result.
            order_no = order.getOrderNo();

            OrderPaymentResult resp = apiService
                    .payOrder(order_no, PaymentType.CREDITS.asInt())
                    .execute();

            result = PaymentResults.ok(
                    order_no,
                    Collections.singletonList(goodsSku),
                    PaymentType.CREDITS.asInt(),
                    resp.getPaymentTime()
            );

        } catch (IOException e) {
            // No result is returned on this path, but the finally block still posts the dismiss.
            throw new PaymentPresenter.PaymentException(e);
        } catch (HttpException e) {
            String paymentErrorMessage = parseErrorMessage(e);
            // The failure result reuses the same single SKU and credits type as the success path.
            result = PaymentResults.err(Collections.singletonList(goodsSku), paymentErrorMessage, PaymentType.CREDITS.asInt());
        } finally {
            // Runs on every exit, including thrown exceptions, so the progress dialog is always
            // asked to close.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    EmptyView view = getView();
                    if (view != null) {
                        view.dismissDialog();
                    }
                }
            });
        }
        // Both handled paths assign result, so a normal return carries either an ok or an err
        // result.
        return result;
    }

    @Override
    public void destroy() {
        // The base destroy is queued to run on the main looper, and the field is nulled right
        // after the post is queued.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                GoodsPaymentPresenter2.super.destroy();
            }
        });
        mainHandler = null;
    }
}
