/*
 * Carries the order number from the json key order_no, read by Gson.
 */
package im.xingzhe.model.json.payment;

import com.google.gson.annotations.SerializedName;

public class SkuOrder {

    @SerializedName("order_no")
    private String orderNo;

    public String getOrderNo() {
        return orderNo;
    }
}
