/*
 * Drives a RecyclerView for a route's detail screen: adapter position 0 is always a header bound
 * to the Lushu, and positions 1 to n show the comment list, so every comment lookup subtracts one.
 * The header reads its data from the Lushu and from a LushuInfoViewModel built from it, and
 * updateLushu swaps both before a full refresh. Each comment row gets its own
 * LushuCommentViewModel, up to three images that open PhotoViewerActivity, and a long-press
 * callback that reports its adapter position. The comment list is changed only through
 * insertComment, delete and updateComments, and each of them sends its own change notification.
 */
package im.xingzhe.mvp.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.PhotoViewerActivity;
import im.xingzhe.databinding.RouteInfoAdapterItemBinding;
import im.xingzhe.databinding.RouteInfoHeaderBinding;
import im.xingzhe.viewmodel.lushu.LushuActionsListener;
import im.xingzhe.viewmodel.lushu.LushuCommentViewModel;
import im.xingzhe.viewmodel.lushu.LushuInfoViewModel;
import im.xingzhe.viewmodel.lushu.ProgressListener;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.User;
import im.xingzhe.model.json.LushuComment;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.ImageLoader3;
import im.xingzhe.util.MedalUtils;
import im.xingzhe.util.RouteBookThemeUtils;
import im.xingzhe.util.text.TextSpanUtils;

import java.util.ArrayList;
import java.util.List;

public class LushuCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType: the header at position 0, comments everywhere else.
     */
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_COMMENT = 2;


    private Context context;
    private Lushu lushu;
    /**
     * Set in the constructor and then only modified, never replaced. Index i is shown at adapter
     * position i + 1.
     */
    private List<LushuComment> comments;
    private LushuActionsListener listener;
    private ProgressListener userActionListener;
    /**
     * Header view model, created once from the first Lushu and kept in step by updateLushu.
     */
    private LushuInfoViewModel lushuHelper;
    /**
     * The most recently inflated header binding, exposed by getHeaderBinding. It is null until the
     * RecyclerView creates the header holder.
     */
    private RouteInfoHeaderBinding headerBinding;
    private OnCommentLongClickListener longClickListener;

    // 路线详情中的图片
    private DisplayImageOptions displayOptions;
    /**
     * Same rounded 5 dp corners and caching as displayOptions but with no placeholder images; used
     * for the altitude thumbnail.
     */
    private DisplayImageOptions displayOptionsNoLoading;


    public LushuCommentAdapter(Lushu lushu, Context context){
        this.lushu = lushu;
        this.context = context;
        this.comments = new ArrayList<>();
        lushuHelper = new LushuInfoViewModel(lushu, context);

        // Header thumbnail options. The default map drawable stands in while loading, for an empty
        // URI and on failure. RGB_565 uses two bytes per pixel instead of four, and corners are
        // rounded by 5 dp.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.summary_default_map)
                .showImageOnLoading(R.drawable.summary_default_map)
                .showImageOnFail(R.drawable.summary_default_map)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(
                        DensityUtil2.dp2px(App.getInstance(), 5.0f)))
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        displayOptionsNoLoading = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(
                        DensityUtil2.dp2px(App.getInstance(), 5.0f)))
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public void setListener(LushuActionsListener listener) {
        this.listener = listener;
    }

    public void setUserActionListener(ProgressListener l){
        this.userActionListener = l;
    }

    public RouteInfoHeaderBinding getHeaderBinding() {
        return headerBinding;
    }

    /**
     * Takes an adapter position, not a list index, and maps it back by subtracting one. Position 0
     * (the header) gives index -1, so the list throws IndexOutOfBoundsException.
     */
    public LushuComment getComment(int position){
        return comments == null ? null : comments.get(position - 1);
    }

    public void setLongClickListener(OnCommentLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Here position is an index into the comment list (0 to size), not an adapter position. A full
     * refresh follows rather than a ranged insert.
     */
    public void insertComment(int position, LushuComment comment) {
        comments.add(position, comment);
        notifyDataSetChanged();
    }

    /**
     * Removes the first comment equal to the argument and refreshes only when one was removed. The
     * return value tells whether it was found.
     */
    public boolean delete(LushuComment comment) {
        boolean r = comments.remove(comment);
        if(r) {
            notifyDataSetChanged();
        }
        return r;
    }

    /**
     * Appends a page of comments, optionally dropping the old ones first, and reports ranged
     * changes so existing rows are not all rebound. data must not be null.
     */
    public void updateComments(List<LushuComment> data, boolean clear) {
        if (clear){
            // oc counts rows with the old comments. After clearing, getItemCount() is 1 (the
            // header only), so the removed range starts at 1 and holds oc - 1 rows. For example,
            // with 4 rows (header plus 3 comments), positions 1 to 3 are removed.
            int oc = getItemCount();
            comments.clear();
            notifyItemRangeRemoved(getItemCount(), oc - 1);
        }
        // The count before appending equals the adapter position of the first new row, because the
        // header shifts everything by one. For example, with 3 comments oc is 4, and 2 new
        // comments land at 4 and 5.
        int oc = getItemCount();
        comments.addAll(data);

        // An empty page changes nothing, so no insert is reported.
        if (!data.isEmpty()) {
            notifyItemRangeInserted(oc, data.size());
        }
    }

    /**
     * Replaces the route and pushes it into the header view model before a full refresh.
     * onBindViewHolder does nothing while lushu is null.
     */
    public void updateLushu(Lushu lushu){
        this.lushu = lushu;
        lushuHelper.setLushu(lushu);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stops children of the RecyclerView from taking focus, so focusable views inside rows do
        // not grab it.
        parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if(viewType == VIEW_TYPE_HEADER) {
            // Kept in the field so callers can reach the header views through getHeaderBinding.
            headerBinding = DataBindingUtil.inflate(inflater, R.layout.route_info_header, parent, false);
            holder = new HeaderViewHolder(headerBinding);
        } else {
            RouteInfoAdapterItemBinding itemBinding = DataBindingUtil.inflate(inflater, R.layout.route_info_adapter_item, parent, false);
            holder = new CommentViewHolder(itemBinding);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // With no route, no row is bound, whether header or comment.
        if (lushu == null) return;

        if(holder instanceof HeaderViewHolder) {
            RouteInfoHeaderBinding binding = ((HeaderViewHolder)holder).getBinding();

            // The handler is set only when a listener exists, so a listener set later takes effect
            // on the next bind.
            if (listener != null){
                binding.setHandler(listener);
            }
            binding.setLushu(lushu);
            binding.setViewModel(lushuHelper);


            // The route thumbnail uses the placeholder options, while the altitude profile below
            // uses the options without placeholders.
            ImageLoader3.getInstance().displayImage(lushuHelper.getThumbnailUrl(),
                    binding.avatarImage,
                    displayOptions,
                    8);

            ImageLoader3.getInstance().displayImage(lushuHelper.getSlopeThumbnailUrl(),
                    binding.imageAltitude,
                    displayOptionsNoLoading,
                    8);

            LinearLayout llayout = (LinearLayout) binding.getRoot().findViewById(R.id.medal_container_layout);

            binding.userAvatar.setAvatarMode(3);
            binding.userAvatar.setAvatarForUrl(lushu.getUserAvatar());

            // Records whether the route owner has a pro name; this value is passed to the plate
            // and medal styling.
            boolean purchasedV = false;

            if (lushu.getProName() != null && !lushu.getProName().isEmpty()) {
                binding.userAvatar.setProTitle(lushu.getProName());
                binding.userAvatar.setProVisible(true);
                purchasedV = true;
            } else {
                binding.userAvatar.setProTitle(null);
                binding.userAvatar.setProVisible(false);
            }

            // For the signed-in user's own route, the level comes from the current User when one
            // is loaded, and in that case neither setUserId nor medal binding runs. Without a
            // loaded User, the level and medals come from the route's own fields.
            if (lushu.getUserId() == AppSettings.getInstance().getUserId()){
                User u = App.getInstance().getCurrentUser();
                if (u == null){
                    binding.userAvatar.setUserLevelText(lushu.getLevel());
                    MedalUtils.bindPlateAndMedalsStyled(lushu.getMedalSmall(),
                            llayout,
                            lushu.getPlateNum(),
                            purchasedV,
                            context,
                            lushu.getUserAvatarMedals());
                } else {
                    binding.userAvatar.setUserLevelText(u.getLevel());
                }
            } else {
                // For another user's route, the avatar also receives the owner's id, and the
                // medals come from the route.
                binding.userAvatar.setUserLevelText(lushu.getLevel());
                binding.userAvatar.setUserId(lushu.getUserId());
                MedalUtils.bindPlateAndMedalsStyled(lushu.getMedalSmall(),
                        llayout,
                        lushu.getPlateNum(),
                        purchasedV,
                        context,
                        lushu.getUserAvatarMedals());
            }

            binding.moreIcon.setTag(false);

            // Long locations are clamped to two lines and the more icon is shown. getLineCount()
            // is 0 until the TextView has been laid out, so this may not trigger on a first bind.
            if (binding.locationText.getLineCount() > 2){
                binding.locationText.setMaxLines(2);
                binding.moreIcon.setVisibility(View.VISIBLE);
            }

            // The top-user block is filled only when the route carries a track segment.
            if (lushu.getTrackSegment() != null){
                TrackSegment seg = lushu.getTrackSegment();

                binding.topUserAvatar.setAvatarMode(3);
                binding.topUserAvatar.setAvatarForUrl(seg.getUserAvatar());
                binding.topUserAvatar.setUserLevelText(seg.getLevel());
                MedalUtils.showPlateAndMedals(seg.getMedalSmall(),
                        seg.getPlateNum(),
                        binding.championPlateNumber,
                        binding.imageLeft,
                        binding.imageNext,
                        binding.imageRight);

                if (seg.getProName() != null && !seg.getProName().isEmpty()) {
                    binding.topUserAvatar.setProVisible(true);
                    binding.topUserAvatar.setProTitle(seg.getProName()); // SHOW PRO
                } else {
                    binding.topUserAvatar.setProVisible(false);
                    binding.topUserAvatar.setProTitle(null);
                }
            }

            // Long-pressing the description copies the route's server id, not the description
            // text. The toast appears only when copying succeeded, and returning canCopy leaves
            // the long press unconsumed when it did not.
            binding.descriptionText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    boolean canCopy =
                            TextSpanUtils.copyToClipboard(v.getContext(),
                                    lushu != null ? String.valueOf(lushu.getServerId()) : "");
                    if (canCopy){
                        App.getInstance().showToastRes(R.string.toast_copy_success);
                    }
                    return canCopy;
                }
            });

            // CA TdF 等级信息
            Context context = holder.itemView.getContext();
            // The theme style is read from the item view's context, which can differ from the
            // adapter's context field. The group is visible only for style 1.
            int style = RouteBookThemeUtils.getRouteBookStyleFromContext(context);
            View caTdfGroup = holder.itemView.findViewById(R.id.tour_de_france_office_ca_tdf);
            if (caTdfGroup != null){
                caTdfGroup.setVisibility(style == 1 ? View.VISIBLE : View.GONE);
                TextView textView = (TextView) caTdfGroup.findViewById(R.id.tv_ca_tdf_level);
                int level = lushu.getCaTdfLevel();

                // Level 0 hides the group. Levels map as 1 to HC, 2 to 1, 3 to 2, 4 to 3 and 5 to
                // 4, each with its own icon. Any other level shows its own number with no icon: 7
                // gives the text 7 and a null drawable, while 3 gives icon two and the text 2.
                if (level != 0) {
                    String levelText = null;
                    Drawable iconDrawable = null;
                    switch (level) {
                        case 2:
                            iconDrawable = ContextCompat.getDrawable(context, R.drawable.ic_route_book_detail_ca_tdf_one);
                            levelText = "1";
                            break;
                        case 3:
                            iconDrawable = ContextCompat.getDrawable(context, R.drawable.ic_route_book_detail_ca_tdf_two);
                            levelText = "2";
                            break;
                        case 4:
                            iconDrawable = ContextCompat.getDrawable(context, R.drawable.ic_route_book_detail_ca_tdf_three);
                            levelText = "3";
                            break;
                        case 5:
                            iconDrawable = ContextCompat.getDrawable(context, R.drawable.ic_route_book_detail_ca_tdf_four);
                            levelText = "4";
                            break;
                        case 1:
                            iconDrawable = ContextCompat.getDrawable(context, R.drawable.ic_route_book_detail_ca_tdf_hc);
                            levelText = "HC";
                            break;
                    }
                    levelText = levelText == null ? String.valueOf(level) : levelText;
                    textView.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
                    // The formatted text uses the adapter's context field, not the local item-view
                    // context that shadows it.
                    textView.setText(LushuCommentAdapter.this.context.getString(R.string.str_lushu_ca_tdf_desc, levelText));
                } else {
                    caTdfGroup.setVisibility(View.GONE);
                }
            }
        } else if (holder instanceof CommentViewHolder) {
            final RouteInfoAdapterItemBinding itemBinding = ((CommentViewHolder) holder).getBinding();
            // A comment row sits one past its list index, and a fresh view model is built on every
            // bind.
            itemBinding.setViewModel(new LushuCommentViewModel(comments.get(position - 1), context));
            itemBinding.setPosition(position);
            if (userActionListener != null){
                itemBinding.setHandler(userActionListener);
            }

            LinearLayout llayout = (LinearLayout) itemBinding.getRoot().findViewById(R.id.medal_container_layout);
            LushuComment comment = comments.get(position - 1);
            itemBinding.userAvatarView.setAvatarMode(3);
            itemBinding.userAvatarView.setAvatarForUrl(comment.getUserPic());
            itemBinding.userAvatarView.setUserLevelText(comment.getLevel());
            // True when the commenter has a pro name; passed on to the medal styling.
            boolean isProainUser = false;

            if (comment.getProName() != null && !comment.getProName().isEmpty()) {
                itemBinding.userAvatarView.setProTitle(comment.getProName());
                itemBinding.userAvatarView.setProVisible(true);
                isProainUser = true;
            } else {
                itemBinding.userAvatarView.setProTitle(null);
                itemBinding.userAvatarView.setProVisible(false);
            }

            itemBinding.userAvatarView.setUserId(comment.getUserId());

            MedalUtils.bindPlateAndMedalsStyled(comment.getMedalSmall(),
                    llayout,
                    comment.getPlateNum(),
                    isProainUser,
                    context,
                    comment.getUserAvatarMedals());

            long time = comment.getTime();
            // Comments whose time is -1 or -2 count as isGif. That flag only changes the last
            // argument passed to displayImage below, 8 instead of 12.
            boolean isGif = time == -1 || time == -2;

            String UrlImageRoute = comment.getImageUrl();
            if (!TextUtils.isEmpty(UrlImageRoute)) {
                // Image URLs are separated by ';'. The three image views appear in order for at
                // least 1, 2 and 3 URLs, so "a;b" shows the first two and hides mapIconView. URLs
                // past the third get no view but are still handed to the viewer.
                final String[] imageUrls = UrlImageRoute.split(";");

                itemBinding.avatarIconView.setVisibility(imageUrls.length >= 1 ? View.VISIBLE : View.GONE);
                itemBinding.arrowView.setVisibility(imageUrls.length >= 2 ? View.VISIBLE : View.GONE);
                itemBinding.mapIconView.setVisibility(imageUrls.length >= 3 ? View.VISIBLE : View.GONE);

                for (int i = 0; i < imageUrls.length; i++) {
                    ImageView imageLoaderView = null;
                    if (i == 0) {
                        imageLoaderView = itemBinding.avatarIconView;
                    } else if (i == 1) {
                        imageLoaderView = itemBinding.arrowView;
                    } else if (i == 2) {
                        imageLoaderView = itemBinding.mapIconView;
                    }

                    // Only indices 0 to 2 have a view. Tapping one opens PhotoViewerActivity at
                    // that index with the full URL array.
                    if (i <= 2) {
                        ImageLoader3.getInstance().displayImage(imageUrls[i], imageLoaderView, ImageLoader3.DEFAULT_OPTIONS, isGif ? 8 : 12);
                        if (imageLoaderView != null) {
                            // Copied into a final local so each click listener keeps its own
                            // index.
                            final int index = i;
                            imageLoaderView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, PhotoViewerActivity.class);
                                    intent.putExtra("cur_index", index);
                                    intent.putExtra("photo_url_array", imageUrls);
                                    context.startActivity(intent);
                                }
                            });
                        }
                    }
                }
            } else {
                itemBinding.avatarIconView.setVisibility(View.GONE);
                itemBinding.arrowView.setVisibility(View.GONE);
                itemBinding.mapIconView.setVisibility(View.GONE);
            }

            // Reports holder.getAdapterPosition() at press time rather than the bound position, so
            // the value stays correct after inserts or deletes. It can be RecyclerView.NO_POSITION
            // (-1) while the row is being removed. The value includes the header offset, so pass
            // it to getComment rather than indexing the list directly. The long press is always
            // consumed.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null){
                        longClickListener.onItemLongClick(holder.getAdapterPosition());
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header. With no comments, only the header is shown.
        return comments == null || comments.size() <= 0 ? 1 : 1 + comments.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0) {
            return VIEW_TYPE_HEADER;
        } else {
            return VIEW_TYPE_COMMENT;
        }
    }


    /**
     * Holds the header binding and resizes the map area and the altitude image from the screen
     * width each time the header's layout changes.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private RouteInfoHeaderBinding binding;
        private HeaderViewHolder(RouteInfoHeaderBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            itemView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) HeaderViewHolder.this.binding.mapLayout.getLayoutParams();
                    // The map height keeps a 280:640 ratio to the screen width minus 20 dp, and
                    // the altitude height is 45/160 of that. For example, a 1080 px width where 20
                    // dp is 60 px gives 1020 * 280 / 640 = 446, then 45 * 446 / 160 = 125 after
                    // integer division.
                    int height = lp.height = ((AppSettings.getInstance().getDisplayWidth() - DensityUtil2.dipToPx(20.0F)) * 280 / 640);
                    // setLayoutParams requests a new layout, so it is skipped while a layout pass
                    // is running. lp.height has already been written into the view's own params
                    // object either way.
                    if (!ViewCompat.isInLayout(HeaderViewHolder.this.binding.avatarImage)) {
                        HeaderViewHolder.this.binding.mapLayout.setLayoutParams(lp);
                    }
                    RelativeLayout.LayoutParams altitudeLp = (RelativeLayout.LayoutParams) HeaderViewHolder.this.binding.imageAltitude.getLayoutParams();
                    altitudeLp.height = 45 * height / 160;
                    if (!ViewCompat.isInLayout(HeaderViewHolder.this.binding.imageAltitude)) {
                        HeaderViewHolder.this.binding.imageAltitude.setLayoutParams(altitudeLp);
                    }
                }
            });
        }

        private RouteInfoHeaderBinding getBinding() {
            return binding;
        }
    }

    private class CommentViewHolder extends RecyclerView.ViewHolder {
        private RouteInfoAdapterItemBinding binding;
        private CommentViewHolder(RouteInfoAdapterItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        private RouteInfoAdapterItemBinding getBinding() {
            return binding;
        }
    }


    /**
     * Receives the adapter position of a long-pressed comment row, header offset included.
     */
    public interface OnCommentLongClickListener {
        void onItemLongClick(int position);
    }
}
