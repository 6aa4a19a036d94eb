/*
 * Binds the list view and pull-to-refresh layout of an inflated view into a NewsFragment's
 * package-visible fields by resource id; reset sets both back to null.
 */
package im.xingzhe.fragment;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class NewsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.fragment.NewsFragment target, Object source) {
    target.listView = (android.widget.ListView) finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.refreshView = (in.srain.cube.views.ptr.PtrFrameLayout) finder.findRequiredView(source, R.id.refreshView, "field 'refreshView'");
  }

  public static void reset(im.xingzhe.fragment.NewsFragment target) {
    target.listView = null;
    target.refreshView = null;
  }
}
