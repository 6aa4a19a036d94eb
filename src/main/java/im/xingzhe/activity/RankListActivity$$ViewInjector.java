/*
 * Binds the views of RankListActivity's layout to the activity's package-visible fields and wires
 * the sport-type click to it, matching the activity's @InjectView and @OnClick annotations. inject
 * must run after the content view exists, because every lookup goes through findRequiredView
 * against source. reset clears every field that inject assigned.
 */
package im.xingzhe.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;
import im.xingzhe.view.MyGridView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class RankListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RankListActivity target, Object source) {
    // The third argument only describes the field in the error findRequiredView raises when the id
    // is absent from the layout, so a missing view fails here rather than as a later
    // NullPointerException.
    target.radioGroup = (RadioGroup) finder.findRequiredView(source, R.id.radio_group, "field 'radioGroup'");
    target.personView = (RadioButton) finder.findRequiredView(source, R.id.personView, "field 'personView'");
    target.clubView = (RadioButton) finder.findRequiredView(source, R.id.clubView, "field 'clubView'");
    target.tvRankStyle = (TextView) finder.findRequiredView(source, R.id.tvRankStyle, "field 'tvRankStyle'");
    View view;
    view = finder.findRequiredView(source, R.id.typeView, "field 'typeView' and method 'onSportTypeClick'");
    target.typeView = (TextView) view;
    // Clicks reach onSportTypeClick through ButterKnife's debouncing listener, which ignores
    // repeated clicks arriving in quick succession.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.onSportTypeClick(clickedView);
        }
      });
    target.imageView = (ImageView) finder.findRequiredView(source, R.id.imageView, "field 'imageView'");
    target.gridView = (MyGridView) finder.findRequiredView(source, R.id.gridView, "field 'gridView'");
    target.sportRankLayout = (RelativeLayout) finder.findRequiredView(source, R.id.sportRankLayout, "field 'sportRankLayout'");
    target.refreshView = (PtrClassicFrameLayout) finder.findRequiredView(source, R.id.refreshView, "field 'refreshView'");
    target.scrollView = (ScrollView) finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.mainTeamEmpty = (TextView) finder.findRequiredView(source, R.id.tv_setup_main_club, "field 'mainTeamEmpty'");
  }

  /**
   * Nulls the same eleven fields that inject set; typeView's click listener is left in place.
   */
  public static void reset(RankListActivity target) {
    target.radioGroup = null;
    target.personView = null;
    target.clubView = null;
    target.tvRankStyle = null;
    target.typeView = null;
    target.imageView = null;
    target.gridView = null;
    target.sportRankLayout = null;
    target.refreshView = null;
    target.scrollView = null;
    target.mainTeamEmpty = null;
  }
}
