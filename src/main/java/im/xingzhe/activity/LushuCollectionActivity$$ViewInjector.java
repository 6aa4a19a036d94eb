/*
 * Binds LushuCollectionActivity's six view fields from the inflated source, with findRequiredView
 * failing if an id is missing. It wires the collectionLushu view, which has no field, to
 * onMakeLushuClick through a debouncing click listener. reset nulls the six fields only; the
 * collectionLushu listener stays on its view.
 */
package im.xingzhe.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class LushuCollectionActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.LushuCollectionActivity target, Object source) {
    View view;
    target.searchView = (ImageView) finder.findRequiredView(source, R.id.searchView, "field 'searchView'");
    target.createView = (ImageView) finder.findRequiredView(source, R.id.createView, "field 'createView'");
    target.titleView = (TextView) finder.findRequiredView(source, R.id.titleView, "field 'titleView'");
    target.collectionList = (ListView) finder.findRequiredView(source, R.id.collectionList, "field 'collectionList'");
    target.refreshView = (PtrFrameLayout) finder.findRequiredView(source, R.id.refreshView, "field 'refreshView'");
    target.emptyBackground = (RelativeLayout) finder.findRequiredView(source, R.id.emptyBackground, "field 'emptyBackground'");
    // Only the click is bound here, so this view is never stored on the target and needs no reset.
    view = finder.findRequiredView(source, R.id.collectionLushu, "method 'onMakeLushuClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onMakeLushuClick();
        }
      });
  }

  /**
   * After reset these fields are null; the activity's refresh code checks refreshView for null
   * before using it.
   */
  public static void reset(im.xingzhe.activity.LushuCollectionActivity target) {
    target.searchView = null;
    target.createView = null;
    target.titleView = null;
    target.collectionList = null;
    target.refreshView = null;
    target.emptyBackground = null;
  }
}
