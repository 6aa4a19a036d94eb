/*
 * Binds LushuSearchActivity's search label, text field and start-position row by id into its
 * fields through ButterKnife's finder; each lookup is required. reset nulls the same three fields
 * and leaves the listeners the activity attached in place.
 */
package im.xingzhe.activity;

import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class LushuSearchActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.LushuSearchActivity target, Object source) {
    target.searchLushu = (TextView) finder.findRequiredView(source, R.id.searchLushu, "field 'searchLushu'");
    target.editText = (EditText) finder.findRequiredView(source, R.id.editText, "field 'editText'");
    target.startSearch = (RelativeLayout) finder.findRequiredView(source, R.id.startSearch, "field 'startSearch'");
  }

  public static void reset(im.xingzhe.activity.LushuSearchActivity target) {
    target.searchLushu = null;
    target.editText = null;
    target.startSearch = null;
  }
}
