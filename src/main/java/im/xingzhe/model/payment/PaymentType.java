/*
 * Maps each supported payment method to the int code stored in PaymentResult. The of method
 * converts a code back and returns null for an unknown code.
 */
package im.xingzhe.model.payment;

/**
 * 支付类型
 */
public enum PaymentType {

    /**
     * 积分支付
     */
    CREDITS(PaymentResult.PAYMENT_TYPE_CREDITS);


    private int type;

    PaymentType(int type) {
        this.type = type;
    }

    public int asInt() {
        return this.type;
    }

    public static PaymentType of(int paymentType) {
        for(PaymentType payType : values()) {
            if (payType.asInt() == paymentType) {
                return payType;
            }
        }
        return null;
    }

}
