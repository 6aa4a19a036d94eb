/*
 * Binds a coupon feed card and opens the coupon web pages. On bind, the first picture URL is
 * prefixed with "https:" and loaded as the image. The original price is formatted and enlarged
 * with a size span, the discount title is built from the credits and the current price, and a
 * fixed redeem hint is set. Both click handlers send a logged-out user to login instead of opening
 * a page.
 */
package im.xingzhe.mvp.view.discovery.feed;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.chat.jump.IntentJumper;
import im.xingzhe.databinding.ItemDiscoveryFeedCouponBinding;
import im.xingzhe.model.json.discovery.DiscoveryFeedItem;

import java.text.MessageFormat;

class CouponDelegate extends BaseFeedAdapter {

    @Override
    protected RecyclerView.ViewHolder inflateHolder(LayoutInflater inflater, ViewGroup parent) {
        return createCouponHolder(inflater, parent);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object object) {
        bindCoupon((CouponViewHolder) holder, (DiscoveryFeedItem) object);
    }
    
    @Override
    void onItemClicked(RecyclerView.ViewHolder holder, Object object) {
        openCouponDetail((CouponViewHolder) holder, (DiscoveryFeedItem) object);
    }

    @Override
    void onTagClicked(RecyclerView.ViewHolder holder, Object object) {
        openCouponHome((CouponViewHolder) holder, (DiscoveryFeedItem) object);
    }

    /**
     * Every text on the card is built here with a string resource and the item's context, then
     * handed to the data binding. Nothing is set on the views directly except the image.
     */
    protected void bindCoupon(CouponViewHolder holder, DiscoveryFeedItem feedItem) {
        DiscoveryFeedItem.Coupon coupon = (DiscoveryFeedItem.Coupon) feedItem.getItem();

        holder.binding.setCoupon(coupon);
        String[] picUrls = splitUrls(coupon.getPicUrl());
        // Without split URLs, null is passed on to loadFeedImage. Otherwise only the first entry
        // is used, with "https:" put in front of it as it stands.
        String url = picUrls != null ? "https:" + picUrls[0] : null;
        loadFeedImage(getItemType(), url, holder.binding.image);

        Context context = holder.itemView.getContext();

        // 原价
        String originPriceText = context.getString(
                R.string.discovery_feed_coupon_price_origin,
                MessageFormat.format("{0,number,#.##}", coupon.getPriceOrigin())
        );
        // The price is formatted with the pattern #.## before it goes into the resource. That
        // pattern keeps at most two decimals and adds no grouping, so 19.9 gives "19.9", 20.0
        // gives "20", 9.999 rounds to "10" and 1234.5 gives "1234.5".
        int originPriceTextLen = originPriceText.length();
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(14, true);
        SpannableStringBuilder spannableOriginPrice = new SpannableStringBuilder(originPriceText);
        // Everything from the fourth character to the end is drawn at 14dp, and the first three
        // characters keep the text view's own size. INCLUSIVE_INCLUSIVE means text inserted later
        // at either edge is also sized.
        spannableOriginPrice.setSpan(sizeSpan, 3, originPriceTextLen, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.binding.setPrice(spannableOriginPrice);

        String credits = String.valueOf(coupon.getCredits());
        // 现价
        String priceNow = MessageFormat.format("{0,number,#.##}", coupon.getPriceNow());
        String discountText = context.getString(R.string.discovery_feed_coupon_price_discount, credits, priceNow);
        int discountTextLen = discountText.length();
        holder.binding.setTitleText(discountText);

        // 立即兑换
        String couponHint = context.getString(R.string.discovery_feed_coupon_redeem_now);
        holder.binding.setSubtitle(couponHint);
    }

    protected CouponViewHolder createCouponHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_discovery_feed_coupon, parent, false);
        return new CouponViewHolder(view);
    }

    /**
     * The feed item is not read here; only the login state decides between the login redirect and
     * the fixed coupon home page.
     */
    void openCouponHome(CouponViewHolder holder, DiscoveryFeedItem feedItem) {
        Context context = holder.itemView.getContext();
        App app = App.getInstance();
        if (!app.isLoggedIn()) {
            app.redirectToLogin();
            return;
        }

        // 跳转到优惠券主页
        IntentJumper.openWebPage(context, "http://www.feed-host.example/xsport/coupon/#/", "");
    }
    
    /**
     * The coupon id is appended to the detail page URL as the value of its acouponid query
     * parameter.
     */
    void openCouponDetail(CouponViewHolder holder, DiscoveryFeedItem feedItem) {
        DiscoveryFeedItem.Coupon coupon = (DiscoveryFeedItem.Coupon) feedItem.getItem();

        Context context = holder.itemView.getContext();
        App app = App.getInstance();
        if (!app.isLoggedIn()) {
            app.redirectToLogin();
            return;
        }

        // 跳转到优惠券详情
        IntentJumper.openWebPage(context, "http://www.feed-host.example/xsport/coupon/#/coupondetails?acouponid=" + coupon.getId(), "");
    }

    @Override
    int getItemType() {
        return 9;
    }

    /**
     * A character style that turns on strike-through on the paint each time the spanned text is
     * drawn.
     */
    static class StrikethroughSpan extends CharacterStyle {
        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setStrikeThruText(true);
        }
    }

    static class CouponViewHolder extends RecyclerView.ViewHolder {
        ItemDiscoveryFeedCouponBinding binding;

        public CouponViewHolder(View itemView) {
            super(itemView);
            // The binding is taken from the inflated coupon layout, so that layout must be a
            // data-binding layout for the cast to hold.
            binding = (ItemDiscoveryFeedCouponBinding) DataBindingUtil.bind(itemView);
        }
    }

}
