/*
 * Copies the three views of a share item row into a ShareViewHolder and clears them again: inject
 * looks each one up by id in source through the Finder and casts it to the field's type, and reset
 * sets the same three fields to null.
 */
package im.xingzhe.view;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class ShareViewHorizontal$ShareAdapter$ShareViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.view.ShareViewHorizontal.ShareAdapter.ShareViewHolder target, Object source) {
    target.shareViewGroup = (LinearLayout) finder.findRequiredView(source, R.id.item_share_ll, "field 'shareViewGroup'");
    target.shareIconView = (ImageView) finder.findRequiredView(source, R.id.item_share_icon, "field 'shareIconView'");
    target.shareTextView = (TextView) finder.findRequiredView(source, R.id.item_share_text, "field 'shareTextView'");
  }

  public static void reset(im.xingzhe.view.ShareViewHorizontal.ShareAdapter.ShareViewHolder target) {
    target.shareViewGroup = null;
    target.shareIconView = null;
    target.shareTextView = null;
  }
}
