/*
 * Shows a horizontally scrolling row of share targets and reports which one the user tapped. Each
 * target is an int id that indexes both ICON_RES_IDS and ITEM_TITLES. loadItems turns ids into
 * ShareItem rows and hands them to ShareAdapter, which inflates and binds one item layout per row.
 * A tap leaves the row's click listener as an adapter position, is mapped back to the ShareItem's
 * id in setupView, and then reaches the ShareItemClickListener if one is set. The default ids are
 * loaded during construction, so the row is filled before any caller touches it.
 */
package im.xingzhe.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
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
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.DensityUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享 View，水平排列版
 */
public class ShareViewHorizontal extends LinearLayout {

    /**
     * Item ids double as array indexes: an id must be below the lengths of both ICON_RES_IDS and
     * ITEM_TITLES, or building its ShareItem throws an index exception.
     */
    public static final int ITEM_QQ = 0;
    public static final int ITEM_QZONE = 1;
    public static final int ITEM_WECHAT = 2;
    public static final int ITEM_WECHAT_CIRCLE = 3;
    public static final int ITEM_SINA = 4;
    public static final int ITEM_LOCAL= 5;
    public static final int ITEM_FILE = 6;
    public static final int ITEM_MORE = 7;
    public static final int ITEM_WEB=8;
    public static final int ITEM_COPY=9;

    /**
     * Order shown when no other list is loaded; ITEM_LOCAL, ITEM_WEB and ITEM_COPY are left out.
     */
    public static final int[] DEFAULT_ITEMS = {ITEM_QQ, ITEM_QZONE, ITEM_WECHAT, ITEM_WECHAT_CIRCLE,
            ITEM_SINA, ITEM_FILE, ITEM_MORE};

    /**
     * Indexed by item id, so the order must follow the ITEM_ constants; ITEM_LOCAL and ITEM_FILE
     * share one icon.
     */
    private static final int[] ICON_RES_IDS = new int[] {
            R.drawable.share_pro_qq,
            R.drawable.share_pro_qzone,
            R.drawable.share_pro_wechat,
            R.drawable.share_pro_wxcircle,
            R.drawable.share_pro_sina,
            R.drawable.share_pro_local,
            R.drawable.share_pro_local,
            R.drawable.abc_ic_menu_moreoverflow_normal_holo_light,
            R.drawable.share_pro_web,
            R.drawable.item_share_copy
    };

    /**
     * Read once when the class is initialised, so the App instance must already exist; its order
     * must also follow the ITEM_ ids.
     */
    private static final String[] ITEM_TITLES = App.getInstance().getResources().getStringArray(R.array.share_items);

    private ShareAdapter adapter;
    private ShareItemClickListener itemClickListener;

    public void setShareItemClickListener(ShareItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public ShareViewHorizontal(Context context) {
        super(context);
        setupView(context);
    }

    public ShareViewHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public ShareViewHorizontal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(context);
    }

    /**
     * Replaces rather than appends, because setItems is called with clear set to true; for
     * example, loading {ITEM_WECHAT, ITEM_SINA} yields two rows whatever was shown before.
     */
    public void loadItems(int[] items) {
        ArrayList<ShareItem> list = new ArrayList<>(items.length);
        for (int id : items) {
            list.add(new ShareItem(id));
        }
        adapter.setItems(list, true);
    }

    public void setupView(Context context) {
        // Inflated without a parent, so the layout params come from addView below rather than from
        // the layout file; the layout's root is cast to RecyclerView and must be one.
        View view = LayoutInflater.from(context).inflate(R.layout.share_view_horizontal_layout, null);
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView recyclerView = (RecyclerView) view;

        adapter = new ShareAdapter(context, new ArrayList<ShareItem>(9));
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        // The click listener is attached afterwards, which still works because each row reads
        // clickListener only when it is tapped.
        loadItems(DEFAULT_ITEMS);

        adapter.setClickListener(new ShareAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Translates the clicked position back to the item id, so callers receive ITEM_
                // constants rather than row indexes.
                ShareItem item = adapter.getItem(position);
                if (itemClickListener != null) {
                    itemClickListener.onItemSelected(item.id);
                }
            }
        });
    }

    /**
     * Adds a gap to the right of every item except the last, so spacing falls only between items.
     */
    static class SpaceItemDecoration extends RecyclerView.ItemDecoration{
        public static String TAG = "SpaceItemDecoration";
        int spacing;
        public SpaceItemDecoration(int spacing){
            this.spacing = DensityUtil2.dp2px(spacing);//转换像素
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemCount = ((LinearLayoutManager)parent.getLayoutManager()).getItemCount();
            int Position = parent.getChildAdapterPosition(view);
            BikeLogger.logDebug(TAG,"itemCount>>"+itemCount+";"+"Position>>"+Position);
            outRect.left = 0;
            outRect.top = 0;
            outRect.bottom = 0;
            // With seven items, positions 0 to 5 get a right offset of spacing and position 6 gets
            // 0; left, top and bottom are always 0.
            if(Position != (itemCount - 1)){
                outRect.right = spacing;
            }else{
                outRect.right = 0;
            }

        }
    }

    static class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder>{
        protected Context context;
        protected List<ShareItem> items = new ArrayList<>();
        protected OnItemClickListener clickListener;
        public ShareAdapter(Context context, List<ShareItem> items) {
            this.context = context;
            // The given list becomes the backing list, and setItems clears and fills this same
            // object in place.
            this.items = items;
        }

        @NonNull
        @Override
        public ShareViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @NonNull
        public ShareViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_horizontal_share_view, parent, false);
            return new ShareViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ShareViewHolder holder, int position) {
            bindItem(holder, position);
        }

        /**
         * The click listener captures the position passed at bind time and reports that value, not
         * the holder's current position.
         */
        public void bindItem(@NonNull final ShareViewHolder holder, final int position) {
            final ShareItem item = getItem(position);
            holder.shareIconView.setImageResource(item.iconRes);
            holder.shareTextView.setText(item.title);
            holder.shareViewGroup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        public ShareItem getItem(int position) {
            return items.get(position);
        }

        /**
         * With clear false the new items are appended after the old ones; either way the whole
         * RecyclerView is told to refresh.
         */
        public void setItems(List<ShareItem> items, boolean clear) {
            if (clear) {
                this.items.clear();
            }
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        public void setClickListener(OnItemClickListener clickListener) {
            this.clickListener = clickListener;
        }
        static class ShareViewHolder extends RecyclerView.ViewHolder {
            @InjectView(R.id.item_share_ll)
            LinearLayout shareViewGroup;
            @InjectView(R.id.item_share_icon)
            ImageView shareIconView;
            @InjectView(R.id.item_share_text)
            TextView shareTextView;

            public ShareViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);
            }
        }

        public interface OnItemClickListener {
            void onItemClick(int position);
        }
    }

    /**
     * A non-static inner class, so it can only be created through a ShareViewHorizontal instance;
     * its title and icon are resolved once at construction from the id.
     */
    class ShareItem {
        int id;
        String title;
        int iconRes;
        public ShareItem(int id) {
            this.id = id;
            title = ITEM_TITLES[id];
            iconRes = ICON_RES_IDS[id];
        }
    }

    /**
     * Narrows ShareView's listener so it can be set on this view; onItemSelected receives an ITEM_
     * id.
     */
    public interface ShareItemClickListener extends ShareView.OnShareItemClickListener {
        @Override
        void onItemSelected(int item);
    }
}
