/*
 * Buys one goods SKU away from the main thread and delivers the result or the error to a
 * PaymentView. updateCart builds an Observable that picks a PaymentPresenter for a pay channel and
 * calls its purchase synchronously on the io scheduler. It destroys that presenter in a finally
 * block and observes the outcome on the main thread. destroy clears the view reference, which is
 * why both callbacks check it for null before use.
 */
package im.xingzhe.mvp.presetner;

import im.xingzhe.model.payment.Goods;
import im.xingzhe.model.payment.PaymentResult;
import im.xingzhe.mvp.presetner.compare.CartPresenter;
import im.xingzhe.mvp.presetner.compare.PaymentPresenter;
import im.xingzhe.mvp.view.compare.PaymentView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GoodsPaymentPresenter extends BasePresenter2 implements CartPresenter {

    /**
     * wx
     */
    private final String wechatChannel = "wechat";
    /**
     * alipay
     */
    private final String aliChannel = "ali";
    /**
     * account credit
     */
    private final String creditChannel = "credit";


    private PaymentView view;

    public GoodsPaymentPresenter(PaymentView view) {
        this.view = view;
    }

    @Override
    public void addToCart(final Goods.IGoodsSku sku) {

    }

    @Override
    public void updateCart(final Goods.IGoodsSku sku) {
        addSubscription(
                Observable.create(new Observable.OnSubscribe() {
                    @Override
                    public void call(Object o) {
                        runPayment((Subscriber) o);
                    }

                    public void runPayment(Subscriber<? super PaymentResult> subscriber) {
                        // Only the credit channel is requested here. A null presenter ends the
                        // stream with no value and no error, so the view gets no callback.
                        PaymentPresenter paymentPresenter = createPresenter("credit");
                        if (paymentPresenter == null) {
                            subscriber.onCompleted();
                            return;
                        }
                        try {
                            PaymentResult result = paymentPresenter.purchase(sku);
                            subscriber.onNext(result);
                            subscriber.onCompleted();
                        } catch (PaymentPresenter.PaymentException e) {
                            subscriber.onError(e);
                        } finally {
                            // Runs after a success or a PaymentException, so the channel presenter
                            // is torn down on either path.
                            paymentPresenter.destroy();
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The view is already null if destroy ran before the outcome arrived.
                        if (view != null) {
                            view.showPaymentError(e);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        deliverResult((PaymentResult) o);
                    }

                    public void deliverResult(PaymentResult result) {
                        if (view != null) {
                            view.showPaymentResult(result);
                        }
                    }
                }));
    }

    @Override
    public void removeFromCart(Goods.IGoodsSku sku) {

    }

    @Override
    public void destroy() {
        super.destroy();
        // Clearing the view after the base teardown keeps late callbacks from touching a destroyed
        // screen.
        view = null;
    }

    /**
     * Maps a pay channel name to a presenter. Only the credit value yields one, a
     * GoodsPaymentPresenter2 built on the same view; the ali, wechat and unknown values yield
     * null.
     */
    private PaymentPresenter createPresenter(String payChannel) {
        switch (payChannel) {
            case creditChannel:
                return new GoodsPaymentPresenter2(view);
            case aliChannel:
                return null;
            case wechatChannel:
                return null;
            default:
                return null;
        }
    }
}
