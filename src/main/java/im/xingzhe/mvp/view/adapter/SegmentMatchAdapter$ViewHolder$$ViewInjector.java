/*
 * Binds the name, time and arrow views of a segment match holder and clears them again.
 */
package im.xingzhe.mvp.view.adapter;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class SegmentMatchAdapter$ViewHolder$$ViewInjector {
  /**
   * Every id here must exist in the layout, because each lookup uses findRequiredView. A missing
   * id fails at injection time rather than when the field is used.
   */
  public static void inject(ButterKnife.Finder finder, final SegmentMatchAdapter.ViewHolder target, Object source) {
    target.mTvName = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_name, "field 'mTvName'");
    target.mTvTime = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_time, "field 'mTvTime'");
    target.mIvArrow = (android.widget.ImageView) finder.findRequiredView(source, R.id.iv_arrow, "field 'mIvArrow'");
  }

  public static void reset(SegmentMatchAdapter.ViewHolder target) {
    target.mTvName = null;
    target.mTvTime = null;
    target.mIvArrow = null;
  }
}
