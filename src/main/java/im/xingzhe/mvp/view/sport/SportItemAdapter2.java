/*
 * Builds one section per SportCategory: a title, a divider on every section but the first, and a
 * three-column FixedGridLayout holding one view per SportItem. A tap on an item goes to the
 * OnItemClickListener. The selected item is matched by id, while the stored section position only
 * decides which sections to refresh.
 */
package im.xingzhe.mvp.view.sport;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.view.FixedGridLayout;

import java.util.List;

/**
 * 运动项目选择适配器
 */
public class SportItemAdapter2 extends RecyclerView.Adapter<SportItemAdapter2.SectionViewHolder> {

    private List<SportCategory> categories;
    private OnItemClickListener listener;

    /**
     * Set by setSelection; -1 means none. Items compare against selectedId, so an id present in
     * several sections is marked in each.
     */
    private int selectedId = -1;
    private int selectedPosition = -1;

    public interface OnItemClickListener {

        void onItemClick(SportItem sportItem);
    }


    public SportItemAdapter2(List<SportCategory> categories, OnItemClickListener listener) {
        this.categories = categories;
        this.listener = listener;
    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new SectionViewHolder(inflater.inflate(R.layout.item_watchface_item_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final SectionViewHolder holder, int position) {
        final SportCategory category = categories.get(position);
        holder.titleView.setText(category.titleRes);
        holder.dividerView.setVisibility(position != 0 ? View.VISIBLE : View.GONE);

        holder.gridLayout.setColumnCount(3);

        // Rounds up to whole rows, e.g. 7 items give 7 / 3 = 2 plus 1 for the remainder, so 3
        // rows.
        final int rowCount = category.items.length / 3
                       + ((category.items.length % 3 > 0) ? 1 : 0);
        holder.gridLayout.setRowCount(rowCount);
        for (int i = 0, size = category.items.length; i < size; i++) {
            SportItem sportItem = category.items[i];
            // Reuses the grid child at the same index when one exists; a freshly inflated view has
            // no parent and is added below.
            View currentView = holder.gridLayout.getChildAt(i);
            View itemView = bindItemView(sportItem, holder.gridLayout, currentView);
            itemView.setSelected(selectedId == sportItem.id);
            if (itemView.getParent() == null) {
                holder.gridLayout.addView(itemView);
            }
        }
    }

    /**
     * With a previous section known, only that section and the new one are rebound, e.g. 0 to 2
     * refreshes sections 0 and 2; the first selection rebinds everything.
     */
    public void setSelection(int selectedPosition, int selectedId) {
        int oldPos = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        this.selectedId = selectedId;

        if (oldPos != -1) {
            notifyItemChanged(oldPos);
            notifyItemChanged(this.selectedPosition);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return categories != null ? categories.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only recycled for the same section
        // and its grid children line up with that category's items.
        return position;
    }

    private View bindItemView(final SportItem item, ViewGroup parent, View reuseView) {
        final Context context = parent.getContext();

        TextView viewForPadding;
        if (reuseView == null) {
            reuseView = LayoutInflater.from(context).inflate(R.layout.item_watchface_sport_item, parent, false);
            viewForPadding = (TextView) reuseView.findViewById(R.id.tv_sport_item);
        } else {
            viewForPadding = (TextView) reuseView.findViewById(R.id.tv_sport_item);

        }

        // Identity check: when the view already shows this item, its icon, text and click handler
        // are kept and only the tag and selected state are set again.
        if (reuseView.getTag() != item) {

            Drawable selectedDrawable = ContextCompat.getDrawable(context, item.iconRes);

            // A second copy is mutated before tinting so the gray tint does not reach the selected
            // drawable loaded from the same resource.
            Drawable normalDrawable = ContextCompat.getDrawable(context, item.iconRes);
            normalDrawable = normalDrawable.mutate();
            normalDrawable = DrawableCompat.wrap(normalDrawable);
            DrawableCompat.setTint(normalDrawable, Color.parseColor("#aeaeae"));

            StateListDrawable drawable = new StateListDrawable();
            // The selected entry goes first because a StateListDrawable uses the first matching
            // state and the wildcard matches every state.
            drawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
            drawable.addState(StateSet.WILD_CARD, normalDrawable);

            viewForPadding.setText(item.titleRes);
            viewForPadding.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

            reuseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
        }

        reuseView.setTag(item);

        return reuseView;

    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        View dividerView;
        FixedGridLayout gridLayout;

        public SectionViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.section_title);
            dividerView = itemView.findViewById(R.id.divider);
            gridLayout = (FixedGridLayout) itemView.findViewById(R.id.grid_layout);
        }
    }
}
