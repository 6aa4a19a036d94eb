/*
 * Lists map skins for sharing and decides whether a tap may select one. bindItem draws each
 * MapItem as free or paid depending on whether its type is "classic", marks the selected item, and
 * remembers its position in selectedPosition. A tap on a free skin, or on a paid skin that the
 * user's pro permissions cover, is passed to the OnMapChooseListener as a position. Other taps
 * lead to login, a pro dialog or a toast. getSavedMapPosition maps the stored map id back to a row
 * so callers can start from the last choice.
 */
package im.xingzhe.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.common.image.GlideUtils;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.model.database.MapItem;
import im.xingzhe.model.database.ProPerms;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;

import java.util.List;

/**
 * 地图类型选择器
 */
class ShareViewMapChooseAdapter extends RecyclerView.Adapter<ShareViewMapChooseAdapter.MapChooseViewHolder> {

    protected Context context;
    protected List<MapItem> mapItems;
    protected OnMapChooseListener listener;
    /**
     * Stays -1 until a selected item is bound; it is written only in bindItem and compared on each
     * tap to ignore taps on the current choice.
     */
    protected int selectedPosition = -1;

    public ShareViewMapChooseAdapter(Context context, List<MapItem> items) {
        this.context = context;
        this.mapItems = items;
    }

    @NonNull
    public MapChooseViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_share_view_map_choose, parent, false);
        return new MapChooseViewHolder(itemView);
    }

    public void bindItem(@NonNull final MapChooseViewHolder holder, final int position) {
        final MapItem item = mapItems.get(position);
        // A "classic" map uses a local image and shows no level label or close marker; any other
        // type loads its thumbnail through Glide.
        final boolean isMapFree = item.getMapType().equals("classic");

        if (isMapFree) {
            holder.mTvLevelName.setVisibility(View.GONE);
            holder.mIvClose.setVisibility(View.GONE);
            holder.mIvMapImg.setImageResource(item.getMapImage());
        } else {
            holder.mTvLevelName.setVisibility(View.VISIBLE);
            holder.mTvLevelName.setText(item.getProName());
            GlideUtils.with(context).load(item.getThumbnail()).into(holder.mIvMapImg);

            // An open status of 1 marks the skin as available and hides the close marker; any
            // other value shows it.
            if (item.getOpenStatus() == 1) {
                holder.mIvClose.setVisibility(View.GONE);
            } else {
                holder.mIvClose.setVisibility(View.VISIBLE);
            }
        }
        holder.mTvTileLabel.setText(item.getName());
        // Selection drives three cues together: a blue label, the selected tile background and the
        // check overlay. Unselected items get a grey label, a transparent background and no
        // overlay.
        holder.mTvTileLabel.setTextColor(context.getResources().getColor(item.isSelected() ? R.color.global_blue_color : R.color.grey_999999));
        holder.mRlMapTile.setBackgroundResource(item.isSelected() ? R.drawable.map_tile_item_selected_bg : R.drawable.map_tile_trans_item_bg);
        holder.mRlMapChecked.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        final int padding = DensityUtil2.dp2px(context, item.isSelected() ? 0.5f : 0.5f);
        holder.mIvMapImg.setPadding(padding, padding, padding, padding);

        // selectedPosition is set while binding, not on click, so it follows the selection that
        // the items report when they are drawn.
        if (item.isSelected()) {
            selectedPosition = position;
        }
        holder.mLlChooseMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paid skins pass four checks in order: the user is logged in, permissions are
                // loaded, the pro term has not ended, and the skin is open with a pro level that
                // the user's map-skin permission reaches. For example, proLevel 2 against a
                // mapSkin permission of 1 opens the pro dialog, while an ended term opens it
                // before the level is checked.
                if (!item.getMapType().equals("classic")) {
                    if (!App.getInstance().isLoggedIn()) {
                        App.getInstance().redirectToLogin();
                        return;
                    }
                    ProPerms proPerms = ProPerms.getProPerms();
                    if (proPerms == null) {
                        // Missing permissions end the tap silently, with no dialog or message.
                        return;
                    }
                    if (proPerms.getTimeEnd() > System.currentTimeMillis()) {
                        if (item.getOpenStatus() == 1) {
                            if (item.getProLevel() <= proPerms.getPerms().getMapSkin()) {
                                if (selectedPosition == position) {
                                    return;
                                }
                                if (listener != null) {
                                    listener.onMapChosen(position);
                                }
                            } else {
                                showProDialog();
                            }
                        } else {
                            App.getInstance().showToast("地图皮肤正在制作中，敬请期待");
                        }
                    } else {
                        showProDialog();
                    }
                } else {
                    // Free skins need no checks; only a repeat tap on the already selected row is
                    // ignored.
                    if (selectedPosition == position) {
                        return;
                    }
                    if (listener != null) {
                        listener.onMapChosen(position);
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public MapChooseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull MapChooseViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return mapItems.size();
    }

    public MapItem getMapItem(int index) {
        return mapItems.get(index);
    }

    /**
     * 获取用户上次选择的地图
     */
    public int getSavedMapPosition() {
        // Reads the stored map item id, 0 if none was saved, and scans for the first row with that
        // id. If none matches, the result is row 0, so the first map acts as the fallback; for
        // example, a stored id of 5 at row 3 returns 3.
        int itemId = ((BaseSharedPreference) AppSettings.getInstance()).getInt("map_choose_tile", 0);

        int index = 0;
        for (int i = 0; i < mapItems.size(); i++) {
            if (mapItems.get(i).getMapItemId() == itemId) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Shows a GoProDialog with the more-maps icon, both when the term has ended and when the level
     * is too low.
     */
    private void showProDialog() {
        GoProDialog dialog = new GoProDialog(context,
                "http://www.app-site.example/pro/#/?source=mapgopro",
                "map_gopro");
        dialog.setIcon(R.drawable.ic_pro_more_map).show();
    }

    public void setMapChooseListener(OnMapChooseListener listener) {
        this.listener = listener;
    }

    public interface OnMapChooseListener {
        /**
         * Receives the adapter position of the tapped row; getMapItem turns it into the MapItem.
         */
        void onMapChosen(int index);
    }

    public static class MapChooseViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.ll_choose_map)
        LinearLayout mLlChooseMap;
        @InjectView(R.id.rl_map_tile)
        RelativeLayout mRlMapTile;
        @InjectView(R.id.iv_map_img)
        ImageView mIvMapImg;
        @InjectView(R.id.iv_close)
        View mIvClose;
        @InjectView(R.id.tv_level_name)
        TextView mTvLevelName;
        @InjectView(R.id.tv_tile_label)
        TextView mTvTileLabel;
        @InjectView(R.id.rl_map_checked)
        RelativeLayout mRlMapChecked;

        public MapChooseViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }
}
