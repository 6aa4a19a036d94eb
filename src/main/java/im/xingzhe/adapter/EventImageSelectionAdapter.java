/*
 * Specializes PhotoSelectionAdapter for event images by supplying the add holder from
 * item_layout_select_image and its label. The photo list, maximum count and column number stay
 * with the superclass.
 */
package im.xingzhe.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;

import java.util.List;

public class EventImageSelectionAdapter extends PhotoSelectionAdapter {

    public EventImageSelectionAdapter(int maxCount) {
        super(maxCount);
    }

    public EventImageSelectionAdapter(int maxCount, int columnNum) {
        super(maxCount, columnNum);
    }

    @Override
    public RecyclerView.ViewHolder createAddViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_layout_select_image, parent, false);
        return new SelectVH(view);
    }

    @Override
    public void bindAddViewHolder(RecyclerView.ViewHolder holder) {
        // The label depends on whether any photo is chosen yet: a null or empty list shows the
        // add-image prompt, and one or more photos show continue adding. Holders of other types
        // are left untouched.
        if (holder instanceof SelectVH) {
            List<String> photos = getPhotos();
            ((SelectVH) holder).selText.setText(photos == null || photos.isEmpty() ?
                    R.string.event_create_add_image : R.string.event_create_continue_adding);
        }
    }

    /**
     * Static, so it holds no adapter reference; ButterKnife fills selText before the constructor
     * returns.
     */
    static class SelectVH extends RecyclerView.ViewHolder {

        @InjectView(R.id.tv_sel_text)
        TextView selText;

        public SelectVH(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }
}
