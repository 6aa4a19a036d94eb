/*
 * Binds the activity's toolbar and function list fields to views found by resource id, failing if
 * either view is missing, and sets both fields back to null on reset.
 */
package im.xingzhe.common.engin;

import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class EnginModeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EnginModeActivity target, Object source) {
    target.toolbar = (Toolbar) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.listView = (ListView) finder.findRequiredView(source, R.id.engin_function_list, "field 'listView'");
  }

  public static void reset(EnginModeActivity target) {
    target.toolbar = null;
    target.listView = null;
  }
}
