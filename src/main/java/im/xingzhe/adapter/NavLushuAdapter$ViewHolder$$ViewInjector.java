/*
 * Binds the title and distance text views of a navigation route chooser row onto
 * NavLushuAdapter.ViewHolder, and reset nulls both so the holder drops them.
 */
package im.xingzhe.adapter;

import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class NavLushuAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NavLushuAdapter.ViewHolder target, Object source) {
    target.titleView = (TextView) finder.findRequiredView(source, R.id.tv_lushu_title, "field 'titleView'");
    target.distanceView = (TextView) finder.findRequiredView(source, R.id.tv_lushu_distance, "field 'distanceView'");
  }

  public static void reset(NavLushuAdapter.ViewHolder target) {
    target.titleView = null;
    target.distanceView = null;
  }
}
