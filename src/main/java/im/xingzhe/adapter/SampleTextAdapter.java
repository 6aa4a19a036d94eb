/*
 * Shows ten plain TextView rows with no backing data, each labeled "item :" followed by its
 * position.
 */
package im.xingzhe.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

public class SampleTextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        return new SimpleViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView textView = (TextView) holder.itemView;
        textView.setText("item :  " + position);
    }

    @Override
    public int getItemCount() {
        // The count is fixed at 10, so positions 0 to 9 are created and bound.
        return 10;
    }
}
