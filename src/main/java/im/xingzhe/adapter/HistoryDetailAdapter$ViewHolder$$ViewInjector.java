/*
 * Binds the name and value TextViews of a HistoryDetailAdapter row holder, failing with the quoted
 * field name if an id is missing, and nulls them in reset.
 */
package im.xingzhe.adapter;

import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class HistoryDetailAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final HistoryDetailAdapter.ViewHolder target, Object source) {
    target.nameView = (TextView) finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.valueView = (TextView) finder.findRequiredView(source, R.id.valueView, "field 'valueView'");
  }

  public static void reset(HistoryDetailAdapter.ViewHolder target) {
    target.nameView = null;
    target.valueView = null;
  }
}
