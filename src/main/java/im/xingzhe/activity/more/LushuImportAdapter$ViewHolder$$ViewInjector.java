/*
 * Binds the four views of a LushuImportAdapter row holder by resource id through ButterKnife's
 * Finder, and reset clears them all to null. findRequiredView uses the quoted field name in its
 * error when an id is missing from the row layout.
 */
package im.xingzhe.activity.more;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class LushuImportAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final LushuImportAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lushuName, "field 'lushuName'");
    target.lushuName = (TextView) view;
    view = finder.findRequiredView(source, R.id.lushuSize, "field 'lushuSize'");
    target.lushuSize = (TextView) view;
    view = finder.findRequiredView(source, R.id.importBtn, "field 'importBtn'");
    target.importBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.importState, "field 'importState'");
    target.importState = (TextView) view;
  }

  /**
   * Drops the view references so the holder no longer points at the row views.
   */
  public static void reset(LushuImportAdapter.ViewHolder target) {
    target.lushuName = null;
    target.lushuSize = null;
    target.importBtn = null;
    target.importState = null;
  }
}
