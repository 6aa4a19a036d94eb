/*
 * Binds the nine views of a club notification row to ClubNotiyAdatper.ClubNotifyViewHolder and
 * later detaches them. inject looks up each view id in source through the ButterKnife finder and
 * casts the result to the field's declared type. reset sets the same nine fields back to null, so
 * it has to come after inject, and any use of those fields after reset fails on a null reference.
 */
package im.xingzhe.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.view.UserAvatarView;

public class ClubNotiyAdatper$ClubNotifyViewHolder$$ViewInjector {
  /**
   * findRequiredView throws when an id is absent from source and names the field in its message.
   * The inflated row layout must therefore contain every id below. Each cast also assumes that the
   * id maps to a view of the field's type.
   */
  public static void inject(ButterKnife.Finder finder, final ClubNotiyAdatper.ClubNotifyViewHolder target, Object source) {
    target.userAvatarView = (UserAvatarView) finder.findRequiredView(source, R.id.userAvatar, "field 'userAvatarView'");
    target.nameView = (TextView) finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.genderView = (ImageView) finder.findRequiredView(source, R.id.genderView, "field 'genderView'");
    target.ageView = (TextView) finder.findRequiredView(source, R.id.ageView, "field 'ageView'");
    target.genderContainer = (LinearLayout) finder.findRequiredView(source, R.id.genderContainer, "field 'genderContainer'");
    target.distanceView = (TextView) finder.findRequiredView(source, R.id.distanceView, "field 'distanceView'");
    target.dataContainer = (LinearLayout) finder.findRequiredView(source, R.id.dataContainer, "field 'dataContainer'");
    target.acceptBtn = (Button) finder.findRequiredView(source, R.id.acceptBtn, "field 'acceptBtn'");
    target.rejectBtn = (Button) finder.findRequiredView(source, R.id.rejectBtn, "field 'rejectBtn'");
  }

  /**
   * Only the nine injected view fields are cleared here; the holder's listener and notify fields
   * keep their values.
   */
  public static void reset(ClubNotiyAdatper.ClubNotifyViewHolder target) {
    target.userAvatarView = null;
    target.nameView = null;
    target.genderView = null;
    target.ageView = null;
    target.genderContainer = null;
    target.distanceView = null;
    target.dataContainer = null;
    target.acceptBtn = null;
    target.rejectBtn = null;
  }
}
