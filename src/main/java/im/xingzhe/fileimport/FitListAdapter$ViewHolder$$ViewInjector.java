/*
 * Fills a FitListAdapter.ViewHolder from a row view. inject looks up the name, size, image and
 * state views by id in source and casts each one to its field's type. reset sets all four fields
 * back to null. findRequiredView fails when one of these ids is missing from the row layout.
 */
package im.xingzhe.fileimport;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class FitListAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FitListAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.nameView = (TextView) view;
    view = finder.findRequiredView(source, R.id.sizeView, "field 'sizeView'");
    target.sizeView = (TextView) view;
    view = finder.findRequiredView(source, R.id.imageView, "field 'imageView'");
    target.imageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.stateView, "field 'stateView'");
    target.stateView = (TextView) view;
  }

  public static void reset(FitListAdapter.ViewHolder target) {
    target.nameView = null;
    target.sizeView = null;
    target.imageView = null;
    target.stateView = null;
  }
}
