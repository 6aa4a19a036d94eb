/*
 * Binds the view fields of the segment news holder to views in its layout, and releases them
 * again. inject runs the base holder's injector first, then finds each required id and casts it to
 * the field's type, either TextView or ImageView. reset runs the base reset before nulling the
 * same fields, so the holder drops every reference that inject created.
 */
package im.xingzhe.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class ClubNewsSegment$$ViewInjector {
  /**
   * Each findRequiredView throws if its id is missing, and the quoted field name appears in that
   * error. A cast throws if the widget type does not match the field.
   */
  public static void inject(ButterKnife.Finder finder, final ClubNewsSegment target, Object source) {
    BaseClubNews$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.tv_segment_title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_segment_duration, "field 'duration'");
    target.duration = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_segment_avg_speed, "field 'avgSpeed'");
    target.avgSpeed = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_segment_rank, "field 'rank'");
    target.rank = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_segment_percentage, "field 'percentage'");
    target.percentage = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_club_seg_distance, "field 'distance'");
    target.distance = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_club_seg_challenge_count, "field 'challenge'");
    target.challenge = (TextView) view;
    view = finder.findRequiredView(source, R.id.club_news_seg_img, "field 'segmentPic'");
    target.segmentPic = (ImageView) view;
  }

  /**
   * Mirrors inject: the inherited fields are cleared first, then the segment fields.
   */
  public static void reset(ClubNewsSegment target) {
    BaseClubNews$$ViewInjector.reset(target);

    target.title = null;
    target.duration = null;
    target.avgSpeed = null;
    target.rank = null;
    target.percentage = null;
    target.distance = null;
    target.challenge = null;
    target.segmentPic = null;
  }
}
