/*
 * Shows a list of name and value pairs from HistoryData, one row each. getView reuses or inflates
 * a row holder and writes the pair into its two TextViews. The value is always overwritten, so a
 * recycled row never shows an older value.
 */
package im.xingzhe.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.model.HistoryData;

import java.util.List;

/**
 * 历史详细列表
 *
 */
public class HistoryDetailAdapter extends BaseAdapter {
    /**
     * Must not be null, because getCount, getItem and getView read it directly.
     */
    private List<HistoryData> data;

    public HistoryDetailAdapter(List<HistoryData> data) {
        this.data = data;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_detail_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        HistoryData historyData = data.get(position);
        viewHolder.nameView.setText(historyData.getName());
        // Only non-empty values are written. An empty or null value clears valueView.
        if(!TextUtils.isEmpty(historyData.getValue())) {
            viewHolder.valueView.setText(historyData.getValue());
        } else {
            viewHolder.valueView.setText("");
        }

        return convertView;
    }

    /**
     * Keeps the row view in itemView alongside the two injected fields, and is stored as that
     * view's tag.
     */
    public class ViewHolder {
        public View itemView;

        @InjectView(R.id.nameView)
        TextView nameView;
        @InjectView(R.id.valueView)
        TextView valueView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            ButterKnife.inject(this, this.itemView);
        }
    }
}
