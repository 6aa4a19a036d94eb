/*
 * Shows files held on a device in a RecyclerView, one XossGMemoryBean per row, with a title, a
 * detail line, a sync state and an optional select icon. setBeans and setSelectMode replace state
 * and redraw the whole list. Selection is stored on each bean, and getSelectedBeans collects the
 * beans whose flag is set. Clicks and long clicks are forwarded by position to listeners set from
 * outside.
 */
package im.xingzhe.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.lib.devices.core.sync.FitDeviceFile;
import im.xingzhe.model.XossGMemoryBean;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

public class XossGMemoryAdapter extends RecyclerView.Adapter {
    /**
     * Must be set through setBeans before the list is laid out, because getItemCount, bindHolder
     * and getSelectedBeans read it directly.
     */
    List<XossGMemoryBean> beans;
    /**
     * When true, every row shows its select icon. Change it through setSelectMode so that all rows
     * are rebound.
     */
    boolean selectMode = false;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds every holder through createHolder.
        bindHolder((ViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.iv_select)
        ImageView mIvSelect;
        @InjectView(R.id.tv_date)
        TextView mTvDate;
        @InjectView(R.id.tv_distance)
        TextView mTvDistance;
        @InjectView(R.id.iv_status)
        ImageView mIvStatus;
        @InjectView(R.id.tv_status)
        TextView mTvStatus;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }

    public void setBeans(List<XossGMemoryBean> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    /**
     * Returns a new list in the order of beans; it is empty when nothing is selected.
     */
    public List<XossGMemoryBean> getSelectedBeans() {
        List<XossGMemoryBean> list = new ArrayList<>();
        for (XossGMemoryBean bean : beans) {
            if (bean.isSelected()) {
                list.add(bean);
            }
        }
        return list;
    }

    @NonNull
    public ViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_memory_xoss_g, parent, false));
    }

    public void bindHolder(@NonNull final ViewHolder holder, final int position) {
        XossGMemoryBean bean = beans.get(position);
        FitDeviceFile fitDeviceFile = bean.getDeviceFile();

        // The title uses the file's creation time, formatted as a date and time, and falls back to
        // the file name when that time is zero or negative.
        String name = null;
        long createTime = fitDeviceFile.getCreateTime();
        if (createTime > 0) {
            name = TimeFormatter.formatDateTime(fitDeviceFile.getCreateTime());
        } else {
            name = fitDeviceFile.getName();
        }

        // When both sources give null or empty text, the date view is left as it was.
        if (name != null && !name.isEmpty()) {
            holder.mTvDate.setText(name);
        }

        // The detail falls back in order: length, then file size, then modified time. Example: a
        // length of 12500 is divided by 1000 to give 12.5, which goes to formatMeters before "Km"
        // is appended.
        String detail = null;
        long length = fitDeviceFile.getLength();
        if (length > 0) {
            detail = AppUtils.formatMeters((double) length / 1000) + "Km";
        } else {
            long size = fitDeviceFile.getSize();
            if (size > 0) {
                // formatFileSize builds a size string using the application context.
                detail = Formatter.formatFileSize(App.getInstance(), size);
            } else {
                long m = fitDeviceFile.getModifiedTime();
                if (m > 0) {
                    detail = TimeFormatter.DATE_FORMAT.format(m);
                }
            }
        }

        // Unlike the title, the detail is cleared to empty when no source gave a value.
        if (detail != null && !detail.isEmpty()) {
            holder.mTvDistance.setText(detail);
        } else {
            holder.mTvDistance.setText("");
        }

        if (selectMode) {
            holder.mIvSelect.setVisibility(View.VISIBLE);
        } else {
            holder.mIvSelect.setVisibility(View.GONE);
        }

        // Each state sets its own text, color resource and icon visibility, so a recycled row
        // never mixes the two states.
        if (bean.isSynced()) {
            holder.mTvStatus.setText("已同步");
            holder.mIvStatus.setVisibility(View.VISIBLE);
            holder.mTvStatus.setTextColor(App.getInstance().getResources().getColor(R.color.color_21d352));
        } else {
            holder.mTvStatus.setTextColor(App.getInstance().getResources().getColor(R.color.color_fe4545));
            holder.mTvStatus.setText("未同步");
            holder.mIvStatus.setVisibility(View.GONE);
        }

        // The icon follows the selection state even while it is hidden outside select mode.
        if (bean.isSelected()) {
            holder.mIvSelect.setImageResource(R.drawable.ic_xoss_g_selected);
        } else  {
            holder.mIvSelect.setImageResource(R.drawable.ic_xoss_g_no_selected);
        }

        // The listener captures the position passed to this bind. setBeans and setSelectMode
        // rebind all rows through notifyDataSetChanged.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(position);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onLongClick(position, holder.itemView);
                }
                // Returning false leaves the long press unconsumed, so the view can still deliver
                // a normal click when the finger lifts.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    public OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.itemLongClickListener = onItemLongClickListener;
    }

    /**
     * Receives the adapter position of the tapped row.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }

    /**
     * Receives the row's position together with its itemView.
     */
    public interface OnItemLongClickListener {
        void onLongClick(int position, View view);
    }
}
