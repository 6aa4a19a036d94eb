/*
 * Lets the current user redeem a goods item with credits. onCreate reads the goods from the launch
 * intent and creates a GoodsPaymentPresenter. It also wires the exchange control to that presenter
 * through the binding's click handler, and fills the page from the first SKU. When the presenter
 * reports back, showPaymentResult shows a toast, broadcasts and persists the result, then replaces
 * this screen with GoodsPaymentResultActivity. showPaymentError only shows a toast.
 */
package im.xingzhe.activity.payment;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.databinding.PaymentActivityBinding;
import im.xingzhe.model.payment.Goods;
import im.xingzhe.model.payment.PaymentResult;
import im.xingzhe.model.payment.PaymentResults;
import im.xingzhe.mvp.presetner.GoodsPaymentPresenter;
import im.xingzhe.mvp.presetner.compare.CartPresenter;
import im.xingzhe.mvp.view.compare.PaymentView;
import im.xingzhe.mvp.view.activity.BaseViewActivity;
import im.xingzhe.util.image.ImageRequest;

import java.util.List;

public class GoodsPaymentActivity extends BaseViewActivity implements PaymentView {

    PaymentActivityBinding binding;

    private Goods goods;
    private CartPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 参数检查
        Intent intent = getIntent();
        // -1 marks an absent id. The screen stays open if either the parcelable goods or an id is
        // present, but only the parcelable goods fills the page.
        long goodsId = intent.getLongExtra("goods_id", -1L);
        goods = intent.getParcelableExtra("goods");
        if (goods == null && goodsId == -1L) {
            finish();
            return;
        }

        // 初始化业务代码
        presenter = new GoodsPaymentPresenter(this);

        // 初始化视图
        binding = DataBindingUtil.setContentView(this, R.layout.activity_payment);

        initToolbar(true);
        if (goods != null) {
            setTitle(goods.getTitle());
        }

        // Clicks on the exchange control in the layout reach exchangeGoods through this listener.
        binding.setClickHandler(new ExchangeListener() {
            @Override
            public void onExchange() {
                exchangeGoods();
            }
        });

        if (goods != null) {
            showGoods(goods);
        }

    }

    /**
     * Binds name, description and image, then works only from the first SKU. When the SKU list is
     * null or empty it returns early, leaving the price, balance and button text unset.
     */
    private void showGoods(Goods goods) {

        binding.setGoodsName(goods.getContent());
        binding.setGoodsDescription(goods.getTitle());

        ImageRequest request = new ImageRequest();
        request.context(getNavActivity())
                .load(goods.getPicUrl())
                .placeholder(R.drawable.ic_watch_face_page_default)
                .load(binding.goodsImageView);

        List<Goods.IGoodsSku> sku = goods.getSku();
        Goods.IGoodsSku iGoodsSku = (sku == null || sku.isEmpty()) ? null : sku.get(0);
        if (iGoodsSku == null) {
            return;
        }

        // 检查积分是否可以够支付
        boolean pass = App.getInstance().getCurrentUser().getScore() >= iGoodsSku.getCredits();
        binding.goodsTitleView.setEnabled(pass);
        binding.goodsTitleView.setText(pass ? R.string.payment_confirm_and_exchange : R.string.payment_credits_not_enough);

        String price = getString(R.string.payment_how_many_credits, iGoodsSku.getCredits());
        // 需要把积分的数额字体变大
        AbsoluteSizeSpan meshBigPrice = new AbsoluteSizeSpan(20, true);
        // Enlarges the first N characters of the price text to 20dp, where N is the digit count of
        // the credits. For 150 credits, N = 3, so characters 0 to 2 are enlarged. This relies on
        // the formatted string starting with the number.
        int credits_length = String.valueOf(iGoodsSku.getCredits()).length();
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(price);
        stringBuilder.setSpan(meshBigPrice, 0, credits_length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.setPriceText(stringBuilder);

        binding.setCredits(App.getInstance().getCurrentUser().getScore());

        // Only the "forever" rule sets a label; any other value leaves the credits label
        // unchanged.
        switch (iGoodsSku.getExpireRule()) {
            case "forever":
                binding.setCreditsLabel(getString(R.string.payment_expire_rule_forever));
                break;
        }
    }

    @Override
    public void showPaymentResult(PaymentResult result) {
        if (result.isSuccessful()) {
            showToastRes(R.string.payment_success);
        } else {
            showToastRes(R.string.payment_fail);
        }
        // The result is broadcast and stored before this screen closes, then handed to the result
        // page as a parcelable extra.
        sendEvent(R.id.msg_payment_result, result);
        PaymentResults.persist(result);
        finish();

        Intent intent = new Intent(this, GoodsPaymentResultActivity.class);
        intent.putExtra("payment_result", (Parcelable) result);
        startActivity(intent);
    }

    @Override
    public void showPaymentError(Throwable e) {
        showToastRes(R.string.payment_fail);
    }

    /**
     * Requests the exchange for the first SKU, the same one whose price showGoods displays.
     */
    private void exchangeGoods() {
        presenter.updateCart(goods.getSku().get(0));
    }

    /**
     * Launches with a parcelable goods, the extra that showGoods needs to fill the page.
     */
    public static void start(Context context, Goods goods) {
        Intent intent = new Intent(context, GoodsPaymentActivity.class);
        intent.putExtra("goods", goods);
        context.startActivity(intent);
    }

    /**
     * Callback type the layout binding invokes when the exchange control is pressed.
     */
    public interface ExchangeListener {
        void onExchange();
    }
}
