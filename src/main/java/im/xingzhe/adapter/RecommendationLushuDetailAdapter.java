/*
 * Shows one recommended route collection: a header with its title, summary, author, medals, edit
 * time, like state and cover image, then one row per route in its route list. setRecommendation
 * supplies the data that both onBindViewHolder and bindHeaderViewHolder read. The header holder
 * built through the HeaderFooterManager factory callbacks is kept so the like methods can update
 * it later. Row taps and like taps go to the LushuPresenter. Unregistering an observer drops both
 * the presenter and the header, after which row taps, like taps and like updates do nothing.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.analytics.behavior.ModuleTracker;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.json.RecommendationLushu;
import im.xingzhe.mvp.presetner.LushuPresenter;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.ImageLoader3;
import im.xingzhe.util.MedalUtils;
import im.xingzhe.util.ShareImageHelper;
import im.xingzhe.util.SportTypeResources;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.util.text.TextSpanUtils;
import im.xingzhe.view.ExpandableTextView;
import im.xingzhe.view.UserAvatarView;

public class RecommendationLushuDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements HeaderFooterManager.ExtraViewHolderFactory {

    /**
     * Receives route opens and like requests. It is set to null in unregisterAdapterDataObserver,
     * so every use checks it first.
     */
    private LushuPresenter presenter;

    /**
     * Source of both the header content and the rows. It is null until setRecommendation is
     * called; until then there are zero rows and the header binds nothing.
     */
    private RecommendationLushu recommendation;

    /**
     * The last header holder made by createHeaderViewHolder, kept so the like methods can reach
     * its checkbox and count outside binding.
     */
    private HeaderViewHolder header;

    public RecommendationLushuDetailAdapter(LushuPresenter presenter, Context context) {
        this.presenter = presenter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.lushu_style_list_item, parent, false);
        return new LushuVH(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final LushuVH vh = (LushuVH) holder;
        // The map image height follows the screen width at a fixed ratio. For example, 1080 px
        // wide gives (int) (1080 * 0.413105413) = 446 px. Setting it on the layout params before
        // the image loads keeps every row's map the same shape.
        DisplayMetrics metrics = holder.itemView.getContext().getResources().getDisplayMetrics();
        int height = (int) (metrics.widthPixels * 0.413105413f);
        vh.ivStaticMap.getLayoutParams().height = height;

        final Lushu lushu = recommendation.getLushuList().get(position);

        String imageUrl;
        // A non-zero style uses the thumbnail URL; style 0 uses the full image URL.
        if (0 != lushu.getStyle()) {
            imageUrl = lushu.getThumbnail();
        } else {
            imageUrl = lushu.getImageUrl();
        }

        ImageLoader3.getInstance().displayImage(imageUrl, vh.ivStaticMap, ImageLoader3.DISPLAY_OPTIONS, 4);
        vh.userAvatar.setAvatarMode(4);
        vh.userAvatar.setAvatarForUrl(lushu.getUserAvatar());
        vh.userAvatar.setClickToOpenUserId(lushu.getUserId());

        vh.tvLushuId.setText("#" + lushu.getServerId());

        vh.ivSportType.setImageResource(SportTypeResources.getSportRoundIconRes(lushu.getSport()));
        vh.tvTitle.setText(lushu.getTitle());
        vh.tvDistance.setText(AppUtils.formatDistance(lushu.getDistance()));
        vh.tvComment.setText(String.valueOf(lushu.getCommentCount()));
        vh.tvDownload.setText(String.valueOf(lushu.getDownloadCount()));

        // 路书徽章
        boolean hasThreedLushu = !TextSpanUtils.isEmptyOrNull(lushu.getThreedLushu());
        // The 3D value, the positive similarity count, the collected flag, server type 2 and the
        // disabled upload flag go to getLushuBadges as separate flags, together with the CA TDF
        // level.
        boolean hasSimilar = lushu.getSimilarityNum() > 0;
        boolean hasFav = lushu.isCollected();
        boolean isLocalLushu = 2 == lushu.getServerType();
        boolean isOfficialLushu = !lushu.isUploadEnable();
        Drawable badges = ShareImageHelper.getLushuBadges(
                holder.itemView.getContext(), hasThreedLushu, hasSimilar, hasFav, isLocalLushu,
                isOfficialLushu, lushu.getCaTdfLevel());
        vh.ivTypeIcons.setImageDrawable(badges);
        // A null badge drawable hides the icon view instead of leaving an empty slot.
        vh.ivTypeIcons.setVisibility(null == badges ? View.GONE : View.VISIBLE);

        vh.dataContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != presenter) {
                    // The tapped route is given the collection's style before it is opened. This
                    // changes the shared Lushu object in the list, so the next bind of this row
                    // picks its image URL by that style.
                    lushu.setStyle(recommendation.getStyle());
                    presenter.openRoute(lushu);
                }
            }
        });
        // A view event with the route's server id is sent on every bind, so scrolling a row back
        // into view sends it again.
        ModuleTracker.forLushu().viewEvent().itemId(String.valueOf(lushu.getServerId())).send();
    }

    /**
     * Replaces the data wholesale and redraws the entire list.
     */
    public void setRecommendation(RecommendationLushu recommendation) {
        this.recommendation = recommendation;
        notifyDataSetChanged();
    }

    /**
     * Both toggles do nothing before a header exists or after unregistering. They only change
     * whether the checkbox reacts to taps.
     */
    public void enableLikeButton() {
        if (null == header) return;

        header.likeCheck.setClickable(true);
    }

    public void disableLikeButton() {
        if (null == header) return;

        header.likeCheck.setClickable(false);
    }

    /**
     * Passing null keeps the checkbox as it is and leaves the count unchanged. true adds one and
     * false subtracts one, clamped at zero: a count of 0 with false gives -1, which is stored as
     * 0. The new count is written back into the recommendation, so a later header bind shows it
     * too.
     */
    public void updateLikeState(Boolean isLike) {
        if (null == header || null == recommendation) return;

        header.likeCheck.setChecked(null != isLike ? isLike : header.likeCheck.isChecked());

        int count = recommendation.getLikeCount();
        count += null != isLike ? isLike ? 1 : -1 : 0;
        count = count > 0 ? count : 0;

        Context context = header.itemView.getContext();
        recommendation.setLikeCount(count);
        header.likeCount.setText(context.getString(R.string.str_lushu_fm_like_num_recommendation_lushu, count));

    }

    @Override
    public int getItemCount() {
        // The count covers the route rows only and is zero while the recommendation or its list is
        // null.
        return null != recommendation && null != recommendation.getLushuList() ?
                recommendation.getLushuList().size() : 0;
    }

    /**
     * Clearing the presenter and header here stops later like updates and taps from reaching them.
     * This runs for every observer removed, not just one particular observer.
     */
    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        header = null;
        presenter = null;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(View header, int headerType) {
        // Stored for enableLikeButton, disableLikeButton and updateLikeState; a later call
        // replaces it.
        this.header = new HeaderViewHolder(header);
        return this.header;
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(View footer, int footerType) {
        // Footers get a bare holder with no bindings, which matches the empty
        // bindFooterViewHolder.
        return new RecyclerView.ViewHolder(footer) {
        };
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, final int headerPosition) {
        if (holder instanceof HeaderViewHolder) {
            // Without a recommendation the header keeps whatever it showed before.
            if(null == recommendation) return;

            Context context = holder.itemView.getContext();

            final HeaderViewHolder header = (HeaderViewHolder) holder;

            header.title.setText(recommendation.getTitle());

            String desc = recommendation.getDescription();
            // An empty description falls back to the empty-summary string inside the same summary
            // format.
            desc = !TextUtils.isEmpty(desc) ? context.getString(R.string.str_luhsu_summary_fm, desc) :
                    context.getString(R.string.str_luhsu_summary_fm, context.getString(R.string.str_luhsu_summary_empty));
            ForegroundColorSpan blackColor = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black));
            SpannableStringBuilder spannable = new SpannableStringBuilder(desc);
            // The first three characters of the formatted text are drawn in black. The formatted
            // string must be at least three characters long, or setSpan throws.
            spannable.setSpan(blackColor, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            header.summary.setText(spannable);
            header.likeCount.setText(context.getString(
                    R.string.str_lushu_fm_like_num_recommendation_lushu, recommendation.getLikeCount()));

            header.avatar.setAvatarMode(4);
            header.avatar.setAvatarForUrl(recommendation.getUserAvator());
            header.avatar.setClickToOpenUserId(recommendation.getUserId());

            MedalUtils.bindPlateAndMedals(recommendation.getMedalSmall(),
                    header.medalContainer, recommendation.getPlateNum(), context,
                    this.recommendation.getUserAvatarMedals());
            header.userName.setText(recommendation.getUserName());

            // The stored time is multiplied by 1000 before formatting, which treats it as seconds.
            // The edit-time prefix is a fixed string, not a resource.
            String editTime = TimeFormatter.format(recommendation.getTime() * 1000L, 14);
            header.editTime.setText("编辑时间: " + editTime);

            final long id = this.recommendation.getId();
            // The box starts checked when the presenter reports that this id cannot be liked;
            // without a presenter it keeps its previous state. A tap only forwards the id to the
            // presenter.
            if (null != presenter) header.likeCheck.setChecked(!presenter.canLike(id));
            header.likeCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != presenter) {
                        presenter.like(id);
                    }
                }
            });

            // Cover height is 0.432 of the display width from AppSettings. For example, 1080 gives
            // (int) 466.56 = 466.
            int imageHeight = (int) (AppSettings.getInstance().getDisplayWidth() * 0.432);
            header.thumb.getLayoutParams().height = imageHeight;

            // With no picture string, no image is requested. Otherwise only the first
            // ';'-separated entry is shown.
            if(TextSpanUtils.isEmptyOrNull(recommendation.getPic())) return;

            String[] pics = recommendation.getPic().split(";");

            // The length check covers a string made only of separators, which split turns into an
            // empty array.
            if(pics.length > 0) {
                ImageLoader3.getInstance().displayImage(pics[0], header.thumb, ImageLoader3.DISPLAY_OPTIONS, 4);
            }
        }
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, int footerPosition) {

    }

    /**
     * Header views are looked up by id in the constructor. likeCheck and likeCount are also
     * changed later by the like methods.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        CheckBox likeCheck;
        TextView likeCount;
        ImageView thumb;
        ExpandableTextView summary;
        UserAvatarView avatar;
        TextView userName;
        TextView editTime;
        LinearLayout medalContainer;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_lushu_title);
            likeCheck = (CheckBox) itemView.findViewById(R.id.cb_lushu_like);
            likeCount = (TextView) itemView.findViewById(R.id.likeCount);
            thumb = (ImageView) itemView.findViewById(R.id.iv_lushu_thumb);
            summary = (ExpandableTextView) itemView.findViewById(R.id.tv_lushu_summary);

            avatar = (UserAvatarView) itemView.findViewById(R.id.userAvatar);
            userName = (TextView) itemView.findViewById(R.id.segment_user_name);
            editTime = (TextView) itemView.findViewById(R.id.segment_edit_time);
            medalContainer = (LinearLayout) itemView.findViewById(R.id.medal_container_layout);
        }

    }

    /**
     * Route row whose annotated fields are filled by ButterKnife.inject in the constructor.
     */
    public static class LushuVH extends RecyclerView.ViewHolder {

        @InjectView(R.id.ivStaticMap)
        ImageView ivStaticMap;
        @InjectView(R.id.ivSportType)
        ImageView ivSportType;
        @InjectView(R.id.tvTitle)
        TextView tvTitle;
        @InjectView(R.id.tvDistance)
        TextView tvDistance;
        @InjectView(R.id.tvComment)
        TextView tvComment;
        @InjectView(R.id.tvDownload)
        TextView tvDownload;
        @InjectView(R.id.ivTypeIcons)
        ImageView ivTypeIcons;
        @InjectView(R.id.userAvatar)
        UserAvatarView userAvatar;
        @InjectView(R.id.tvLushuId)
        TextView tvLushuId;
        @InjectView(R.id.iv_comment)
        ImageView commentIconView;
        @InjectView(R.id.iv_download)
        ImageView downloadIconView;
        @InjectView(R.id.dataContainer)
        View dataContainer;

        public LushuVH(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }

}
