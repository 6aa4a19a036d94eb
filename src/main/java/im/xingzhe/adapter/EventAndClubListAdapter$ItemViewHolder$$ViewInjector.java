/*
 * Binds the title, check and id views of an event or club row into ItemViewHolder. Each lookup is
 * required, so a missing id fails inject with the quoted field name, and reset nulls all three
 * fields.
 */
package im.xingzhe.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class EventAndClubListAdapter$ItemViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EventAndClubListAdapter.ItemViewHolder target, Object source) {
    target.titleView = (TextView) finder.findRequiredView(source, R.id.title_view, "field 'titleView'");
    target.checkView = (ImageView) finder.findRequiredView(source, R.id.check_view, "field 'checkView'");
    target.idView = (TextView) finder.findRequiredView(source, R.id.id_view, "field 'idView'");
  }

  public static void reset(EventAndClubListAdapter.ItemViewHolder target) {
    target.titleView = null;
    target.checkView = null;
    target.idView = null;
  }
}
