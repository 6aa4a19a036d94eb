/*
 * Binds the selection text view into SelectVH by its required id, failing inject when the layout
 * lacks it; reset nulls it.
 */
package im.xingzhe.adapter;

import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class EventImageSelectionAdapter$SelectVH$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EventImageSelectionAdapter.SelectVH target, Object source) {
    target.selText = (TextView) finder.findRequiredView(source, R.id.tv_sel_text, "field 'selText'");
  }

  public static void reset(EventImageSelectionAdapter.SelectVH target) {
    target.selText = null;
  }
}
