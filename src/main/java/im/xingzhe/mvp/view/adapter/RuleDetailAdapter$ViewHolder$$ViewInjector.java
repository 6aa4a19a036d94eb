/*
 * Binds the icon and text views of a rule detail holder and clears them again.
 */
package im.xingzhe.mvp.view.adapter;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class RuleDetailAdapter$ViewHolder$$ViewInjector {
  /**
   * Both ids must be present in the layout, since each one is looked up with findRequiredView.
   */
  public static void inject(ButterKnife.Finder finder, final RuleDetailAdapter.ViewHolder target, Object source) {
    target.itemIcon = (android.widget.ImageView) finder.findRequiredView(source, R.id.itemIcon, "field 'itemIcon'");
    target.itemText = (android.widget.TextView) finder.findRequiredView(source, R.id.itemText, "field 'itemText'");
  }

  public static void reset(RuleDetailAdapter.ViewHolder target) {
    target.itemIcon = null;
    target.itemText = null;
  }
}
