/*
 * Shows the outcome of a goods payment passed in as the "payment_result" extra. onCreate closes
 * the screen at once when the extra is missing, or when showResult returns false because the
 * payment type is not recognized. Otherwise showResult inflates one of two view stubs, success or
 * failure, binds order and SKU data into it, and makes that page's button close the screen.
 */
package im.xingzhe.activity.payment;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.databinding.LayoutPaymentFailureBinding;
import im.xingzhe.databinding.PaymentSuccessBinding;
import im.xingzhe.model.payment.Goods;
import im.xingzhe.model.payment.PaymentResult;
import im.xingzhe.model.payment.PaymentType;
import im.xingzhe.util.TimeFormatter;

public class GoodsPaymentResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        PaymentResult result = intent.getParcelableExtra("payment_result");
        if (result == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_goods_payment_result);

        if (!showResult(result)) {
            finish();
        }

    }

    /**
     * Returns false only when PaymentType.of finds no type. The SKU is read from index 0 of the
     * result's list, so that list must hold at least one entry.
     */
    private boolean showResult(PaymentResult result) {
        int paymentType = result.getPaymentType();
        PaymentType type = PaymentType.of(paymentType);
        if (type == null) {
            return false;
        }

        Goods.IGoodsSku sku = result.getGoodsSku().get(0);

        if (result.isSuccessful()) {
            ViewStub successPage = (ViewStub) findViewById(R.id.view_stub_payment_success);
            View view = successPage.inflate();
            PaymentSuccessBinding binding = DataBindingUtil.bind(view);
            // The amount field carries the order number, and the distance field carries the
            // payment time formatted with TimeFormatter.DATE_TIME_FORMAT.
            binding.setAmountText(result.getOrderNo());
            binding.setDistanceText(TimeFormatter.DATE_TIME_FORMAT.format(result.getPaymentTime()));
            binding.setTitleText(sku.getTitle());

            // Only the "forever" rule fills the time text; other rules leave it as laid out.
            switch (sku.getExpireRule()) {
                case "forever":
                    binding.setTimeText(getString(R.string.payment_expire_rule_forever));
                    break;
            }

            String price = null;
            // Only CREDITS sets the status, note and price. For any other type, price stays null
            // and null is bound as the price text.
            switch (type) {
                case CREDITS:
                    binding.setStatusText(getString(R.string.payment_pay_with_credit_success));
                    binding.setNoteText(result.getMessage());
                    price = getString(R.string.payment_how_many_credits, sku.getCredits());
                    break;
            }
            binding.setPriceText(price);

            binding.finishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            ViewStub failurePage = (ViewStub) findViewById(R.id.view_stub_payment_failure);
            View view = failurePage.inflate();
            LayoutPaymentFailureBinding binding = DataBindingUtil.bind(view);

            // As on the success page, only CREDITS fills the failure title and message.
            switch (type) {
                case CREDITS:
                    binding.setTitle(getString(R.string.payment_pay_with_credit_failure));
                    binding.setMessage(result.getMessage());
                    break;
            }

            binding.okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        return true;
    }
}
