/*
 * Binds the title text view and check image view of an AltitudeLushuSelectListAdapter row holder
 * by looking up each id in the source through the ButterKnife finder, and sets both fields back to
 * null in reset.
 */
package im.xingzhe.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class AltitudeLushuSelectListAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.adapter.AltitudeLushuSelectListAdapter.ViewHolder target, Object source) {
    View view;
    // ButterKnife's findRequiredView throws when the id is missing from the source, so the row
    // layout must contain both views.
    view = finder.findRequiredView(source, R.id.title_view, "field 'titleView'");
    target.titleView = (TextView) view;
    view = finder.findRequiredView(source, R.id.check_view, "field 'checkView'");
    target.checkView = (ImageView) view;
  }

  public static void reset(im.xingzhe.adapter.AltitudeLushuSelectListAdapter.ViewHolder target) {
    target.titleView = null;
    target.checkView = null;
  }
}
