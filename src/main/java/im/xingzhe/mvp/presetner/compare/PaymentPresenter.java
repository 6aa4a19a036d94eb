/*
 * Declares purchasing one or more goods SKUs, which either returns a PaymentResult or throws the
 * nested PaymentException.
 */
package im.xingzhe.mvp.presetner.compare;

import im.xingzhe.model.payment.Goods;
import im.xingzhe.model.payment.PaymentResult;

public interface PaymentPresenter extends BasePresenter {

    /**
     * Unchecked, so the compiler does not force callers of purchase to catch it, and the throws
     * clause only documents it. The constructors mirror those of RuntimeException.
     */
    class PaymentException extends RuntimeException {
        public PaymentException() {
        }

        public PaymentException(String message) {
            super(message);
        }

        public PaymentException(String message, Throwable cause) {
            super(message, cause);
        }

        public PaymentException(Throwable cause) {
            super(cause);
        }

        /**
         * Protected, so only subclasses can turn off suppression or stack-trace capture.
         */
        protected PaymentException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
            super(message, cause, enableSuppression, writableStackTrace);
        }
    }

    PaymentResult purchase(Goods.IGoodsSku... sku) throws PaymentException;

}
