/*
 * Base class for the discovery feed's per-type adapters. Each subclass declares the feed type it
 * handles, inflates its holder and binds its content, and this class adds the shared behaviour
 * around them. accepts() routes a DiscoveryFeedItem to the adapter whose getItemType() equals its
 * type. bindViewHolder() calls bindItem(), installs item and tag listeners that report before
 * calling the subclass hooks, and queues a view event on an io thread. Static helpers load a feed
 * image from the first of ';'-separated urls, show medals, and show up to three overlapping
 * avatars.
 */
package im.xingzhe.mvp.view.discovery.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import im.xingzhe.R;
import im.xingzhe.analytics.behavior.ModuleTracker;
import im.xingzhe.common.image.GlideUtils;
import im.xingzhe.model.json.discovery.DiscoveryFeedItem;
import im.xingzhe.model.json.discovery.FeedItemContent;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.FeedActions;
import im.xingzhe.util.MedalUtils;
import im.xingzhe.util.UserImageHelper;
import im.xingzhe.util.image.transform.RoundedCornersWithBorder;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * V and T are only cast to and never checked; subclasses that extend the raw type receive
 * ViewHolder and Object and cast for themselves.
 */
public abstract class BaseFeedAdapter<V extends RecyclerView.ViewHolder, T> implements FeedViewType {

    @Override
    public boolean accepts(Object item) {
        // Returns false for anything that is not a DiscoveryFeedItem, so non-feed rows never reach
        // a subclass.
        return item instanceof DiscoveryFeedItem && ((DiscoveryFeedItem)item).getType() == getItemType();
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // Inflating from the parent's context keeps the parent's theme on the inflated views.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflateHolder(inflater, parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void bindViewHolder(final RecyclerView.ViewHolder holder, final Object item) {
        // Subclass content is bound first. The listeners below are replaced on every bind, so a
        // recycled holder's callbacks always see the item it currently shows.
        bindItem((V) holder, (T) item);
        // default item click implements
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reporting runs before the subclass hook, so it happens before any screen the
                // hook starts. getAdapterPosition() is read at click time, so it reflects moves
                // made after binding.
                notifyItemClicked(v.getContext(), holder.getAdapterPosition(), item);
                onItemClicked(((V) holder), ((T) item));
            }
        });
        // default tag click implements
        View tag = holder.itemView.findViewById(R.id.discovery_item_tag);
        if (tag != null) {
            tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item instanceof DiscoveryFeedItem) {
                        // For feed items the shared tag action runs first and then the subclass
                        // hook, so a subclass adds to the default rather than replacing it.
                        FeedActions.openFeedTag(v.getContext(), (DiscoveryFeedItem) item);
                    }
                    onTagClicked((V) holder, (T) item);
                }
            });
        }

        if (item instanceof DiscoveryFeedItem) {
            // Runs on every bind, so an item scrolled back into view is tracked again.
            trackItemAsync((DiscoveryFeedItem) item);
        }

    }

    void notifyItemClicked(Context context, int position, Object item) {
        if (item instanceof DiscoveryFeedItem) {
            DiscoveryFeedItem feedItem = (DiscoveryFeedItem) item;
            FeedActions.reportFeedClick(context, feedItem);
            // The reported position is the adapter position minus 2; for example, adapter position
            // 5 is reported as 3.
            FeedActions.reportFeedPosition(context, position - 2, feedItem);

            // This path sends a click event through reportStat. The bind-time path through
            // reportClickStat sends a view event instead.
            reportStat(feedItem);
        }
    }

    /**
     * feed item type handled by this adapter
     */
    abstract int getItemType();

    /**
     * inflate view holder for bind data later.
     */
    protected abstract V inflateHolder(LayoutInflater inflater, ViewGroup parent);

    /**
     * bind data for view holder, runs on main thread.
     */
    protected abstract void bindItem(V holder, T item);

    /**
     * callback on item clicked, happens on main thread.
     */
    void onItemClicked(V holder, T item) {
    }

    /**
     * callback on tag clicked, happens on main thread.
     */
    void onTagClicked(V holder, T item) {
    }

    // reports the bound item on an io thread
    private void trackItemAsync(final DiscoveryFeedItem item) {
        // The reporting runs inside map(), so subscribeOn(Schedulers.io()) moves it off the main
        // thread. The true result comes back on the main thread to onResult, which does nothing.
        // Any exception from reporting lands in the empty onError and is dropped.
        Observable.just(item).map(new Func1<DiscoveryFeedItem, Boolean>() {
            @Override
            public Boolean call(DiscoveryFeedItem item) {
                reportClickStat(item);
                return true;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Boolean o) {
                        onResult(o);
                    }

                    /**
                     * callback on the result of background task
                     * @param result background executing result
                     */
                    void onResult(Boolean result) {
                    }
                });
    }

    /**
     * Picks a ModuleTracker by feed type and sends a view event with the content id as a string
     * and the feed's trace id. Types 0, 2, 3, 6, 7, 8, 9 and 10 are reported. Any other type, such
     * as 4, sends nothing and never touches the content.
     */
    private void reportClickStat(DiscoveryFeedItem feed) {
        int type = feed.getType();
        FeedItemContent data = feed.getItem();

        ModuleTracker moduleTracker = null;

        switch (type) {
            case 0:
                moduleTracker = ModuleTracker.forTopic();
                break;
            case 2:
                moduleTracker = ModuleTracker.forLushu();
                break;
            case 3:
                moduleTracker = ModuleTracker.forNews();
                break;
            case 6:
                moduleTracker = ModuleTracker.forCompetition();
                break;
            case 7:
                moduleTracker = ModuleTracker.forTeam();
                break;
            case 8:
                moduleTracker = ModuleTracker.forActivity();
                break;
            case 9:
                moduleTracker = ModuleTracker.forAcoupon();
                break;
            case 10:
                moduleTracker = ModuleTracker.forLushuCollection();
                break;
        }

        if (moduleTracker != null) {
            moduleTracker.viewEvent()
                    .itemId(String.valueOf(data.getId()))
                    .traceId(feed.getTraceId())
                    .send();
        }
    }

    /**
     * Sends a click event for types 0, 3, 6, 7, 9 and 10 only. Types 2 and 8, which do get view
     * events on bind, send no click event here.
     */
    private void reportStat(DiscoveryFeedItem feed) {
        int type = feed.getType();
        FeedItemContent data = feed.getItem();

        ModuleTracker moduleTracker = null;

        switch (type) {
            case 0:
                moduleTracker = ModuleTracker.forTopic();
                break;
            case 3:
                moduleTracker = ModuleTracker.forNews();
                break;
            case 6:
                moduleTracker = ModuleTracker.forCompetition();
                break;
            case 7:
                moduleTracker = ModuleTracker.forTeam();
                break;
            case 9:
                moduleTracker = ModuleTracker.forAcoupon();
                break;
            case 10:
                moduleTracker = ModuleTracker.forLushuCollection();
                break;
        }

        if (moduleTracker != null) {
            moduleTracker.clickEvent()
                    .itemId(String.valueOf(data.getId()))
                    .traceId(feed.getTraceId())
                    .send();
        }
    }

    /**
     * Returns null for a null or empty string, otherwise the pieces between semicolons; for
     * example, "a.jpg;b.jpg" gives two entries. String.split drops trailing empty strings, so
     * "a.jpg;" gives one and ";" gives none.
     */
    static String[] splitUrls(String url) {
        return url == null || url.length() == 0 ? null
                : url.split(";");
    }

    /**
     * Builds one Glide request for a feed thumbnail. The type picks the corner radius, border,
     * placeholder and url suffix, and only the first url of a ';'-separated list is loaded. Types
     * not listed keep radius 0, no border, an empty suffix and the default placeholder.
     */
    static  void loadFeedImage(int type, String image, ImageView imageView) {

        Context context = imageView.getContext();

        int radius = 0;
        float border = 0.5F;
        int color = imageView.getContext().getResources().getColor(R.color.image_inner_border_color);
        int placeHolder = R.drawable.bg_discovery_feed_image_default;
        String suffix = null;
        boolean cornerWithBorder = false;

        // Every listed case sets a 4 dp radius with the bordered transformation; the cases differ
        // only in suffix and placeholder.
        switch (type) {
            case 0:
                radius = 4;
                suffix = "!bangThumb";
                cornerWithBorder = true;
                break;
            case 8:// activity
                radius = 4;
                suffix = "!activity.banner";
                placeHolder = R.drawable.ic_placeholder;
                cornerWithBorder = true;
                break;
            case 3:
                radius = 4;
                suffix = "!newsThumb";
                cornerWithBorder = true;
                break;
            case 4:// advertisement
                radius = 4;
                suffix = "!newsThumb";
                cornerWithBorder = true;
                break;
            case 11:
                radius = 4;
                suffix = "!newsThumb";
                cornerWithBorder = true;
                break;
            case 2:// lushu
                radius = 4;
                suffix = "!lushuThumb";
                cornerWithBorder = true;
                placeHolder = R.drawable.ic_discovery_feed_route_placeholder;
                break;
            case 5:
                radius = 4;
                suffix = "!lushuThumb";
                cornerWithBorder = true;
                break;
            case 10:
                radius = 4;
                suffix = "!lushuThumb";
                cornerWithBorder = true;
                break;
            case 6:// competition
                radius = 4;
                suffix = "?imageView2/1/w/690/h/274/format/jpg/interlace/1";
                cornerWithBorder = true;
                break;
            case 7:// club
                radius = 4;
                suffix = "!club.sm";
                placeHolder = R.drawable.ic_placeholder;
                cornerWithBorder = true;
                break;
            case 9:
                radius = 4;
                suffix = "!shopList";
                cornerWithBorder = true;
                break;
        }

        String[] images = splitUrls(image);
        // For example, type 3 with "a.jpg;b.jpg" loads "a.jpg!newsThumb". A null, empty or ";"
        // value leaves image null.
        image = images != null && images.length > 0 ? images[0] : null;

        // Only types outside the switch reach here with a null suffix; the empty string keeps the
        // url unchanged when appended.
        if (suffix == null) {
            suffix = "";
        }

        List transformations = new ArrayList<>();
        // Center crop runs before the rounding, so the corners are cut on the already cropped
        // bitmap.
        transformations.add(new com.bumptech.glide.load.resource.bitmap.CenterCrop());
        if (cornerWithBorder) {
            transformations.add(new RoundedCornersWithBorder(
                    context,
                    DensityUtil2.dpToPx(border),
                    color,
                    DensityUtil2.dpToPx(radius)));
        } else {
            // Reached only for unlisted types, where the radius is still 0.
            transformations.add(new RoundedCorners(DensityUtil2.dpToPx(radius)));
        }
        MultiTransformation<Bitmap> multiTransformation = new MultiTransformation<>(transformations);

        // A null model is passed rather than a bare suffix, so Glide shows the fallback drawable.
        // Placeholder, error and fallback all use the same resource chosen by type.
        GlideUtils.with(context)
                .load(image == null ? null : image + suffix)
                .transform(multiTransformation)
                .placeholder(placeHolder)
                .error(placeHolder)
                .fallback(placeHolder)
                .listener(new RequestListener<Drawable>() {
                    // Both callbacks return false, so Glide still applies the loaded image or the
                    // error drawable to the view itself.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Does nothing when the layout has no medal_container_layout. A null user still calls
     * MedalUtils, passing null medal and avatar-medal data instead of skipping the call.
     */
    static void bindMedals(RecyclerView.ViewHolder holder, DiscoveryFeedItem.User user) {
        ViewGroup medalLayout = (ViewGroup) holder.itemView.findViewById(R.id.medal_container_layout);
        if (medalLayout != null) {
            MedalUtils.bindPlateAndMedalsStyled(
                    user != null ? user.getMedal() : null,
                    medalLayout,
                    null,
                    false,
                    holder.itemView.getContext(),
                    user != null ? user.getUserAvatarMedals() : null);
        }
    }

    /**
     * Shows up to the first three avatar urls as overlapping round-bordered icons in layout. It
     * reuses children by index, creates missing ones and removes surplus ones. A null or empty
     * list returns before any child is touched, so the icons already in the layout stay as they
     * are.
     */
    static void bindAvatars(List<String> avatars, LinearLayout layout) {
        if (avatars == null || avatars.isEmpty()) return;

        // At most three avatars are shown; later entries in the list are ignored.
        final int COUNT = 3;
        int size = avatars.size();

        Context context = layout.getContext();
        // The -8 dp left margin on every avatar after the first makes each one overlap its left
        // neighbour.
        int margin = DensityUtil2.dpToPx(context, -8);
        int width = DensityUtil2.dpToPx(context, 24);
        int padding = DensityUtil2.dpToPx(1);

        for (int index = 0; index < COUNT; ++index) {
            // Children are read as ImageViews by index, so this layout must contain only the views
            // this method adds.
            ImageView child = (ImageView) layout.getChildAt(index);
            if (index < size) {
                if (child == null) {
                    // A new child is 24 dp square with a stroke background and a small padding, so
                    // the stroke shows around the avatar.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
                    child = new ImageView(context);
                    layoutParams.leftMargin = index > 0 ? margin: 0;

                    child.setBackgroundResource(R.drawable.bg_discovery_small_avatar_stroke);
                    child.setPadding(padding, padding, padding, padding);

                    layout.addView(child, layoutParams);
                } else {
                    // An existing child's margin is reset because a view may now sit at a
                    // different index than when it was created.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
                    layoutParams.leftMargin = index > 0 ? margin: 0;
                    child.setLayoutParams(layoutParams);
                }

                UserImageHelper.getInstance().displayAvatar(child, avatars.get(index));
            } else if (child != null){
                // Removing a child shifts the next one into this index, so index is stepped back
                // to check the same slot again. For example, one avatar with three children
                // removes children 1 and 2 and leaves one.
                layout.removeView(child);
                --index;
            }
        }
    }
}
