/*
 * Renders discovery feed items of type 8 as activity cards and routes their taps. BaseFeedAdapter
 * calls inflateHolder once per holder and bindItem on each bind. Its click listeners then call
 * onItemClicked or onTagClicked. Each cast here assumes the item is a DiscoveryFeedItem whose
 * getItem() is a DiscoveryFeedItem.Activity, which holds for items that accepts() matched by type.
 * Binding fills the data-binding variables, medals, the banner image, up to three joined-user
 * avatars, the leader's circular avatar and a title that starts with a level badge.
 */
package im.xingzhe.mvp.view.discovery.feed;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import im.xingzhe.R;
import im.xingzhe.activity.EventDetailActivity;
import im.xingzhe.activity.NewEventActivity;
import im.xingzhe.databinding.DiscoveryFeedActivityBinding;
import im.xingzhe.model.database.Event;
import im.xingzhe.model.json.discovery.DiscoveryFeedItem;
import im.xingzhe.util.BitmapUtils;
import im.xingzhe.util.UserImageHelper;

/**
 * Extends the raw BaseFeedAdapter, so its V and T parameters erase to ViewHolder and Object and
 * every override below casts for itself.
 */
class ActivityFeedAdapter extends BaseFeedAdapter {

    @Override
    protected RecyclerView.ViewHolder inflateHolder(LayoutInflater inflater, ViewGroup parent) {
        return createActivityHolder(inflater, parent);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object item) {
        bindActivity(((ActivityFeedAdapter.ActivityViewHolder) holder), (DiscoveryFeedItem) item);
    }

    @Override
    void onItemClicked(RecyclerView.ViewHolder holder, Object item) {
        openEventDetail(((ActivityFeedAdapter.ActivityViewHolder) holder), (DiscoveryFeedItem) item);
    }

    @Override
    void onTagClicked(RecyclerView.ViewHolder holder, Object item) {
        openNewEvent((ActivityFeedAdapter.ActivityViewHolder) holder, (DiscoveryFeedItem) item);
    }

    @Override
    int getItemType() {
        // Compared with DiscoveryFeedItem.getType() in accepts(). It also selects the type 8
        // branch of loadFeedImage, which uses the activity banner suffix and the generic
        // placeholder.
        return 8;
    }

    protected void bindActivity(ActivityViewHolder holder, DiscoveryFeedItem item) {

        // Both the content and the user are dereferenced below without null checks, so an item of
        // this type must carry both.
        DiscoveryFeedItem.Activity activity = (DiscoveryFeedItem.Activity) item.getItem();
        DiscoveryFeedItem.User user = item.getUser();

        // bind data
        holder.binding.setUser(user);
        holder.binding.setActivity(activity);
        // bind medal
        bindMedals(holder, user);
        // bind background
        loadFeedImage(getItemType(), activity.getPicUrl(), holder.binding.image);
        // A new handler is set on every bind, so a recycled holder never keeps the previous item's
        // listener. It opens the profile for whatever user id it is called with.
        holder.binding.setHandler(new DiscoveryActionListener() {
            @Override
            public void onFeedAction(Context context, long userId) {
                UserImageHelper.getInstance().openUserProfile(context, userId);
            }
        });
        // join users
        bindAvatars(activity.getUsers(), holder.avatarsLayout);
        // leader
        Glide.with(holder.itemView.getContext())
                .load(user.getAvatar())
                .apply(new RequestOptions().placeholder(R.drawable.v1_profile_photo_2x)
                        .transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())).into(holder.binding.leaderIcon);
        // title
        holder.binding.titleText.setText(buildTitle(holder.itemView.getContext(),
                activity.getTitle(),
                activity.getLevel()));
    }

    /**
     * Prepends the level name to the title and draws the first two characters of the result, where
     * the level name begins, as a bitmap of that name in white on the level's colour. For example,
     * a two-character level name plus the title "Ride" gives six characters, and the first two
     * show as the badge.
     */
    private SpannableString buildTitle(Context context, String title, int level) {
        String levelName = Event.getLevelName(context, level);
        int color = Event.getLevelColor(level);

        String text = levelName + title;
        SpannableString spannableString = new SpannableString(text);

        ImageSpan span = new ImageSpan(context,
                BitmapUtils.createTextBitmap(levelName, 12, Color.WHITE, color, 3));

        // SPAN_INCLUSIVE_EXCLUSIVE makes text later inserted at index 0 join the span, while text
        // inserted at index 2 stays outside it.
        spannableString.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    protected ActivityViewHolder createActivityHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false, so the RecyclerView adds the view itself while the parent still
        // supplies its layout params.
        View root = inflater.inflate(R.layout.item_discovery_feed_activity, parent, false);
        return new ActivityViewHolder(root);
    }


    /**
     * Starts NewEventActivity with intent_type 2 regardless of the tapped item. The base tag
     * listener has already called FeedActions.openFeedTag before this runs.
     */
    void openNewEvent(ActivityViewHolder viewHolder, DiscoveryFeedItem item) {
        Context context = viewHolder.itemView.getContext();
        Intent intent = new Intent(context, NewEventActivity.class);
        intent.putExtra("intent_type", 2);
        context.startActivity(intent);
    }

    void openEventDetail(ActivityViewHolder viewHolder, DiscoveryFeedItem item) {
        // The event id comes from the wrapped Activity content, not from the feed item itself.
        long activityId = ((DiscoveryFeedItem.Activity) item.getItem()).getId();
        Context context = viewHolder.itemView.getContext();
        Intent detailIntent = new Intent(context, EventDetailActivity.class);
        detailIntent.putExtra("event_id", activityId);
        context.startActivity(detailIntent);
    }

    /**
     * Looks up the avatars row and the data binding once per inflated view, so rebinding does not
     * search the hierarchy again.
     */
    static class ActivityViewHolder extends RecyclerView.ViewHolder {

        LinearLayout avatarsLayout;
        DiscoveryFeedActivityBinding binding;

        public ActivityViewHolder(View itemView) {
            super(itemView);
            // bindAvatars fills this row by adding, reusing and removing ImageView children.
            avatarsLayout = (LinearLayout) itemView.findViewById(R.id.avatars);
            binding = (DiscoveryFeedActivityBinding) DataBindingUtil.bind(itemView);
        }
    }

}
