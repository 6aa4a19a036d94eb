/*
 * Shows a list of map items as selectable tiles in a RecyclerView and reports a tap back as the
 * item's position through OnTileChooseListener. Each bind styles a tile from its item. Classic
 * items show a local image resource, while other items load a thumbnail, show their pro name, and
 * show a close marker when not open. The selected item gets a blue label, a selected background
 * and thicker image padding. When proOnly is set, a tap must pass login, pro membership,
 * open-status and pro-level checks before the listener is called. The two lookup methods map an
 * item id back to a list position.
 */
package im.xingzhe.mvp.view.adapter;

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
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.model.database.MapItem;
import im.xingzhe.model.database.ProPerms;
import im.xingzhe.view.GoProDialog;

import java.util.List;

public class MapTileChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<MapItem> mapItems;
    /**
     * May stay null, because each tap checks it before calling.
     */
    OnTileChooseListener listener;
    /**
     * When true, taps go through the login and pro-permission checks in onBindViewHolder. When
     * false, every tap goes straight to the listener.
     */
    boolean proOnly;


    public MapTileChooseAdapter(Context context, List<MapItem> mapItems, boolean proOnly) {
        this.context = context;
        this.mapItems = mapItems;
        this.proOnly = proOnly;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_map_tile_choose, parent, false);
        return new MapTileChooseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        MapTileChooseViewHolder mapTileChooseViewHolder = (MapTileChooseViewHolder) holder;
        final MapItem mapItem = mapItems.get(position);
        // getMapType is the receiver of equals, so every item must carry a non-null map type.
        if (mapItem.getMapType().equals("classic")) {
            mapTileChooseViewHolder.mTvLevelName.setVisibility(View.GONE);
            mapTileChooseViewHolder.mIvMapImg.setImageResource(mapItem.getMapImage());
            mapTileChooseViewHolder.mIvClose.setVisibility(View.GONE);
        } else {
            mapTileChooseViewHolder.mTvLevelName.setVisibility(View.VISIBLE);
            mapTileChooseViewHolder.mTvLevelName.setText(mapItem.getProName());
            GlideUtils.with(context).load(mapItem.getThumbnail()).into(mapTileChooseViewHolder.mIvMapImg);
            // An open status of 1 counts as open. Any other value shows the close marker over the
            // tile.
            if (mapItem.getOpenStatus() == 1) {
                mapTileChooseViewHolder.mIvClose.setVisibility(View.GONE);
            } else {
                mapTileChooseViewHolder.mIvClose.setVisibility(View.VISIBLE);
            }
        }
        mapTileChooseViewHolder.mTvTileLabel.setText(mapItem.getName());
        mapTileChooseViewHolder.mTvTileLabel.setTextColor(context.getResources().getColor(mapItem.isSelected() ? R.color.global_blue_color : R.color.grey_999999));
        mapTileChooseViewHolder.mRlMapTile.setBackgroundResource(mapItem.isSelected() ? R.drawable.map_tile_item_selected_bg : R.drawable.map_tile_trans_item_bg);
        // Padding is 0.5dp for an unselected tile and 1dp for a selected one, converted to pixels
        // for the device's density.
        final int padding = DensityUtil2.dp2px(context, 0.5f + (mapItem.isSelected() ? 0.5f : 0f));
        mapTileChooseViewHolder.mIvMapImg.setPadding(padding, padding, padding, padding);
        // 点击地图皮肤
        mapTileChooseViewHolder.mLlChooseMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order, and each failure ends the tap. Not logged in leads to
                // the login redirect. Missing permissions lead to a silent return. Expired
                // membership leads to the pro dialog. A closed item leads to a toast. A pro level
                // above the user's map skin permission leads to the pro dialog.
                if (proOnly) {
                    if (App.getInstance().isLoggedIn()) {
                        ProPerms perms = ProPerms.getProPerms();
                        if (perms == null) {
                            return;
                        }
                        // getTimeEnd is compared with System.currentTimeMillis, so the end time is
                        // read as epoch milliseconds.
                        if (perms.getTimeEnd() > System.currentTimeMillis()) {
                            if (mapItem.getOpenStatus() == 1) {
                                // Example: an item with pro level 2 passes for a user whose map
                                // skin permission is 2 or 3. A permission of 1 opens the pro
                                // dialog instead.
                                if (mapItem.getProLevel() <= perms.getPerms().getMapSkin()) {
                                    if (listener != null) {
                                        listener.onTileChosen(position);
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
                        App.getInstance().redirectToLogin();
                    }
                } else {
                    if (listener != null) {
                        listener.onTileChosen(position);
                    }
                }
            }
        });
    }

    /**
     * Opens the upgrade dialog with a fixed page address, a source tag and the map-specific image.
     */
    private void showProDialog() {
        GoProDialog dialog = new GoProDialog(context, "http://www.ridingapp.example/app_pro/#/?source=mapgopro", "map_gopro");
        dialog.setImage(R.drawable.ic_pro_more_map).show();
    }

    @Override
    public int getItemCount() {
        return mapItems.size();
    }

    /**
     * Reads the saved tile id from the map_choose_tile setting, using 0 when it is unset, and
     * returns the index of the first item with that id. It returns 0 when nothing matches,
     * including for an empty list.
     */
    public int getSelectedPosition() {
        int tileId = ((BaseSharedPreference) AppSettings.getInstance()).getInt("map_choose_tile", 0);
        for (int i = 0; i < mapItems.size(); i++) {
            if (mapItems.get(i).getMapItemId() == tileId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Uses the same linear search as getSelectedPosition but with an id from the caller. A missing
     * id also yields 0, which looks the same as a match on the first item.
     */
    public int getPositionById(int mapItemId) {
        for (int i = 0; i < mapItems.size(); i++) {
            if (mapItems.get(i).getMapItemId() == mapItemId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Holds one tile's views. The constructor binds them through ButterKnife, so they are set
     * before any bind.
     */
    public class MapTileChooseViewHolder extends RecyclerView.ViewHolder {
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

        public MapTileChooseViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    /**
     * Receives the adapter position of a tile that passed every tap check that applies.
     */
    public interface OnTileChooseListener {
        void onTileChosen(int position);
    }

    public void setListener(OnTileChooseListener listener) {
        this.listener = listener;
    }
}
