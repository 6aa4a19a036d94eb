/*
 * Binds the view fields of an EventListAdapter row holder to the views of an inflated row, and
 * clears them again. inject looks up each id through the given finder and casts the result to the
 * field's type. reset sets the same nine fields back to null, so the holder stops referring to
 * that row's views.
 */
package im.xingzhe.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.view.FontTextView;

public class EventListAdapter$ViewHolder$$ViewInjector {
  /**
   * Every lookup is required, so a layout without one of these ids fails here, and the error names
   * the quoted field. A view of a different class fails on the cast. eventJoinedView is a plain
   * View, so it needs no cast.
   */
  public static void inject(ButterKnife.Finder finder, final EventListAdapter.ViewHolder target, Object source) {
    target.eventCover = (ImageView) finder.findRequiredView(source, R.id.event_cover, "field 'eventCover'");
    target.eventJoinedView = finder.findRequiredView(source, R.id.event_joined_view, "field 'eventJoinedView'");
    target.eventTitle = (TextView) finder.findRequiredView(source, R.id.event_title, "field 'eventTitle'");
    target.eventAddress = (TextView) finder.findRequiredView(source, R.id.event_address, "field 'eventAddress'");
    target.eventDateIcon = (ImageView) finder.findRequiredView(source, R.id.event_date_icon, "field 'eventDateIcon'");
    target.eventDateText = (FontTextView) finder.findRequiredView(source, R.id.event_date_text, "field 'eventDateText'");
    target.eventMemberCount = (FontTextView) finder.findRequiredView(source, R.id.event_member_count, "field 'eventMemberCount'");
    target.eventDistance = (FontTextView) finder.findRequiredView(source, R.id.event_distance, "field 'eventDistance'");
    target.eventSelector = (CheckBox) finder.findRequiredView(source, R.id.select_event, "field 'eventSelector'");
  }

  /**
   * Nulls exactly the fields inject assigned.
   */
  public static void reset(EventListAdapter.ViewHolder target) {
    target.eventCover = null;
    target.eventJoinedView = null;
    target.eventTitle = null;
    target.eventAddress = null;
    target.eventDateIcon = null;
    target.eventDateText = null;
    target.eventMemberCount = null;
    target.eventDistance = null;
    target.eventSelector = null;
  }
}
