/*
 * Binds the four views of a medal cell onto MedalAdapter.ViewHolder, and reset nulls them again.
 */
package im.xingzhe.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class MedalAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MedalAdapter.ViewHolder target, Object source) {
    // Each lookup names its field for the error raised when that view is missing.
    target.imageView = (ImageView) finder.findRequiredView(source, R.id.imageView, "field 'imageView'");
    target.titleView = (TextView) finder.findRequiredView(source, R.id.titleView, "field 'titleView'");
    target.newMedal = (TextView) finder.findRequiredView(source, R.id.newMedal, "field 'newMedal'");
    // bottomLine is kept as a plain View, so it needs no cast.
    target.bottomLine = finder.findRequiredView(source, R.id.bottomLine, "field 'bottomLine'");
  }

  public static void reset(MedalAdapter.ViewHolder target) {
    target.imageView = null;
    target.titleView = null;
    target.newMedal = null;
    target.bottomLine = null;
  }
}
