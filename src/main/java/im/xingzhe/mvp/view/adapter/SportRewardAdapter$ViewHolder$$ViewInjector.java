/*
 * Binds the picture, title and button views of a reward holder and clears them again.
 */
package im.xingzhe.mvp.view.adapter;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class SportRewardAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SportRewardAdapter.ViewHolder target, Object source) {
    // Each lookup uses findRequiredView, so the reward layout must contain all three ids. The
    // quoted field name is the label passed along with each lookup.
    target.mIvReward = (android.widget.ImageView) finder.findRequiredView(source, R.id.iv_reward, "field 'mIvReward'");
    target.mTvRewardTitle = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_reward_title, "field 'mTvRewardTitle'");
    target.mBtnReceive = (android.widget.Button) finder.findRequiredView(source, R.id.btn_receive, "field 'mBtnReceive'");
  }

  public static void reset(SportRewardAdapter.ViewHolder target) {
    target.mIvReward = null;
    target.mTvRewardTitle = null;
    target.mBtnReceive = null;
  }
}
