/*
 * Binds a list of SportCategory entries to rows that show each title, with at most one row marked
 * selected. The selection is kept as a row index, and setSelectedPosition refreshes only the rows
 * whose selected state changed.
 */
package im.xingzhe.mvp.view.sport;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.xingzhe.R;

import java.util.List;

/**
 * 运动分类适配器
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    /**
     * -1 means no row is selected; onBindViewHolder compares each position against it.
     */
    private int selectedPosition = -1;
    private List<SportCategory> categories;

    public CategoryAdapter(List<SportCategory> categories) {
        this.categories = categories;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new CategoryViewHolder(inflater.inflate(R.layout.item_watchface_sport_item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        final SportCategory sportCategory = categories.get(position);
        holder.titleView.setText(sportCategory.titleRes);
        holder.itemView.setSelected(position == selectedPosition);
    }

    /**
     * A repeat of the current position returns early; otherwise the old row (if any) and the new
     * row are rebound, e.g. moving from 2 to 5 refreshes rows 2 and 5 only.
     */
    public void setSelectedPosition(int position) {
        if (position == selectedPosition) {
            return;
        }

        int oldPos = selectedPosition;
        selectedPosition = position;

        if (oldPos != -1) {
            notifyItemChanged(oldPos);
        }
        notifyItemChanged(selectedPosition);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return categories != null ? categories.size() : 0;
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tv_sport_category_title);
        }
    }
}
