/*
 * Lists seven fixed sport type codes as icon-and-name cells, looking up both resources through
 * SportTypeResources. setVisible empties or restores the list by changing the reported count,
 * while the array stays as it is.
 */
package im.xingzhe.mvp.view.sport;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.util.SportTypeResources;

/**
 * 运动类型选择
 */
public class SportTypeAdapter extends RecyclerView.Adapter<SportTypeAdapter.SportTypeViewHolder> {

    /**
     * Display order of the codes; getType maps a position back to one of them.
     */
    private int[] types = {3, 2, 1, 6, 5, 8, 0};

    private boolean visible = true;

    @Override
    public SportTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View convertView = inflater.inflate(R.layout.item_sport_type_chooser, parent, false);
        return new SportTypeViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(SportTypeViewHolder holder, int position) {
        int type = types[position];
        holder.iconView.setImageResource(SportTypeResources.getSportTabIconRes(type));
        holder.textView.setText(SportTypeResources.getSportNameRes(type));
    }

    /**
     * Scales up from 0.2 and fades in over 200 ms after a delay of 100 ms plus 40 ms per position,
     * e.g. position 3 starts at 220 ms.
     */
    private void animateItemIn(View view, int position) {
        view.setAlpha(0);
        view.setScaleX(0.2f);
        view.setScaleY(0.2f);
        view.animate()
            .setStartDelay(position * 40 + 100)
            .scaleY(1f)
            .scaleX(1f)
            .alpha(1f)
            .setDuration(200L)
            .setInterpolator(new DecelerateInterpolator())
            .start();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Reports 0 while hidden, so no rows are bound.
        return visible ? types.length : 0;
    }

    /**
     * Out-of-range positions, including -1, fall back to code 3, the first entry.
     */
    public int getType(int position) {
        if (position < 0 || position >= types.length) {
            return 3;
        }

        return types[position];
    }

    static class SportTypeViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView textView;

        private SportTypeViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.item_sport_type_icon);
            textView = (TextView) itemView.findViewById(R.id.item_sport_type_text);
        }
    }
}
