/*
 * Fills a grid of discovery entries, turning each DiscoveryGridItem into a recycled cell with a
 * name, an icon, an optional second line and up to two badges. getView runs on every bind. The
 * second line comes from the item's detail or, for display type 1500, from the discount flag and
 * time in BikePlaceDiscountPrefs, which it may clear. Badges follow the badge type, and the icon
 * is either a bundled drawable keyed by display type or the item's icon string passed to
 * ImageLoader3.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.model.json.DiscoveryGridItem;
import im.xingzhe.settings.BikePlaceDiscountPrefs;
import im.xingzhe.util.ImageLoader3;
import im.xingzhe.view.SimpleBadgeView;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryAdapter extends BaseAdapter {

    /**
     * Time of the latest getView call, compared against the stored discount time; every bind
     * overwrites it.
     */
    long renderTime;

    private List<DiscoveryGridItem> items = new ArrayList<>();
    private Context context;

    /**
     * 86,400,000 ms fits an int, and the comparison with the long renderTime difference is done in
     * long.
     */
    private static final int ONE_DAY_MILLIS = 1000 * 60 * 60 * 24;

    /**
     * Keeps the caller's list itself, replacing the empty default, so getCount and getView read
     * whatever that list holds at the time.
     */
    public DiscoveryAdapter(Context context, List<DiscoveryGridItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        renderTime = System.currentTimeMillis();
        ViewHolder viewHolder;

        // A null convertView means there is no recycled cell, so a new one is inflated with its
        // holder as the tag; otherwise the tag set here is cast back, so every recycled view must
        // have come from this branch.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.discovery_gridview_adapter, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        DiscoveryGridItem item = items.get(position);

        viewHolder.secondText.setVisibility(View.GONE);
        // Detail text wins over the discount hint, so an item with a detail never reaches the
        // prefs check.
        if (!TextUtils.isEmpty(item.getDetail())) {
            viewHolder.secondText.setVisibility(View.VISIBLE);
            viewHolder.secondText.setText(item.getDetail());
        } else if (item.getDisplayType() == 1500 && BikePlaceDiscountPrefs.getInstance().isNewBikePlaceDiscount()) {
            // Example: with the discount stored at time T, a render at T plus 20 hours shows the
            // hint, while at T plus 25 hours the difference exceeds 86,400,000 and the else branch
            // runs.
            if (renderTime - BikePlaceDiscountPrefs.getInstance().getBikePlaceDiscountTime() <= ONE_DAY_MILLIS) {//有新优惠提示
                viewHolder.secondText.setVisibility(View.VISIBLE);
                viewHolder.secondText.setText(context.getString(R.string.bike_place_new_discount));
            } else {//优惠提示超过一天，置为false
                viewHolder.secondText.setVisibility(View.GONE);
                // Clearing the flag means later binds of this item skip the whole branch, so the
                // hint stays off until the flag is set true again.
                BikePlaceDiscountPrefs.getInstance().setNewBikePlaceDiscount(false);
            }
        } else {
            viewHolder.secondText.setVisibility(View.GONE);
        }

        //徽章
        switch (item.getBadgeType()) {
            // Badge types other than 0 to 3 match no case and leave both badges as the recycled
            // cell last had them.
            case 0:
                //无徽章
                viewHolder.badgeLeft.setVisibility(View.GONE);
                viewHolder.badgeRight.setVisibility(View.GONE);
                break;
            case 1:
                //数目徽章
                viewHolder.badgeLeft.setVisibility(View.GONE);
                // Only display types 1000, 1300 and 1700 show a message count; other types with
                // isShow get a visible but reset right badge.
                boolean hasRightBadge = (item.getDisplayType()==1000
                        || item.getDisplayType()==1300
                        || item.getDisplayType()==1700);
                if (item.getIsShow()) {
                    viewHolder.badgeRight.setVisibility(View.VISIBLE);

                    if(hasRightBadge) {
                        // Counts above 99 collapse to a fixed label: 150 shows as 99+, while 42
                        // shows as 42.
                        viewHolder.badgeRight.setRectBadge(6, (item.getMessageCount() > 99 ? "99+" : "" + item.getMessageCount()));
                    } else {
                        viewHolder.badgeRight.reset();
                    }
                } else {
                    // Hiding the count also zeroes it on the model item, so binding changes the
                    // adapter's own data.
                    if(hasRightBadge)
                        item.setMessageCount(0);
                    viewHolder.badgeRight.setVisibility(View.GONE);
                }
                break;
            case 2:
                //文字徽章
                viewHolder.badgeRight.setVisibility(View.GONE);
                viewHolder.badgeLeft.setVisibility(View.VISIBLE);

                // A null or empty badge name falls back to the literal NEW.
                if (!TextUtils.isEmpty(item.getBadgeName()))
                    viewHolder.badgeLeft.setRectBadge(6, item.getBadgeName());
                else
                    viewHolder.badgeLeft.setRectBadge(6, "NEW");
                break;
            case 3:
                //两种徽章都显示
                viewHolder.badgeLeft.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(item.getBadgeName()))
                    viewHolder.badgeLeft.setRectBadge(6, item.getBadgeName());
                else
                    viewHolder.badgeLeft.setRectBadge(6, "NEW");

                // Same right-badge rules as badge type 1, with the left text badge shown as well.
                hasRightBadge = (item.getDisplayType()==1000
                        || item.getDisplayType()==1300
                        || item.getDisplayType()==1700);
                if (item.getIsShow()) {
                    viewHolder.badgeRight.setVisibility(View.VISIBLE);

                    if(hasRightBadge) {
                        viewHolder.badgeRight.setRectBadge(6, (item.getMessageCount() > 99 ? "99+" : "" + item.getMessageCount()));
                    } else {
                        viewHolder.badgeRight.reset();
                    }
                } else {
                    if(hasRightBadge)
                    item.setMessageCount(0);
                    viewHolder.badgeRight.setVisibility(View.GONE);
                }
                break;
        }


        //itemIcon
        if (TextUtils.isEmpty(item.getDisplayIcon())) {
            // With no icon string, the drawable is picked by display type; a type outside these
            // eight cases leaves whatever image the recycled cell last held.
            switch (item.getDisplayType()) {
                case 1700:
                    viewHolder.itemIcon.setImageResource(R.drawable.ic_xingzhe_find_events);
                    break;
                case 1400:
                    viewHolder.itemIcon.setImageResource(R.drawable.ic_xingzhe_find_rankinglist);
                    break;
                case 1200:
                    viewHolder.itemIcon.setImageResource(R.drawable.ic_xingzhe_find_topic);
                    break;
                case 1100:
                    viewHolder.itemIcon.setImageResource(R.drawable.ic_xingzhe_find_activity);
                    break;
                case 1000:
                    viewHolder.itemIcon.setImageResource(R.drawable.ic_xingzhe_find_challenge);
                    break;
                case 1300:
                    viewHolder.itemIcon.setImageResource(R.drawable.ic_xingzhe_find_exchange);
                    break;
                case 1600:
                    viewHolder.itemIcon.setImageResource(R.drawable.ic_xingzhe_find_news);
                    break;
                case 1500:
                    viewHolder.itemIcon.setImageResource(R.drawable.ic_xingzhe_find_shop);
                    break;
            }
        } else {
            // A non-empty display icon string goes to ImageLoader3 together with its placeholder.
            ImageLoader3.getInstance().display(
                    item.getDisplayIcon(),
                    viewHolder.itemIcon,
                    ImageLoader3.PLACEHOLDER, 10);
        }

        viewHolder.itemText.setText(item.getDisplayName());

        return convertView;
    }


    /**
     * ButterKnife.inject fills all five fields before the constructor goes on, so both badges
     * exist when their color is set.
     */
    class ViewHolder {
        @InjectView(R.id.itemIcon)
        ImageView itemIcon;

        @InjectView(R.id.itemText)
        TextView itemText;

        @InjectView(R.id.secondText)
        TextView secondText;

        @InjectView(R.id.badge_left)
        SimpleBadgeView badgeLeft;

        @InjectView(R.id.badge_right)
        SimpleBadgeView badgeRight;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
            // Color is set once per inflated cell rather than per bind, so every badge shares
            // md_red_400.
            badgeLeft.setBadgeColor(ContextCompat.getColor(view.getContext(),R.color.md_red_400));
            badgeRight.setBadgeColor(ContextCompat.getColor(view.getContext(), R.color.md_red_400));

        }
    }
}
