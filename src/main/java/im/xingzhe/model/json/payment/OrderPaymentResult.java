/*
 * Carries the payment_time value of a paid order, read by Gson into a long.
 */
package im.xingzhe.model.json.payment;

import com.google.gson.annotations.SerializedName;

public class OrderPaymentResult {

    @SerializedName("payment_time")
    private long paymentTime;

    public long getPaymentTime() {
        return paymentTime;
    }
}
