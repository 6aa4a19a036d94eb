/*
 * Lists events and clubs as a ListView of tab headers, selectable item rows and, only when
 * AppSettings.isZteDevice() is true, a club function row. getItemViewType reads flags on each
 * EventAndClubData, and getView dispatches to one builder per type. Each builder inflates or
 * recycles its own holder through the view tag. Item rows are checked when their id matches the
 * event id in AppSettings, and the function row opens ClubProfileActivity or ClubSearchActivity
 * and logs an analytics event.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.R;
import im.xingzhe.activity.ClubProfileActivity;
import im.xingzhe.activity.ClubSearchActivity;
import im.xingzhe.model.database.Event;
import im.xingzhe.model.json.EventAndClubData;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.BitmapUtils;

import java.util.List;

/**
 * 活动和俱乐部列表
 */
public class EventAndClubListAdapter extends BaseAdapter {

    /**
     * Type ids must stay in the range 0 to getViewTypeCount() minus 1; TYPE_CLUB_FUNCTION is 2, so
     * it is valid only when the count is 3.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_TAB = 0;
    private static final int TYPE_CLUB_FUNCTION = 2;

    /**
     * Used by the club function click handlers to start activities and log events; row views are
     * inflated from the parent's context instead.
     */
    private Context context;
    private List<EventAndClubData> data;

    public EventAndClubListAdapter(Context context, List<EventAndClubData> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Each builder casts convertView's tag to its own holder, which relies on ListView passing
     * back only views of the same item view type.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case TYPE_TAB:
                convertView = getTabView(position, convertView, parent);
                break;
            case TYPE_ITEM:
                convertView = getItemView(position, convertView, parent);
                break;
            case TYPE_CLUB_FUNCTION:
                convertView = getClubFunctionView(position, convertView, parent);
                break;
        }

        return convertView;
    }

    private View getTabView(int position, View convertView, ViewGroup parent) {
        TabViewHolder tabViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_and_club_list_tab, parent, false);
            tabViewHolder = new TabViewHolder(convertView);
            convertView.setTag(tabViewHolder);
        } else {
            tabViewHolder = (TabViewHolder) convertView.getTag();
        }

        EventAndClubData itemData = (EventAndClubData) getItem(position);
        tabViewHolder.titleView.setText(itemData.getTitle());

        return convertView;
    }

    private View getItemView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_and_club_list_item, parent, false);
            viewHolder = new ItemViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
        }

        EventAndClubData itemData = (EventAndClubData) getItem(position);
        viewHolder.titleView.setText(itemData.getTitle());
        viewHolder.idView.setText("#" + itemData.getId());
        viewHolder.titleView.setText(itemData.getTitle());
        // Types 1 and 2 show the id and are checked when it equals the stored event id; any type
        // other than 1, 2 and 3 leaves the recycled check icon and id visibility unchanged.
        switch (itemData.getType()) {
            case 1:
            case 2:
                viewHolder.idView.setVisibility(View.VISIBLE);
                viewHolder.idView.setText("#" + itemData.getId());
                int checkIcon = AppSettings.getInstance().getEventId() == itemData.getId() ?
                        R.drawable.circle_checked : R.drawable.circle_uncheck;
                viewHolder.checkView.setImageResource(checkIcon);
                break;
            case 3:
                viewHolder.idView.setVisibility(View.GONE);
                viewHolder.idView.setText("");
                // Type 3 has no id of its own and counts as selected when the stored event id is
                // 0; with stored id 0, type 1 or 2 rows are unchecked unless their own id is 0.
                checkIcon = AppSettings.getInstance().getEventId() == 0 ?
                        R.drawable.circle_checked : R.drawable.circle_uncheck;
                viewHolder.checkView.setImageResource(checkIcon);
                break;
        }
        return convertView;
    }

    private View getClubFunctionView(int position, View convertView, ViewGroup parent) {
        ClubFunctionViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_and_club_list_club_function, parent, false);
            viewHolder = new ClubFunctionViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ClubFunctionViewHolder) convertView.getTag();
        }
        // Listeners are set again on every bind, replacing the previous ones, so they use this
        // adapter's context.
        viewHolder.llClubCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ClubProfileActivity.class));
                MobclickAgent.onEventValue(context, "v20_zte_club_create", null, 1);
            }
        });
        viewHolder.llClubJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ClubSearchActivity.class));
                MobclickAgent.onEventValue(context, "v20_zte_club_join", null, 1);
            }
        });
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Two types without the club function row and three with it; getItemViewType checks the same
     * setting, so the types it returns stay below this count.
     */
    @Override
    public int getViewTypeCount() {
        if (AppSettings.getInstance().isZteDevice()) {
            return 3;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemViewType(int position) {
        EventAndClubData item = (EventAndClubData) getItem(position);
        // The tab flag takes precedence over the club function flag; when the device setting is
        // false, a club function item is shown as a plain item row.
        if (AppSettings.getInstance().isZteDevice()) {
            if (item.isTab()) {
                return TYPE_TAB;
            } else if (item.isClubFunction()) {
                return TYPE_CLUB_FUNCTION;
            } else {
                return TYPE_ITEM;
            }
        } else {
            if (item.isTab()) {
                return TYPE_TAB;
            } else {
                return TYPE_ITEM;
            }
        }
    }

    /**
     * Tab rows are disabled, so ListView does not treat them as clickable or selectable.
     */
    @Override
    public boolean isEnabled(int position) {
        EventAndClubData item = (EventAndClubData) getItem(position);
        return !item.isTab();
    }

    /**
     * Prefixes the level name to the event title and replaces the first two characters with a
     * bitmap of that name in white on the level color. The image therefore covers the name exactly
     * only when the name is two characters long.
     */
    private SpannableString buildTitleSpan(Context context, Event event) {
        String levelName = Event.getLevelName(context, event.getLevel());
        int levelColor = Event.getLevelColor(event.getLevel());
        String title = levelName + event.getTitle();
        SpannableString ss = new SpannableString(title);
        Bitmap bitmap = BitmapUtils.createTextBitmap(levelName, 13f, Color.WHITE, levelColor, 3);
        ImageSpan span = new ImageSpan(context, bitmap);
        ss.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Holds one item row's title, check icon and id label, bound by ButterKnife.inject in the
     * constructor.
     */
    class ItemViewHolder {

        @InjectView(R.id.title_view)
        TextView titleView;

        @InjectView(R.id.check_view)
        ImageView checkView;

        @InjectView(R.id.id_view)
        TextView idView;

        ItemViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    class TabViewHolder {
        @InjectView(R.id.title_view)
        TextView titleView;

        TabViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Holds the two clickable layouts of the club function row.
     */
    class ClubFunctionViewHolder {
        @InjectView(R.id.llClubCreate)
        LinearLayout llClubCreate;
        @InjectView(R.id.llClubJoin)
        LinearLayout llClubJoin;

        ClubFunctionViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
