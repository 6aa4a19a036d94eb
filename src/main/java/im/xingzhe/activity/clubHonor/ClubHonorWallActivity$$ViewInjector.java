/*
 * Binds the eight views of the honor-wall screen from a view source into the activity's fields,
 * and clears them again. inject must run before any of these fields is read; reset sets every one
 * of them back to null.
 */
package im.xingzhe.activity.clubHonor;

import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class ClubHonorWallActivity$$ViewInjector {
  /**
   * Each view is looked up by its ID in source through finder. findRequiredView fails with a
   * message naming the quoted field when the ID is absent, so a layout missing any of these eight
   * IDs stops the whole injection.
   */
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.clubHonor.ClubHonorWallActivity target, Object source) {
    target.clubCupView = (TextView) finder.findRequiredView(source, R.id.clubCupView, "field 'clubCupView'");
    target.clubHonorHistoryView = (TextView) finder.findRequiredView(source, R.id.clubHonorHistoryView, "field 'clubHonorHistoryView'");
    target.functionLayout = (LinearLayout) finder.findRequiredView(source, R.id.functionLayout, "field 'functionLayout'");
    target.gridView = (GridView) finder.findRequiredView(source, R.id.gridView, "field 'gridView'");
    target.luckyBagLayout = (LinearLayout) finder.findRequiredView(source, R.id.luckyBagLayout, "field 'luckyBagLayout'");
    target.honorFunctionLayout = (LinearLayout) finder.findRequiredView(source, R.id.honorFunctionLayout, "field 'honorFunctionLayout'");
    target.refreshView = (PtrFrameLayout) finder.findRequiredView(source, R.id.refreshView, "field 'refreshView'");
    target.scrollView = (ScrollView) finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
  }

  /**
   * Nulls the same eight fields that inject sets. Any field added to inject needs a matching line
   * here.
   */
  public static void reset(im.xingzhe.activity.clubHonor.ClubHonorWallActivity target) {
    target.clubCupView = null;
    target.clubHonorHistoryView = null;
    target.functionLayout = null;
    target.gridView = null;
    target.luckyBagLayout = null;
    target.honorFunctionLayout = null;
    target.refreshView = null;
    target.scrollView = null;
  }
}
