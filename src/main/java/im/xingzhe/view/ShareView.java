/*
 * Shows share targets as a grid and reports which one the user taps. Each target is an ITEM_
 * constant that indexes both ITEM_ICONS and ITEM_TITLES, and ShareItem resolves one constant into
 * its icon and title. Every constructor calls initView, which inflates the grid, attaches a
 * ShareItemAdapter, loads DEFAULT_ITEMS, and turns grid taps into onItemSelected calls that carry
 * the item constant. setItems can later replace the shown targets with any array of these
 * constants.
 */
package im.xingzhe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享界面。
 */
public class ShareView extends LinearLayout {

    /**
     * Item constants double as array indices, so each value must match its slot in ITEM_ICONS and
     * in the share_items string array.
     */
    public static final int ITEM_QQ = 0;
    public static final int ITEM_QZONE = 1;
    public static final int ITEM_WECHAT = 2;
    public static final int ITEM_WECHAT_CIRCLE = 3;
    public static final int ITEM_SINA = 4;
    public static final int ITEM_SAVE_LOCAL = 5;
    public static final int ITEM_SAVE_IMAGE = 6;
    public static final int ITEM_MORE = 7;
    public static final int ITEM_WEB = 8;
    public static final int ITEM_COPY = 9;

    /**
     * 默认选项
     */
    public static final int[] DEFAULT_ITEMS = new int[] {
            ITEM_QQ, ITEM_QZONE, ITEM_WECHAT, ITEM_WECHAT_CIRCLE, ITEM_SINA,
            ITEM_SAVE_IMAGE, ITEM_MORE
    };

    /**
     * Resolves an item constant to its title and icon at construction. A value outside either
     * array throws ArrayIndexOutOfBoundsException.
     */
    class ShareItem {

        int index;
        String title;
        int iconRes;

        public ShareItem(int index) {
            this.index = index;
            this.title = ITEM_TITLES[index];
            this.iconRes = ITEM_ICONS[index];
        }

    }

    /**
     * Slots 5 and 6 use the same drawable, so the two save items differ only by their titles.
     */
    private static final int[] ITEM_ICONS = {
            R.drawable.umeng_socialize_qq,
            R.drawable.umeng_socialize_qzone,
            R.drawable.umeng_socialize_wechat,
            R.drawable.umeng_socialize_wxcircle,
            R.drawable.umeng_socialize_sina,
            R.drawable.share_save_to_local,
            R.drawable.share_save_to_local,
            R.drawable.abc_ic_menu_moreoverflow_normal_holo_light,
            R.drawable.item_share_web,
            R.drawable.item_share_copy
    };

    /**
     * Loaded once when the class initialises, through App.getInstance, so the App instance must
     * already exist at that point. The share_items array must list its titles in ITEM_ order.
     */
    private static final String[] ITEM_TITLES = App.getInstance()
            .getResources().getStringArray(R.array.share_items);


    public static interface OnShareItemClickListener {

        /**
         * Receives the ITEM_ constant of the tapped target, not its grid position.
         */
        void onItemSelected(int item);

    }


    /**
     * May stay null, in which case taps are ignored.
     */
    private OnShareItemClickListener itemClickListener;

    /**
     * 设置view的点击事件
     */
    public void setShareItemClickListener(OnShareItemClickListener listener) {
        this.itemClickListener = listener;
    }


    private ShareItemAdapter adapter;

    public ShareView(Context context) {
        super(context);
        initView(context);
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * 设置分享界面显示的选项。
     */
    public void setItems(int[] items) {
        // Builds a new list in the order given; a constant listed twice shows up twice.
        ArrayList<ShareItem> shareItems = new ArrayList<ShareItem>(items.length);
        for (int i : items) {
            shareItems.add(new ShareItem(i));
        }
        adapter.reloadItems(shareItems, true);
    }

    public void initView(Context context) {
        GridView contentView = (GridView) LayoutInflater.from(context)
                .inflate(R.layout.share_view_layout, null);
        this.addView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The adapter must be set before setItems below, because setItems calls
        // adapter.reloadItems. The capacity of 9 only sizes the initial empty list.
        adapter = new ShareItemAdapter(context, new ArrayList<ShareItem>(9));
        contentView.setAdapter(adapter);
        setItems(DEFAULT_ITEMS);

        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position maps back to its ShareItem, whose index field is the constant
                // passed on.
                ShareItem shareItemType = adapter.getItem(position);
                if (itemClickListener != null) {
                    itemClickListener.onItemSelected(shareItemType.index);
                }
            }
        });
    }

    /**
     * Recycles item views through a holder stored in the view's tag, so findViewById runs only
     * when a cell is first inflated.
     */
    class ShareItemAdapter extends BaseListAdapter<ShareItem> {

        public ShareItemAdapter(Context context, List<ShareItem> items) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_share_view, parent, false);
                holder = new ItemViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.item_share_icon);
                holder.title = (TextView) convertView.findViewById(R.id.item_share_text);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            ShareItem item = getItem(position);

            holder.icon.setImageResource(item.iconRes);
            holder.title.setText(item.title);

            return convertView;

        }

        class ItemViewHolder {

            ImageView icon;
            TextView title;

        }

    }

}
