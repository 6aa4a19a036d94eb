/*
 * Binds the icon, name and value views of a career record holder and clears them again.
 */
package im.xingzhe.mvp.view.adapter;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class SportCareerRecordAdapter$ViewHolder$$ViewInjector {
  /**
   * The layout must contain every id listed here, since findRequiredView is used for each of them.
   * The quoted field name is the label passed along with each lookup.
   */
  public static void inject(ButterKnife.Finder finder, final SportCareerRecordAdapter.ViewHolder target, Object source) {
    target.mIvIcon = (android.widget.ImageView) finder.findRequiredView(source, R.id.iv_icon, "field 'mIvIcon'");
    target.mTvName = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_name, "field 'mTvName'");
    target.mTvValue = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_value, "field 'mTvValue'");
  }

  public static void reset(SportCareerRecordAdapter.ViewHolder target) {
    target.mIvIcon = null;
    target.mTvName = null;
    target.mTvValue = null;
  }
}
