/*
 * Shows watchface thumbnails for a list of SportDisplay items. A weakly held SportListPresenter
 * supplies each item's selection state, sequence index and purchasable goods. Each item's type
 * picks a title string and a local thumbnail; when goods exist, their title and picture replace
 * these, with the local thumbnail as placeholder. The row marked enabled is the one whose type
 * equals selectedType. setItems and setSelectedType do not notify, so callers refresh the list.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.R;
import im.xingzhe.databinding.WatchfaceListThumbBinding;
import im.xingzhe.model.payment.Goods;
import im.xingzhe.mvp.presetner.compare.SportListPresenter;
import im.xingzhe.mvp.view.sportdata.SportDisplay;
import im.xingzhe.util.image.ImageRequest;

import java.lang.ref.WeakReference;
import java.util.List;

public class WatchfaceThumbAdapter extends RecyclerView.Adapter<WatchfaceThumbAdapter.WatchfaceThumbHolder> {

    private List<SportDisplay> items;
    private WeakReference<SportListPresenter> presenterRef;
    private int selectedType;

    public WatchfaceThumbAdapter(SportListPresenter presenter) {
        this.presenterRef = new WeakReference<>(presenter);
    }

    @Override
    public WatchfaceThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_watchface_list_thumb, parent, false);
        return new WatchfaceThumbHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final WatchfaceThumbHolder holder, int position) {
        SportDisplay item = items.get(position);
        // The weak reference is read again on each bind.
        SportListPresenter presenter = presenterRef != null ? presenterRef.get() : null;

        @StringRes int title = titleRes(item.getType());
        @DrawableRes int thumb = thumbDrawable(item.getType());
        Context context = holder.itemView.getContext();
        // Holds the type's title text, which becomes the subtitle when there are no goods.
        String defaultPrice = context.getString(title);
        // Enabled marks the type chosen through setSelectedType, while selected reflects whether
        // the presenter contains the item.
        boolean enabled = selectedType == item.getType();
        boolean selected = presenter.containsItem(item);
        int seq = presenter.indexOfItem(item);
        Goods goods = presenter.getGoods(item);

        WatchfaceListThumbBinding binding = holder.binding;
        binding.setSelected(selected);
        binding.setEnabled(enabled);
        binding.setSubtitle(goods != null ? goods.getTitle() : defaultPrice);
        // 设置按钮提示
        String desc = goods != null && goods.getSku().get(0).getPayment() > 0
                ? context.getString(R.string.sport_watchface_unlock_pro_desc)
                : context.getString(R.string.sport_watchface_unlock_credit_desc, seq);
        binding.setName(desc);
        binding.thumbImage.setImageResource(thumb);
        // Applies the binding values now rather than on the next frame, so the row is correct
        // before it is drawn and before the image request writes to thumbImage.
        binding.executePendingBindings();

        if (goods != null) {
            // Loads the goods picture into thumbImage, showing the local thumbnail until it
            // arrives.
            new ImageRequest().context(context)
                    .load(goods.getPicUrl())
                    .placeholder(thumb)
                    .load(binding.thumbImage);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setItems(List<SportDisplay> items) {
        this.items = items;
    }

    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
    }

    public int getSelectedType() {
        return selectedType;
    }

    /**
     * Matches id against item type and returns the first match, or -1 for no match or an empty
     * list.
     */
    public int indexOfId(int id) {
        if (items == null || items.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            SportDisplay item = items.get(i);
            if (item.getType() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null for a missing list or an out-of-range position.
     */
    public SportDisplay getItem(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Types 1 to 5 each have a thumbnail; any other type gives 0.
     */
    @DrawableRes
    private int thumbDrawable(int type) {
        int drawable = 0;
        switch (type) {
            case 3:
                drawable = R.drawable.ic_running_watchface_thumb;
                break;
            case 4:
                drawable = R.drawable.ic_walk_watchface_thumb;
                break;
            case 1:
                drawable = R.drawable.ic_classic_sport_watchface_thumb;
                break;
            case 5:
                drawable = R.drawable.ic_compass_watchface_thumb;
                break;
            case 2:
                drawable = R.drawable.ic_classic_pro_sport_watchface_thumb;
                break;
        }
        return drawable;
    }

    /**
     * Same types as the thumbnails, plus 100, which shares the compass title; other types give 0.
     */
    @StringRes
    private int titleRes(int type) {
        int drawable = 0;
        switch (type) {
            case 3:
                drawable = R.string.sport_watchface_running_title;
                break;
            case 4:
                drawable = R.string.sport_watchface_walking_title;
                break;
            case 1:
                drawable = R.string.sport_watchface_classic_title;
                break;
            case 5:
            case 100:
                drawable = R.string.sport_watchface_compass_title;
                break;
            case 2:
                drawable = R.string.sport_watchface_classic_pro_title;
                break;
        }
        return drawable;
    }

    /**
     * Holds the data binding created from the row view.
     */
    static class WatchfaceThumbHolder extends RecyclerView.ViewHolder {
        private WatchfaceListThumbBinding binding;

        public WatchfaceThumbHolder(View itemView) {
            super(itemView);
            binding = (WatchfaceListThumbBinding) android.databinding.DataBindingUtil.bind(itemView);
        }
    }
}
