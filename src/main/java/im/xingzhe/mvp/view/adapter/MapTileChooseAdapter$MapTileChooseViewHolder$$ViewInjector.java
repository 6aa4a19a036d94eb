/*
 * Binds the six view fields of a map tile holder to views found in its item layout, and clears
 * them again.
 */
package im.xingzhe.mvp.view.adapter;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class MapTileChooseAdapter$MapTileChooseViewHolder$$ViewInjector {
  /**
   * Each lookup goes through findRequiredView, so the layout must contain every listed id, and the
   * quoted field name is the label passed along with that lookup. Only mIvClose is stored as a
   * plain View, which matches its declared field type.
   */
  public static void inject(ButterKnife.Finder finder, final MapTileChooseAdapter.MapTileChooseViewHolder target, Object source) {
    target.mLlChooseMap = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.ll_choose_map, "field 'mLlChooseMap'");
    target.mRlMapTile = (android.widget.RelativeLayout) finder.findRequiredView(source, R.id.rl_map_tile, "field 'mRlMapTile'");
    target.mIvMapImg = (android.widget.ImageView) finder.findRequiredView(source, R.id.iv_map_img, "field 'mIvMapImg'");
    target.mIvClose = finder.findRequiredView(source, R.id.iv_close, "field 'mIvClose'");
    target.mTvLevelName = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_level_name, "field 'mTvLevelName'");
    target.mTvTileLabel = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_tile_label, "field 'mTvTileLabel'");
  }

  /**
   * Sets every bound field to null so the holder drops its view references. The views themselves
   * are left as they are.
   */
  public static void reset(MapTileChooseAdapter.MapTileChooseViewHolder target) {
    target.mLlChooseMap = null;
    target.mRlMapTile = null;
    target.mIvMapImg = null;
    target.mIvClose = null;
    target.mTvLevelName = null;
    target.mTvTileLabel = null;
  }
}
