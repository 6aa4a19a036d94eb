/*
 * Binds and clears the three view fields of a MedalListVH holder: inject looks up the image, title
 * and new-medal views by id, and reset nulls them again.
 */
package im.xingzhe.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class MedalListVH$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.adapter.holder.MedalListVH target, Object source) {
    View view;
    // Each lookup is required, so a layout missing one of these ids fails with the quoted field
    // name.
    view = finder.findRequiredView(source, R.id.imageView, "field 'imageView'");
    target.imageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.titleView, "field 'titleView'");
    target.titleView = (TextView) view;
    view = finder.findRequiredView(source, R.id.newMedal, "field 'newMedal'");
    target.newMedal = (TextView) view;
  }

  public static void reset(im.xingzhe.adapter.holder.MedalListVH target) {
    target.imageView = null;
    target.titleView = null;
    target.newMedal = null;
  }
}
