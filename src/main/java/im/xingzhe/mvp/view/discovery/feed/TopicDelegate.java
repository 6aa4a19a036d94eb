/*
 * Binds a topic feed card and opens topic screens. Binding sets the author, the topic and a
 * profile-opening listener, then binds medals. It then lays out the topic's pictures: none, a
 * single picture in a separate icon view, or several in a row of alternating image and separator
 * children with a count subtitle. A click on the item opens the topic detail by id, and a click on
 * the tag opens the topic list.
 */
package im.xingzhe.mvp.view.discovery.feed;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import im.xingzhe.R;
import im.xingzhe.activity.TopicDetailActivity;
import im.xingzhe.activity.TopicListActivity;
import im.xingzhe.databinding.DiscoveryFeedTopicBinding;
import im.xingzhe.model.json.discovery.DiscoveryFeedItem;
import im.xingzhe.util.UserImageHelper;

class TopicDelegate extends BaseFeedAdapter {

    @Override
    protected RecyclerView.ViewHolder inflateHolder(LayoutInflater inflater, ViewGroup parent) {
        return createTopicHolder(inflater, parent);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object object) {
        bindTopic((TopicViewHolder) holder, (DiscoveryFeedItem) object);
    }

    @Override
    void onItemClicked(RecyclerView.ViewHolder holder, Object object) {
        openTopicDetail((TopicViewHolder) holder, (DiscoveryFeedItem) object);
    }

    @Override
    void onTagClicked(RecyclerView.ViewHolder holder, Object object) {
        openTopicList((TopicViewHolder) holder, (DiscoveryFeedItem) object);
    }

    protected void bindTopic(TopicViewHolder holder, DiscoveryFeedItem feedItem) {
        DiscoveryFeedItem.User user = feedItem.getUser();
        DiscoveryFeedItem.Topic topic = (DiscoveryFeedItem.Topic) feedItem.getItem();

        holder.binding.setUser(user);
        holder.binding.setTopic(topic);
        // The layout calls this listener with an account id to open that user's profile.
        holder.binding.setNavigator(new DiscoveryActionListener() {
            @Override
            public void onFeedAction(Context context, long accountId) {
                UserImageHelper.getInstance().openUserProfile(context, accountId);
            }
        });

        bindMedals(holder, user);

        String[] avatars = splitUrls(topic.getPicUrl());
        // With no pictures, the count is 0 and the subtitle is empty, and the avatar row's
        // visibility is left as it was.
        if (avatars == null || avatars.length == 0) {
            holder.binding.setCount(0);
            holder.binding.setSubtitle("");
        } else {

            // A single picture hides the avatar row, is shown in iconView instead, and sets the
            // title to "true".
            if (avatars.length == 1) {
                holder.binding.avatarContainer.setVisibility(View.GONE);
                holder.binding.setTitle("true");
                holder.binding.setSubtitle("");
            } else if (avatars.length > 3) {
                holder.binding.avatarContainer.setVisibility(View.VISIBLE);
                holder.binding.setTitle("");
                holder.binding.setSubtitle(avatars.length > 10 ? "10+" : (avatars.length + ""));
            } else {
                holder.binding.avatarContainer.setVisibility(View.VISIBLE);
                holder.binding.setTitle("");
                holder.binding.setSubtitle("");
            }
            holder.binding.setCount(avatars.length);

            // 图片与分隔视图交替排列，只处理偶数位置的图片
            int count = holder.binding.avatarContainer.getChildCount();
            // Images sit at even child indexes with separators between them, so (count + 1) / 2 is
            // the number of image slots. For example, 5 children give 3 slots at indexes 0, 2 and
            // 4.
            count = (count + 1) / 2;
            for (int index = 0; index < count; index++) {
                ImageView view = (ImageView) holder.binding.avatarContainer.getChildAt(index * 2);

                // With one picture, only slot 0's pass loads the image, and it loads into
                // iconView; the row's own slots are not touched.
                if (avatars.length == 1) {
                    if (index == 0) {
                        ImageView iconView = holder.binding.iconView;
                        iconView.setVisibility(View.VISIBLE);
                        loadFeedImage(getItemType(), avatars[index], iconView);
                    }
                } else {
                    // Pictures beyond the number of slots are not shown.
                    if (index < avatars.length) {
                        view.setVisibility(View.VISIBLE);
                        loadFeedImage(getItemType(), avatars[index], view);
                    } else {
                        // Unused slots drop their old image and become INVISIBLE, which keeps
                        // their space so the filled slots do not shift.
                        view.setImageDrawable(null);
                        view.setVisibility(View.INVISIBLE);
                    }
                }

            }

        }
    }

    protected TopicViewHolder createTopicHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_discovery_feed_topic, parent, false);
        return new TopicViewHolder(view);
    }

    /**
     * The list opens without extras; the clicked topic is not used.
     */
    void openTopicList(TopicViewHolder holder, DiscoveryFeedItem feedItem) {
        Context context = holder.itemView.getContext();
        Intent intent = new Intent(context, TopicListActivity.class);
        context.startActivity(intent);
    }

    void openTopicDetail(TopicViewHolder holder, DiscoveryFeedItem feedItem) {
        DiscoveryFeedItem.Topic topic = (DiscoveryFeedItem.Topic) feedItem.getItem();
        Context context = holder.itemView.getContext();
        Intent intent = new Intent(context, TopicDetailActivity.class);
        // Only the topic id is passed to the detail screen.
        intent.putExtra("topic_id", topic.getId());
        context.startActivity(intent);
    }

    @Override
    int getItemType() {
        return 0;
    }

    static class TopicViewHolder extends RecyclerView.ViewHolder {

        DiscoveryFeedTopicBinding binding;

        TopicViewHolder(View itemView) {
            super(itemView);
            binding = (DiscoveryFeedTopicBinding) DataBindingUtil.bind(itemView);
        }
    }

}
