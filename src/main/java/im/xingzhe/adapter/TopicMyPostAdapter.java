/*
 * Fills list rows for a feed of topic posts, each showing the author's avatar, name, medals,
 * badges, text, counters and up to three photo thumbnails. getView reuses a row's ViewHolder
 * through the view tag and asks the listener for more data when the last rows come into view. It
 * then binds one Topic to the holder. The thumbnail edge length is fixed once in the constructor
 * and shared by every row. Taps on the avatar open the author's profile, and taps on a thumbnail
 * open a photo viewer over all of the topic's photos.
 */
package im.xingzhe.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.model.json.Topic;
import im.xingzhe.view.UserAvatarView;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.ImageLoader3;
import im.xingzhe.util.MedalUtils;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.util.UserImageHelper;
import im.xingzhe.util.ui.ActivityLaunchUtil;

import java.util.List;

public class TopicMyPostAdapter extends BaseListAdapter<Topic> {
    /**
     * Kept from the constructor and passed only to the medal binding; the other calls in getView
     * use the inherited context.
     */
    private Context context4;
    /**
     * Edge length in pixels of each square thumbnail, set once in the constructor.
     */
    private int photoSize;
    /**
     * Number of thumbnails bound for the row being filled; it is rewritten on every call that has
     * photos, so its value carries no meaning between calls.
     */
    private int shownPhotoCount = 0;

    public TopicMyPostAdapter(Context context, List<Topic> topicList,int photoSize) {
        super(context, topicList);
        this.context4 = context;
        // The width passed in, less 80dp, is split across three thumbnails with integer division;
        // for a width of 1080px on a screen where 80dp is 240px, each thumbnail is (1080 - 240) /
        // 3 = 280px.
        this.photoSize = (photoSize - DensityUtil2.dp2px(80.0F)) / 3 ;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BikeLogger.logBike("position = " +  position + " size = " + items.size() + " , " + loaded + ", " + editable);
        // Paging trigger: fires once the row at position size - 2 or later is requested, so with
        // 20 items positions 18 and 19 qualify. loaded is set before refresh so the rows that
        // follow do not call the listener again.
        if (editable && !loaded && position >= (items.size() - 2) && listener != null) {
            loaded = true;
            listener.refresh();
        }
        TopicMyPostAdapter.ViewHolder holder = null;
        // Only a new row is inflated and given a holder; a recycled row already carries its holder
        // in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_item, parent, false);
            holder = new TopicMyPostAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TopicMyPostAdapter.ViewHolder) convertView.getTag();
        }
        // With no items the row is returned with no data bound to it.
        if(items.size()  <= 0){
            return convertView;
        }
        final Topic topic = items.get(position);

        final String userName = topic.getServerUser().getName();
        if (!TextUtils.isEmpty(userName)) {
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText(userName);
            // The adapter's context must be an Activity here, or the cast throws. The name is
            // drawn red only when the logged-in user wrote the topic, and dark grey otherwise.
            App application = (App) ((Activity)context).getApplication();
            boolean isMine = application.isLoggedIn() && application.getCurrentUserId() == topic.getServerUser().getUserId();
            holder.nameView.setTextColor(isMine ? Color.parseColor("#c53334") : Color.parseColor("#333333"));
        } else {
            holder.nameView.setVisibility(View.GONE);
        }
        //设置标题
         boolean hasTitle = !TextUtils.isEmpty(topic.getTitle());
        holder.titleView.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        if(hasTitle){
            holder.titleView.setText(topic.getTitle());
        }


        holder.updateTimeView.setText(TimeFormatter.format(topic.getCreateTime(), 13));

        holder.contentView.setText(topic.getContentWithTop());
        holder.commentCountView.setText("" + topic.getCommentCount());
        holder.viewCountView.setText("" + topic.getViewCount());
        holder.photoView.setTag(topic.getServerUser());
        // A new listener is set on each bind, replacing the one left by whichever topic this
        // recycled row showed before.
        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserImageHelper.getInstance().openUserProfileWithUser(context, topic.getServerUser().getUserId(), topic.getServerUser());
            }
        });

        // The top badge follows isTop and the essence badge follows state 1. A pinned topic whose
        // state is neither 0 nor 1 falls to the last branch and shows neither badge.
        if (topic.isTop()&&topic.getTopicState()==1){
            holder.topicTop.setVisibility(View.VISIBLE);
            holder.topicEssence.setVisibility(View.VISIBLE);
        }else if(topic.isTop()&&topic.getTopicState()==0){
            holder.topicTop.setVisibility(View.VISIBLE);
            holder.topicEssence.setVisibility(View.GONE);
        }else if (!topic.isTop()&&topic.getTopicState()==1){
            holder.topicTop.setVisibility(View.GONE);
            holder.topicEssence.setVisibility(View.VISIBLE);
        }else {
            holder.topicTop.setVisibility(View.GONE);
            holder.topicEssence.setVisibility(View.GONE);
        }

        holder.photoView.setAvatarMode(3);
        holder.photoView.setAvatarForUrl(topic.getServerUser().getPhotoUrl());
        holder.photoView.setUserLevelText(topic.getServerUser().getLevel());

        boolean hasFrame = false;
        // A non-empty pro name turns on the avatar frame and title; hasFrame then tells the medal
        // binding that a frame is shown.
        if (topic.getServerUser().getProName() != null && !topic.getServerUser().getProName().isEmpty()) {
            hasFrame = true;
            holder.photoView.setFrameVisible(true);
            holder.photoView.setProTitle(topic.getServerUser().getProName());
        } else {
            holder.photoView.setFrameVisible(false);
            holder.photoView.setProTitle(null);
        }
        // 绑定车牌和勋章
        MedalUtils.bindPlateAndMedalsStyled(topic.getServerUser().getMedalSmall(), holder.medalContainer,
                topic.getServerUser().getPlateNum(), hasFrame, context4, topic.getServerUser().getUserAvatarMedals());

        String imgs = topic.getPhotoUrl();
        // Only a value beginning with http is treated as a photo list; an empty or other value
        // hides all three thumbnails and the count label.
        if(TextUtils.isEmpty(imgs) || !imgs.startsWith("http")){
            holder.listphoto1.setVisibility(View.GONE);
            holder.listphoto2.setVisibility(View.GONE);
            holder.listphoto3.setVisibility(View.GONE);
            holder.photoCount.setVisibility(View.GONE);
        }else{
            //按";"分割
            final String[] photos = imgs.split(";");
            // This params object belongs to listphoto1 and is changed in place to the square size.
            // It is then also set on listphoto2 when there are two or more photos.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.listphoto1.getLayoutParams();
            // 设置图片大小
            params.width = photoSize;
            params.height = photoSize;
            if (photos.length >=3){
                holder.listphoto1.setLayoutParams(params);
                holder.listphoto2.setLayoutParams(params);
            }else if(photos.length == 2){
                holder.listphoto1.setLayoutParams(params);
                holder.listphoto2.setLayoutParams(params);
            }else if(photos.length == 1){
                holder.listphoto1.setLayoutParams(params);
            }
            //第一张图片
            holder.listphoto1.setVisibility(photos.length >= 1 ? View.VISIBLE: View.GONE);
            //第二张图片
            holder.listphoto2.setVisibility(photos.length >= 2 ? View.VISIBLE : View.GONE);
            holder.listphoto3.setVisibility(photos.length >= 3 ? View.VISIBLE : View.GONE);
            // Caps the bound thumbnails at three: five photos give 3, and two photos give 2.
            if (photos.length <= 3){
                shownPhotoCount = photos.length;
            } else{
                shownPhotoCount = 3;
            }
            for (int i = 0; i < shownPhotoCount; i++) {
                ImageView imgPhoto = null;
                if(i == 0){
                    imgPhoto = holder.listphoto1;
                } else if (i == 1) {
                    imgPhoto = holder.listphoto2;
                } else if(i == 2){
                    imgPhoto = holder.listphoto3;
                }
                ImageLoader3.getInstance().displayImage(photos[i], imgPhoto, ImageLoader3.PHOTO_OPTIONS, 12);
                // Copied into a final local so each click listener keeps its own index.
                final int photoIndex = i;
                imgPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The whole photos array is passed, so the viewer can reach photos beyond
                        // the three thumbnails.
                        ActivityLaunchUtil.startPhotoViewer((Activity) context, v, photoIndex, photos);
                    }
                });
            }
            // With more than three photos the label shows the total, for example 共5张 for five
            // photos.
            if(photos.length > 3){
                holder.photoCount.setVisibility(View.VISIBLE);
                holder.photoCount.setText("共" + photos.length + "张");
            } else {
                holder.photoCount.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Holds a row's views so getView can rebind a recycled row without searching its children
     * again.
     */
    public class ViewHolder {
        public View itemView;

        @InjectView(R.id.nameView)
        TextView nameView;

        @InjectView(R.id.updateTimeView)
        TextView updateTimeView;

        @InjectView(R.id.titleView)
        TextView titleView;

        @InjectView(R.id.contentView)
        TextView contentView;

        @InjectView(R.id.commentCountView)
        TextView commentCountView;

        @InjectView(R.id.viewCountView)
        TextView viewCountView;

        @InjectView(R.id.photoView)
        UserAvatarView photoView;

        @InjectView(R.id.topicTop)
        TextView topicTop;

        @InjectView(R.id.topicEssence)
        TextView topicEssence;

        @InjectView(R.id.listphoto1)
        ImageView listphoto1;
        @InjectView(R.id.listphoto2)
        ImageView listphoto2;
        @InjectView(R.id.listphoto3)
        ImageView listphoto3;
        @InjectView(R.id.photoCount)
        TextView photoCount;
        @InjectView(R.id.medal_container_layout)
        LinearLayout medalContainer;

        /**
         * ButterKnife.inject fills the annotated fields from views found under view, and fails if
         * any of their ids is missing.
         */
        public ViewHolder(View view) {
            this.itemView = view;
            ButterKnife.inject(this, itemView);
        }
    }

}
