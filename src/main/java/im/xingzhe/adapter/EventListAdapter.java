/*
 * Fills the rows of an event list from a list of Event objects. getView first asks the inherited
 * listener for more data when an editable list nears its end. It then reuses or inflates a row and
 * its ViewHolder and writes the cover, joined marker, level-badged title, address, date state,
 * member count and distance. mode changes two things: at 0 each bind sends a view-tracking event,
 * and at 1 the joined marker is hidden.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import im.xingzhe.R;
import im.xingzhe.analytics.behavior.ModuleTracker;
import im.xingzhe.model.database.Event;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.BitmapUtils;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.view.FontTextView;

import java.text.MessageFormat;
import java.util.List;

/**
 * 显示活动列表的列表适配器
 *
 */
public class EventListAdapter extends CheckableBaseAdapter {
    /**
     * Stored as passed in. A null list gives a count of zero.
     */
    protected List<Event> events;

    // 为 0 时统计活动查看，为 1 时不显示已报名标记
    private int mode = 0;

    public EventListAdapter(List<Event> events) {
        this.events = events;
    }

    @Override
    public Object getItem(int i) {
        return events.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids do not stay with an event when rows are inserted or
        // removed.
        return i;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return events != null ? events.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        BikeLogger.logBike("position = " + position + " size = " + events.size() + " , " + dirty + ", " + editable);
        // Paging trigger: when an editable list binds one of its last two rows, dirty is set and
        // refresh is called once. dirty then blocks further calls until it is cleared. With 20
        // events, binding position 18 or 19 fires it.
        if (editable && !dirty && listener != null) {
            if (position >= events.size() - 2) {
                dirty = true;
                listener.refresh();
            }
        }

        Event event = (Event) getItem(position);
        ViewHolder viewHolder;
        // The holder is created once per inflated row and kept as its tag, so view lookup runs
        // only on inflation.
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.event_list_item, viewGroup, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // This runs on every bind, so scrolling back over a row sends the tracking event again.
        if (mode == 0) {
            // 查看活动
            ModuleTracker.forActivity().viewEvent().itemId(String.valueOf(event.getId())).send();
        }

        // 封面
        Glide.with(viewGroup.getContext()).load(event.getCoverUrl())
                .apply(new RequestOptions().placeholder(R.drawable.ic_placeholder)
                        .transform(new RoundedCorners(6))
                ).into(viewHolder.eventCover);

        // 已报名
        viewHolder.eventJoinedView.setVisibility(event.isJoined() && mode != 1 ? View.VISIBLE : View.GONE);

        // 标题
        viewHolder.eventTitle.setText(buildTitle(viewGroup.getContext(), event));

        // 地点
        viewHolder.eventAddress.setText(event.getStartAddr());

        // 日期
        long now = System.currentTimeMillis();
        // The checks run in order. A start time still ahead wins even if the end time has passed.
        // Otherwise, an end at or before now means finished, and anything else means in progress.
        long start = event.getStartTime();
        long end = event.getEndTime();
        // 未开始
        if (start > now) {
            viewHolder.eventDateIcon.setImageResource(R.drawable.date_green);
            long duration = start - now;
            // One day is 24*60*60*1000 = 86,400,000 ms. A start 5 hours ahead shows the "will
            // begin" label. A start 30 hours ahead gives 108,000,000 ms, which is not under a day,
            // so the duration is formatted instead.
            if (duration < 24 * 60 * 60 * 1000) { // 小于1天，则显示 即将开始
                viewHolder.eventDateText.setText(R.string.event_list_date_label_will_begin);
            } else {
                viewHolder.eventDateText.setText(TimeFormatter.formatDuration(duration));
            }

        } else if (end <= now ) {
            viewHolder.eventDateIcon.setImageResource(R.drawable.date_grey);
            viewHolder.eventDateText.setText(R.string.event_list_date_label_finish);
        } else {
            // 进行中
            viewHolder.eventDateIcon.setImageResource(R.drawable.ic_event_date_blue);
            viewHolder.eventDateText.setText(R.string.event_list_date_label_doing);
        }

        // 人数
        viewHolder.eventMemberCount.setText(convertView.getContext().getString(R.string.event_list_member_num, event.getMemberCount(), event.getMemberLimit()));

        // 距离
        viewHolder.eventDistance.setText(MessageFormat.format("{0,number,#.##} km", event.getDistance()));
        return convertView;
    }

    class ViewHolder {
        @InjectView(R.id.event_cover)
        ImageView eventCover;
        @InjectView(R.id.event_joined_view)
        View eventJoinedView;
        @InjectView(R.id.event_title)
        TextView eventTitle;
        @InjectView(R.id.event_address)
        TextView eventAddress;
        @InjectView(R.id.event_date_icon)
        ImageView eventDateIcon;
        @InjectView(R.id.event_date_text)
        FontTextView eventDateText;
        @InjectView(R.id.event_member_count)
        FontTextView eventMemberCount;
        @InjectView(R.id.event_distance)
        FontTextView eventDistance;
        @InjectView(R.id.select_event)
        CheckBox eventSelector;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Builds the text as level name followed by event title. It draws the level name as white text
     * on the level's color in a bitmap and sets that as an ImageSpan over characters 0 to 2. The
     * span therefore replaces exactly the first two characters with the badge, which covers the
     * whole prefix only when the level name is two characters long. A combined text shorter than
     * two characters makes setSpan throw.
     */
    private SpannableString buildTitle (Context context, Event event) {
        String prefix = Event.getLevelName(context, event.getLevel());
        int color = Event.getLevelColor(event.getLevel());
        String title = prefix + event.getTitle();
        Bitmap bmp = BitmapUtils.createTextBitmap(prefix, 13, Color.WHITE, color, 3);
        SpannableString content = new SpannableString(title);
        content.setSpan(new ImageSpan(context, bmp), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return content;
    }
}
