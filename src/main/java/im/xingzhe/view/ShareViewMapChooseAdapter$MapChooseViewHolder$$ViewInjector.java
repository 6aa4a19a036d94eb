/*
 * Fills a MapChooseViewHolder's seven view fields from the views in source, looked up by id
 * through the Finder, and clears them again in reset. Each view is cast to its field's layout type
 * except the close view, which is kept as a plain View, so any view type may carry that id.
 */
package im.xingzhe.view;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class ShareViewMapChooseAdapter$MapChooseViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.view.ShareViewMapChooseAdapter.MapChooseViewHolder target, Object source) {
    target.mLlChooseMap = (LinearLayout) finder.findRequiredView(source, R.id.ll_choose_map, "field 'mLlChooseMap'");
    target.mRlMapTile = (RelativeLayout) finder.findRequiredView(source, R.id.rl_map_tile, "field 'mRlMapTile'");
    target.mIvMapImg = (ImageView) finder.findRequiredView(source, R.id.iv_map_img, "field 'mIvMapImg'");
    target.mIvClose = finder.findRequiredView(source, R.id.iv_close, "field 'mIvClose'");
    target.mTvLevelName = (TextView) finder.findRequiredView(source, R.id.tv_level_name, "field 'mTvLevelName'");
    target.mTvTileLabel = (TextView) finder.findRequiredView(source, R.id.tv_tile_label, "field 'mTvTileLabel'");
    target.mRlMapChecked = (RelativeLayout) finder.findRequiredView(source, R.id.rl_map_checked, "field 'mRlMapChecked'");
  }

  /**
   * Nulling every field lets the holder release its views; the holder must be injected again
   * before any of them is used.
   */
  public static void reset(im.xingzhe.view.ShareViewMapChooseAdapter.MapChooseViewHolder target) {
    target.mLlChooseMap = null;
    target.mRlMapTile = null;
    target.mIvMapImg = null;
    target.mIvClose = null;
    target.mTvLevelName = null;
    target.mTvTileLabel = null;
    target.mRlMapChecked = null;
  }
}
