/*
 * Looks up the search box, result list, pull-to-refresh frame and search button of an
 * EventSearchActivity by id and casts them into its fields. It also wires the box's editor action
 * and the button's click to the activity's search handlers. reset later sets the three view fields
 * back to null.
 */
package im.xingzhe.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class EventSearchActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.EventSearchActivity target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is missing, so every view
    // looked up here must exist in the layout.
    view = finder.findRequiredView(source, R.id.searchEdit, "field 'searchEdit' and method 'onEditFinish'");
    target.searchEdit = (EditText) view;
    ((TextView) view).setOnEditorActionListener(
      new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(
          TextView p0,
          int p1,
          KeyEvent p2) {
          // Every editor action starts a search, whatever its action id or key event; the value
          // returned by onEditFinish decides whether the action counts as handled.
          return target.onEditFinish();
        }
      });
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (ListView) view;
    view = finder.findRequiredView(source, R.id.refreshView, "field 'refreshView'");
    target.refreshView = (PtrFrameLayout) view;
    view = finder.findRequiredView(source, R.id.searchBtn, "method 'onSearchClick'");
    // DebouncingOnClickListener drops a click that comes right after another, so quick repeated
    // taps start one search.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0) {
          target.onSearchClick();
        }
      });
  }

  public static void reset(im.xingzhe.activity.EventSearchActivity target) {
    target.searchEdit = null;
    target.listView = null;
    target.refreshView = null;
  }
}
