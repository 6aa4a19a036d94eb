/*
 * Binds the views of the event creation screen to the activity's fields and connects five
 * clickable containers and the submit button to the activity's handler methods. inject looks up
 * each view through the given ButterKnife.Finder, which resolves ids against the source object,
 * casts it to the field's type and stores it. reset clears the same fields again. inject has to
 * run after the layout is set, and reset undoes only the field assignments, not the click
 * listeners.
 */
package im.xingzhe.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

public class EventCreateActivity$$ViewInjector {
  /**
   * target is final so the anonymous click listeners below can capture it, and each handler calls
   * back into this one activity instance. findRequiredView fails with the quoted description if an
   * id is absent from the source, so every id listed here must exist in the layout.
   */
  public static void inject(ButterKnife.Finder finder, final EventCreateActivity target, Object source) {
    target.titleEdit = (EditText) finder.findRequiredView(source, R.id.titleEdit, "field 'titleEdit'");
    target.descptionEdit = (EditText) finder.findRequiredView(source, R.id.descptionEdit, "field 'descptionEdit'");
    target.startPointView = (TextView) finder.findRequiredView(source, R.id.startPointView, "field 'startPointView'");
    // view is reused for each binding that also needs a click listener, so the same found view can
    // be cast into the field and also given the listener.
    View view;
    view = finder.findRequiredView(source, R.id.startPointContainer, "field 'startPointContainer' and method 'onStartPointClick'");
    target.startPointContainer = (LinearLayout) view;
    // DebouncingOnClickListener drops rapid repeated taps, so a quick double tap opens a single
    // picker or screen rather than two.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onStartPointClick();
        }
      });
    target.lushuView = (TextView) finder.findRequiredView(source, R.id.lushuView, "field 'lushuView'");
    view = finder.findRequiredView(source, R.id.lushuContainer, "field 'lushuContainer' and method 'onLushuClick'");
    target.lushuContainer = (LinearLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onLushuClick();
        }
      });
    target.distanceView = (EditText) finder.findRequiredView(source, R.id.distanceView, "field 'distanceView'");
    target.distanceContainer = (LinearLayout) finder.findRequiredView(source, R.id.distanceContainer, "field 'distanceContainer'");
    target.levelView = (TextView) finder.findRequiredView(source, R.id.levelView, "field 'levelView'");
    view = finder.findRequiredView(source, R.id.levelContainer, "field 'levelContainer' and method 'onLevelClick'");
    target.levelContainer = (LinearLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onLevelClick();
        }
      });
    target.startTimeView = (TextView) finder.findRequiredView(source, R.id.startTimeView, "field 'startTimeView'");
    view = finder.findRequiredView(source, R.id.startTimeContainer, "field 'startTimeContainer' and method 'onStartTimeClick'");
    target.startTimeContainer = (LinearLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onStartTimeClick();
        }
      });
    target.endTimeView = (TextView) finder.findRequiredView(source, R.id.endTimeView, "field 'endTimeView'");
    view = finder.findRequiredView(source, R.id.endTimeContainer, "field 'endTimeContainer' and method 'onEndTimeClick'");
    target.endTimeContainer = (LinearLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onEndTimeClick();
        }
      });
    target.costView = (EditText) finder.findRequiredView(source, R.id.costView, "field 'costView'");
    target.costContainer = (LinearLayout) finder.findRequiredView(source, R.id.costContainer, "field 'costContainer'");
    target.memberLimitView = (EditText) finder.findRequiredView(source, R.id.memberLimitView, "field 'memberLimitView'");
    target.memberLimitContainer = (LinearLayout) finder.findRequiredView(source, R.id.memberLimitContainer, "field 'memberLimitContainer'");
    target.phoneView = (TextView) finder.findRequiredView(source, R.id.phoneView, "field 'phoneView'");
    target.phoneContainer = (LinearLayout) finder.findRequiredView(source, R.id.phoneContainer, "field 'phoneContainer'");
    target.eventImages = (RecyclerView) finder.findRequiredView(source, R.id.rv_event_images, "field 'eventImages'");
    // The field name and the layout id differ for the submit button: the field is createBtn, the
    // id is tv_create_event, and its clicks go to onCommitClick.
    view = finder.findRequiredView(source, R.id.tv_create_event, "field 'createBtn' and method 'onCommitClick'");
    target.createBtn = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onCommitClick();
        }
      });
    // The scroll view is bound last; the activity calls requestLayout on it when the keyboard
    // shows or hides the submit button.
    target.scrollView = (ScrollView) finder.findRequiredView(source, R.id.cv_scroller, "field 'scrollView'");
  }

  /**
   * Sets every field that inject assigned back to null so the activity stops holding its views.
   * The click listeners attached in inject stay on the views themselves.
   */
  public static void reset(EventCreateActivity target) {
    target.titleEdit = null;
    target.descptionEdit = null;
    target.startPointView = null;
    target.startPointContainer = null;
    target.lushuView = null;
    target.lushuContainer = null;
    target.distanceView = null;
    target.distanceContainer = null;
    target.levelView = null;
    target.levelContainer = null;
    target.startTimeView = null;
    target.startTimeContainer = null;
    target.endTimeView = null;
    target.endTimeContainer = null;
    target.costView = null;
    target.costContainer = null;
    target.memberLimitView = null;
    target.memberLimitContainer = null;
    target.phoneView = null;
    target.phoneContainer = null;
    target.eventImages = null;
    target.createBtn = null;
    target.scrollView = null;
  }
}
