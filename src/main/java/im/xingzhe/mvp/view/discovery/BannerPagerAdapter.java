/*
 * Supplies the pages of an endless banner carousel, reading banners from a BannerListView that is
 * held only weakly. getCount reports Integer.MAX_VALUE whenever there is at least one banner, and
 * instantiateItem folds each page position back onto a banner index. Each page is a
 * BannerViewHolder drawn from a small pool. instantiateItem fills the holder, attaches its view
 * and returns the holder itself as the page key. destroyItem detaches the holder and returns it to
 * the pool, and isViewFromObject matches a page to its holder.
 */
package im.xingzhe.mvp.view.discovery;

import android.support.v4.util.Pools;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import im.xingzhe.R;
import im.xingzhe.model.json.DiscoveryBanner;
import im.xingzhe.mvp.presetner.compare.BannerListView;
import im.xingzhe.util.image.ImageRequest;

import java.lang.ref.WeakReference;

public class BannerPagerAdapter extends PagerAdapter {

    private WeakReference<BannerListView> presenterRef;

    /**
     * Keeps at most five released holders for reuse; once the pool is full, further released
     * holders are simply dropped.
     */
    private final Pools.Pool<BannerViewHolder> holderPool = new Pools.SimplePool<>(5);

    public BannerPagerAdapter(BannerListView presenter) {
        this.presenterRef = new WeakReference<>(presenter);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object obj = null;
        BannerListView presenter = presenterRef != null ? presenterRef.get() : null;
        if (presenter == null) {
            return super.instantiateItem(container, position);
        }
        // Maps the huge pager position onto a real banner, for example 3 banners and position 7
        // give index 1. getCount returns 0 when there are no banners, so the pager has no pages to
        // request here.
        position = position % presenter.getBannerCount();

        final DiscoveryBanner banner = (DiscoveryBanner) presenter.getBanner(position);
        if (banner == null) {
            return super.instantiateItem(container, position);
        }
        // Reuses a pooled holder when one exists; otherwise it inflates a new one without
        // attaching it, because addView below does the attaching.
        BannerViewHolder holder = holderPool.acquire();
        if (holder == null) {
            View view = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.holder_banner_layout, container, false);
            holder = new BannerViewHolder(view);
        }

        // Loads the banner icon into the holder's image and shows the placeholder drawable until
        // the image arrives.
        new ImageRequest()
                .context(container.getContext())
                .placeholder(R.drawable.event_thumb_default)
                .suffix("!discoverBanner")
                .load(banner.getIcon())
                .load(holder.imageView);

        final BannerListView finalPresenter = presenter;
        // The listener is set again on every bind, so a recycled holder calls addBanner with its
        // current banner, not a stale one.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalPresenter.addBanner(banner);
            }
        });
        container.addView(holder.view);
        // The holder, not the view, is the page key; destroyItem and isViewFromObject both expect
        // this type.
        obj = holder;

        return obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only holders are removed and pooled; any other page object is ignored.
        if (object instanceof BannerViewHolder) {
            final BannerViewHolder holder = (BannerViewHolder) object;
            container.removeView(holder.view);
            holderPool.release(holder);
        }
    }

    @Override
    public int getCount() {
        BannerListView presenter = presenterRef != null ? presenterRef.get() : null;
        int count = presenter != null ? presenter.getBannerCount() : 0;
        return count > 0 ? Integer.MAX_VALUE : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return o instanceof BannerViewHolder && view == ((BannerViewHolder)o).view;
    }

    /**
     * Pairs a page's root view with its image view so a pooled page can be refilled without new
     * lookups.
     */
    private static class BannerViewHolder {

        View view;
        ImageView imageView;

        public BannerViewHolder(View itemView) {
            this.view = itemView;
            imageView = itemView.findViewById(R.id.holderImageView);
        }
    }
}
