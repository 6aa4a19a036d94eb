/*
 * Shows the activity's ImportItem list as rows with the file name, formatted size and import
 * state. getView reuses recycled row views through a ViewHolder kept in each view's tag. A tap on
 * a row's image is passed, with its position, to the listener the activity sets. The list
 * reference comes from the activity, so items it adds or removes show here after
 * notifyDataSetChanged.
 */
package im.xingzhe.fileimport;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;

import java.io.File;
import java.util.List;

public class FitListAdapter extends BaseAdapter {

    private Context context;
    private List<FitListActivity.ImportItem> items;
    private OnImageClickListener itemClickListener;

    public FitListAdapter(Context context, List<FitListActivity.ImportItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnImageClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder = null;
        // A new row is inflated and its holder stored in the tag; a recycled row reuses its stored
        // holder and skips the view lookups.
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            rowView = inflater.inflate(R.layout.fit_list_item, parent, false);
            // configure view holder
            viewHolder = new ViewHolder(rowView);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // fill data
        FitListActivity.ImportItem importItem = items.get(position);
        File file = importItem.file;
        viewHolder.nameView.setText(file.getName());
        viewHolder.sizeView.setText(Formatter.formatFileSize(context, file.length()));
        // The listener is set again on every bind, so a recycled image reports the position it now
        // shows rather than the one it was created for.
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onImageClick(position);
            }
        });

        // Unknown state values fall to the default branch and look like IDLE. Only IDLE and FAILED
        // show the image, which matches the states the activity accepts when a tap queues a row.
        switch (importItem.state) {
        case FitListActivity.ImportItem.STATE_IDLE:
        default:
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.stateView.setVisibility(View.GONE);
            viewHolder.stateView.setText("");
            break;
            
        case FitListActivity.ImportItem.STATE_WAITING:
            viewHolder.imageView.setVisibility(View.GONE);
            viewHolder.stateView.setVisibility(View.VISIBLE);
            viewHolder.stateView.setText("等待中...");
            viewHolder.stateView.setTextColor(0xff000000);
            break;
            
        case FitListActivity.ImportItem.STATE_PARSING:
            viewHolder.imageView.setVisibility(View.GONE);
            viewHolder.stateView.setVisibility(View.VISIBLE);
            viewHolder.stateView.setText("正在解析...");
            viewHolder.stateView.setTextColor(0xff000000);
            break;
            
        case FitListActivity.ImportItem.STATE_IMPORTED:
            viewHolder.imageView.setVisibility(View.GONE);
            viewHolder.stateView.setVisibility(View.VISIBLE);
            viewHolder.stateView.setText("已导入");
            viewHolder.stateView.setTextColor(0xFF9B9B9B);
            break;
            
        // A failed row shows both its message and the image, so a tap can queue it again.
        case FitListActivity.ImportItem.STATE_FAILED:
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.stateView.setVisibility(View.VISIBLE);
            viewHolder.stateView.setText("解析失败");
            viewHolder.stateView.setTextColor(0xFFF15A24);
            break;
        }

        return rowView;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the position itself; the activity's context menu reads this id as the index of the
     * row to delete.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface OnImageClickListener {
        void onImageClick(int position);
    }

    /**
     * Holds one row's child views, which ButterKnife finds once from the inflated layout.
     */
    public class ViewHolder {

        public View rootView;
        @InjectView(R.id.nameView)
        TextView nameView;
        @InjectView(R.id.sizeView)
        TextView sizeView;
        @InjectView(R.id.imageView)
        ImageView imageView;
        @InjectView(R.id.stateView)
        TextView stateView;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            ButterKnife.inject(this, rootView);
        }
    }
}
