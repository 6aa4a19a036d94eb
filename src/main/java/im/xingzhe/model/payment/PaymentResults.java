/*
 * Builds PaymentResult values and applies them to locally stored goods. The ok and err factories
 * wrap their arguments in PaymentResultImpl, the Parcelable holder. After a successful payment,
 * persist turns each paid SKU's expiry rule into start and end times on the matching GoodsInfo
 * row. getGoods and first load those rows through SugarRecord. All of them expect a SKU's
 * getGoodsId to equal a GoodsInfo id.
 */
package im.xingzhe.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;

import im.xingzhe.model.database.GoodsInfo;
import im.xingzhe.model.database.GoodsSku;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class PaymentResults {


    /**
     * Builds a success result with a null message; paymentTime is the epoch-millisecond instant
     * from which persist counts validity.
     */
    public static PaymentResult ok(String orderNo,
                                   List<Goods.IGoodsSku> goodsSkuList,
                                   int paymentType,
                                   long paymentTime) {

        return new PaymentResultImpl(
                PaymentResult.RESULT_STATUS_SUCCESS,
                null,
                paymentType,
                paymentTime,
                orderNo,
                goodsSkuList
        );
    }

    /**
     * Failure results always carry paymentTime 0. This overload keeps both the message and the
     * order number.
     */
    public static PaymentResult err(String message,
                                   String orderNo,
                                   List<Goods.IGoodsSku> goodsSkuList,
                                   int paymentType) {

        return new PaymentResultImpl(
                PaymentResult.RESULT_STATUS_FAIL,
                message,
                paymentType,
                0L,
                orderNo,
                goodsSkuList
        );
    }

    public static PaymentResult err(String message,
                                   List<Goods.IGoodsSku> goodsSkuList,
                                   int paymentType) {

        return new PaymentResultImpl(
                PaymentResult.RESULT_STATUS_FAIL,
                message,
                paymentType,
                0L,
                null,
                goodsSkuList
        );
    }

    public static PaymentResult err(List<Goods.IGoodsSku> goodsSkuList,
                                   int paymentType) {

        return new PaymentResultImpl(
                PaymentResult.RESULT_STATUS_FAIL,
                null,
                paymentType,
                0L,
                null,
                goodsSkuList
        );
    }

    /**
     * Builds the same result as err(message, goodsSkuList, paymentType); only the argument order
     * differs.
     */
    public static PaymentResult err(List<Goods.IGoodsSku> goodsSkuList,
                                   String message,
                                   int paymentType) {

        return new PaymentResultImpl(
                PaymentResult.RESULT_STATUS_FAIL,
                message,
                paymentType,
                0L,
                null,
                goodsSkuList
        );
    }

    /**
     * 支付成功后根据有效期规则更新本地商品的开始与结束时间
     */
    public static void persist(PaymentResult result) {
        // There is nothing to update when no SKUs were paid for, including when the list is null.
        List<Goods.IGoodsSku> goodsSku = result.getGoodsSku();
        if (goodsSku == null || goodsSku.isEmpty()) {
            return;
        }

        Iterator<Goods.IGoodsSku> iterator = goodsSku.iterator();
        while (iterator.hasNext()) {
            Goods.IGoodsSku sku = iterator.next();
            // Looks up the goods row by the SKU's goods id; only the first match is used.
            List<GoodsInfo> infos = SugarRecord.find(GoodsInfo.class, "id=?", String.valueOf(sku.getGoodsId()));
            GoodsInfo info = infos != null && !infos.isEmpty() ? infos.get(0) : null;

            // Failed results and SKUs without a local goods row are skipped, so no row is written
            // for them.
            if (info == null || !result.isSuccessful()) {
                continue;
            }

            String expireRule = sku.getExpireRule();
            long paymentTime = result.getPaymentTime();
            // The calendar starts at the payment time and is moved forward by the rule below.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(paymentTime);

            switch (expireRule) {
                case "forever":
                    calendar.setTimeInMillis(Long.MAX_VALUE);
                    break;
                case "years_1":
                    calendar.add(Calendar.YEAR, 1);
                    break;
                case "months_6":
                    calendar.add(Calendar.MONTH, 6);
                    break;
                case "months_3":
                    calendar.add(Calendar.MONTH, 3);
                    break;
                case "months_1":
                    // Month steps clamp to the target month's length: paying on January 31 with
                    // months_1 gives an end on the last day of February.
                    calendar.add(Calendar.MONTH, 1);
                    break;
                case "days_1":
                    calendar.add(Calendar.DATE, 1);
                    break;
                // Unknown rules leave the calendar untouched, so the end time equals the start
                // time.
                default:
                    break;
            }

            // Start and end are overwritten on every successful payment, and save stores the
            // updated row.
            info.setStartTime(paymentTime);
            info.setEndTime(calendar.getTimeInMillis());
            info.save();
        }
    }

    /**
     * Returns every stored row matching each SKU's goods id, in SKU order. SKUs that share a goods
     * id add that row again. A null or empty SKU list gives an immutable empty list.
     */
    public static List<Goods> getGoods(PaymentResult result) {
        List<Goods.IGoodsSku> goodsSku = result.getGoodsSku();
        if (goodsSku == null || goodsSku.isEmpty()) {
            return Collections.emptyList();
        }

        List<Goods> goods = new ArrayList<>();
        Iterator<Goods.IGoodsSku> iterator = goodsSku.iterator();
        while (iterator.hasNext()) {
            List<GoodsInfo> infos = SugarRecord.find(GoodsInfo.class, "id=?", String.valueOf(iterator.next().getGoodsId()));
            if (infos != null) {
                goods.addAll(infos);
            }
        }
        return goods;
    }

    /**
     * Returns the row of the earliest SKU that has one, or null when none match.
     */
    public static Goods first(PaymentResult result) {
        List<Goods> goods = getGoods(result);
        return goods != null && !goods.isEmpty() ? goods.get(0) : null;
    }


    /**
     * Holds the values for every factory above; the fields are set once in the constructor and
     * have no setters.
     */
    public static class PaymentResultImpl implements Parcelable, PaymentResult {

        private int resultStatus;

        private String message;

        private int paymentType;

        private String orderNo;

        private List<Goods.IGoodsSku> goodsSkuList;

        private long paymentTime;

        /**
         * In the parameter order, paymentType and paymentTime come before orderNo and the SKU
         * list.
         */
        public PaymentResultImpl(int resultStatus, String message, int paymentType,
                                 long paymentTime, String orderNo, List<Goods.IGoodsSku> goodsSkuList) {

            this.resultStatus = resultStatus;

            this.message = message;

            this.paymentType = paymentType;

            this.orderNo = orderNo;

            this.goodsSkuList = goodsSkuList;

            this.paymentTime = paymentTime;
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them; changing one side alone
         * corrupts every field after the change.
         */
        protected PaymentResultImpl(Parcel in) {
            resultStatus = in.readInt();
            message = in.readString();
            paymentType = in.readInt();
            orderNo = in.readString();
            paymentTime = in.readLong();

            // The SKUs are rebuilt through GoodsSku.CREATOR, so they come back as GoodsSku
            // objects. writeTypedList stores no class name, so each written element must use
            // GoodsSku's parcel layout. A null list round-trips as null.
            List<GoodsSku> skus = in.createTypedArrayList(GoodsSku.CREATOR);
            goodsSkuList = skus != null ? new ArrayList<Goods.IGoodsSku>(skus) : null;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(resultStatus);
            dest.writeString(message);
            dest.writeInt(paymentType);
            dest.writeString(orderNo);
            dest.writeLong(paymentTime);
            dest.writeTypedList(goodsSkuList);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PaymentResultImpl> CREATOR = new Creator<PaymentResultImpl>() {
            @Override
            public PaymentResultImpl createFromParcel(Parcel in) {
                return new PaymentResultImpl(in);
            }

            @Override
            public PaymentResultImpl[] newArray(int size) {
                return new PaymentResultImpl[size];
            }
        };

        @Override
        public int getResultStatus() {
            return this.resultStatus;
        }

        @Override
        public String getMessage() {
            return this.message;
        }

        @Override
        public boolean isSuccessful() {
            // Success means status 0; any other value, not only -1, counts as failure.
            return this.resultStatus == PaymentResult.RESULT_STATUS_SUCCESS;
        }

        @Override
        public String getOrderNo() {
            return this.orderNo;
        }

        @Override
        public List<Goods.IGoodsSku> getGoodsSku() {
            return this.goodsSkuList;
        }

        @Override
        public long getPaymentTime() {
            return this.paymentTime;
        }

        @Override
        public int getPaymentType() {
            return this.paymentType;
        }
    }

}
