/*
 * List adapter for files waiting to be imported. Each row shows the file name, its formatted size,
 * and either an import button or a status text chosen by the item's state. Rows are recycled
 * through a ViewHolder kept in the view tag, and button clicks are reported by position to an
 * optional ImportListener.
 */
package im.xingzhe.activity.more;

import android.content.Context;
import android.graphics.Color;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.activity.LushuImportActivity;

import java.io.File;
import java.util.List;

public class LushuImportAdapter extends BaseAdapter {
    private Context context;
    private List<LushuImportActivity.LushuItem> lushuItems;
    /**
     * May be null; import clicks are then ignored.
     */
    private ImportListener importListener;

    public LushuImportAdapter(Context context, List<LushuImportActivity.LushuItem> lushuItems) {
        this.context = context;
        this.lushuItems = lushuItems;
    }

    public void setImportListener(ImportListener importListener) {
        this.importListener = importListener;
    }

    @Override
    public int getCount() {
        return lushuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return lushuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // New rows are inflated and their holder is stored in the tag; recycled rows reuse the
        // holder from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_lushu_import, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final LushuImportActivity.LushuItem item = lushuItems.get(position);
        File file = item.file;
        viewHolder.lushuName.setText(file.getName());
        viewHolder.lushuSize.setText(Formatter.formatFileSize(context, file.length()));

        // The click listener is replaced on every bind, so a recycled button reports the position
        // it currently shows.
        final int pos = position;
        viewHolder.importBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LushuImportAdapter.this.importListener != null) {
                    LushuImportAdapter.this.importListener.onImportClick(pos);
                }
            }
        });

        // States: 1 waiting, 2 importing (both black text), 3 imported (grey) and 4 failed
        // (orange). Any other value shows the import button and hides the status.
        switch (item.state) {
            case 1: {
                viewHolder.importBtn.setVisibility(View.GONE);
                viewHolder.importState.setVisibility(View.VISIBLE);
                viewHolder.importState.setText("等待中...");
                viewHolder.importState.setTextColor(Color.BLACK);

                break;
            }

            case 2: {
                viewHolder.importBtn.setVisibility(View.GONE);
                viewHolder.importState.setVisibility(View.VISIBLE);
                viewHolder.importState.setText("正在导入...");
                viewHolder.importState.setTextColor(Color.BLACK);

                break;
            }

            case 3: {
                viewHolder.importBtn.setVisibility(View.GONE);
                viewHolder.importState.setVisibility(View.VISIBLE);
                viewHolder.importState.setText("已导入");
                viewHolder.importState.setTextColor(0xFF9B9B9B);

                break;
            }


            case 4: {
                viewHolder.importBtn.setVisibility(View.GONE);
                viewHolder.importState.setVisibility(View.VISIBLE);
                viewHolder.importState.setText("导入失败");
                viewHolder.importState.setTextColor(0xFFF15A24);

                break;
            }

            // Every branch sets both visibilities, so a recycled row does not keep the previous
            // item's look.
            default: {
                viewHolder.importBtn.setVisibility(View.VISIBLE);
                viewHolder.importState.setVisibility(View.GONE);
                viewHolder.importState.setText("");

                break;
            }
        }

        return convertView;
    }

    class ViewHolder {
        public View itemView;
        @InjectView(R.id.lushuName)
        TextView lushuName;
        @InjectView(R.id.lushuSize)
        TextView lushuSize;
        @InjectView(R.id.importBtn)
        Button importBtn;

        @InjectView(R.id.importState)
        TextView importState;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            // ButterKnife fills the @InjectView fields from this row's views.
            ButterKnife.inject(this, itemView);
        }
    }

    /**
     * Implemented by the host to start an import for the tapped position.
     */
    public interface ImportListener {
        public void onImportClick(int pos);
    }
}
