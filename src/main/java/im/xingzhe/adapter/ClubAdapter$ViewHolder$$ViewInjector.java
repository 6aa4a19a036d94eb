/*
 * Binds the name text, member count text and marker image of a ClubAdapter row holder from the
 * source with the ButterKnife finder, and reset sets the three fields back to null.
 */
package im.xingzhe.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class ClubAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.adapter.ClubAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.nameView = (TextView) view;
    view = finder.findRequiredView(source, R.id.memberCountView, "field 'memberCountView'");
    target.memberCountView = (TextView) view;
    // As with the other ids, a layout without isDisplayView makes findRequiredView throw.
    view = finder.findRequiredView(source, R.id.isDisplayView, "field 'isDisplayView'");
    target.isDisplayView = (ImageView) view;
  }

  public static void reset(im.xingzhe.adapter.ClubAdapter.ViewHolder target) {
    target.nameView = null;
    target.memberCountView = null;
    target.isDisplayView = null;
  }
}
