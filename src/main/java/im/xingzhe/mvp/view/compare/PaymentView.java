/*
 * Reports a payment result or an error Throwable. MessageView arrives both directly and through
 * EmptyView.
 */
package im.xingzhe.mvp.view.compare;

import im.xingzhe.model.payment.PaymentResult;
import im.xingzhe.mvp.listener.MessageView;

public interface PaymentView extends MessageView, EmptyView {
    void showPaymentResult(PaymentResult paymentResult);

    void showPaymentError(Throwable throwable);
}
