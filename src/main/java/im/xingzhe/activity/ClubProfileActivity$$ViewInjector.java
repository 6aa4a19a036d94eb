/*
 * Binds the club profile screen's views to ClubProfileActivity and wires up its clicks. inject
 * looks up each view by id in source through the given Finder, casts it and stores it in the
 * matching field of target. For the city row, the avatar and the commit button it also attaches a
 * debounced listener that calls cityChoose, onAvatarClick or createClick. reset sets the same
 * thirteen fields back to null, so it pairs with an earlier inject on the same target.
 */
package im.xingzhe.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;
import im.xingzhe.view.FloatingInputBox;
import im.xingzhe.view.TagLayout;

public class ClubProfileActivity$$ViewInjector {
  /**
   * Every lookup is required. The text argument names the field, and the bound method where there
   * is one, for the error the Finder raises when the id is absent from source. target is final
   * because the anonymous listeners capture it.
   */
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.ClubProfileActivity target, Object source) {
    target.titleHint = (TextView) finder.findRequiredView(source, R.id.titleHint, "field 'titleHint'");
    target.titleEdit = (EditText) finder.findRequiredView(source, R.id.titleEdit, "field 'titleEdit'");
    target.cityView = (TextView) finder.findRequiredView(source, R.id.cityView, "field 'cityView'");
    // One View variable is reused for the three views that need both a field and a listener. Each
    // listener is attached to the raw view right after the cast assignment.
    View view;
    view = finder.findRequiredView(source, R.id.cityContainer, "field 'cityContainer' and method 'cityChoose'");
    target.cityContainer = (LinearLayout) view;
    // DebouncingOnClickListener forwards clicks to doClick while filtering out rapid repeat
    // clicks, so a quick double tap does not call cityChoose twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.cityChoose();
        }
      });
    target.descptionHint = (TextView) finder.findRequiredView(source, R.id.descptionHint, "field 'descptionHint'");
    target.descptionEdit = (EditText) finder.findRequiredView(source, R.id.descptionEdit, "field 'descptionEdit'");
    view = finder.findRequiredView(source, R.id.avatarView, "field 'avatarView' and method 'onAvatarClick'");
    target.avatarView = (ImageButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onAvatarClick();
        }
      });
    view = finder.findRequiredView(source, R.id.commitBtn, "field 'commitBtn' and method 'createClick'");
    target.commitBtn = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.createClick();
        }
      });
    target.profileContainer = (ScrollView) finder.findRequiredView(source, R.id.profile_container, "field 'profileContainer'");
    target.avatarLayout = (RelativeLayout) finder.findRequiredView(source, R.id.avatarLayout, "field 'avatarLayout'");
    target.tagLaoyut = (LinearLayout) finder.findRequiredView(source, R.id.tagLaoyut, "field 'tagLaoyut'");
    target.mInputBar = (FloatingInputBox) finder.findRequiredView(source, R.id.add_tag_input_bar, "field 'mInputBar'");
    target.mTagLayout = (TagLayout) finder.findRequiredView(source, R.id.ct_tags, "field 'mTagLayout'");
  }

  /**
   * Drops every reference taken by inject, including mInputBar and mTagLayout. The click listeners
   * set on the views are left in place.
   */
  public static void reset(im.xingzhe.activity.ClubProfileActivity target) {
    target.titleHint = null;
    target.titleEdit = null;
    target.cityView = null;
    target.cityContainer = null;
    target.descptionHint = null;
    target.descptionEdit = null;
    target.avatarView = null;
    target.commitBtn = null;
    target.profileContainer = null;
    target.avatarLayout = null;
    target.tagLaoyut = null;
    target.mInputBar = null;
    target.mTagLayout = null;
  }
}
