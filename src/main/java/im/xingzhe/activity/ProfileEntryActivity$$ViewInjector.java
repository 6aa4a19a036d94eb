/*
 * Wires the profile screen's views into ProfileEntryActivity and clears those references again.
 * inject looks up each required view by id in source through the finder, casts it and stores it in
 * the matching target field. Clickable views also get a DebouncingOnClickListener that forwards
 * the tap to a handler method on target. reset only nulls the stored fields.
 */
package im.xingzhe.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;
import im.xingzhe.view.UserAvatarView;

public class ProfileEntryActivity$$ViewInjector {
  /**
   * source is the object the finder searches, such as the activity itself. findRequiredView fails
   * when an id is missing from the inflated layout, and its text argument names the field or
   * method for that failure message. target is final so the anonymous listeners can call back into
   * it.
   */
  public static void inject(ButterKnife.Finder finder, final ProfileEntryActivity target, Object source) {
    target.avatarView = (UserAvatarView) finder.findRequiredView(source, R.id.avatarView, "field 'avatarView'");
    target.nicknameView = (TextView) finder.findRequiredView(source, R.id.nicknameView, "field 'nicknameView'");
    target.emailView = (TextView) finder.findRequiredView(source, R.id.emailView, "field 'emailView'");
    target.cityView = (TextView) finder.findRequiredView(source, R.id.cityView, "field 'cityView'");
    // One local view variable is reused for every id that needs a listener. The phone container is
    // both stored as a field and given a click handler.
    View view = finder.findRequiredView(source, R.id.phoneContainer, "field 'phoneContainer' and method 'onPhoneClick'");
    target.phoneContainer = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        // Debouncing listeners drop a click that arrives before the previous debounced click has
        // been released on the next frame, so double taps do not fire a handler twice.
        @Override public void doClick(
          View v
        ) {
          target.onPhoneClick();
        }
      });
    target.phoneView = (TextView) finder.findRequiredView(source, R.id.phoneView, "field 'phoneView'");
    target.passwordHintView = (TextView) finder.findRequiredView(source, R.id.passwordHintView, "field 'passwordHintView'");
    view = finder.findRequiredView(source, R.id.signoutBtn, "field 'signoutBtn' and method 'signoutClick'");
    target.signoutBtn = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.signoutClick();
        }
      });
    view = finder.findRequiredView(source, R.id.wechatBtn, "field 'wechatBtn' and method 'onThirdPartClick'");
    target.wechatBtn = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          // The clicked view is passed on because the wechat, qq and weibo buttons share one
          // handler that branches on the view id.
          target.onThirdPartClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.qqBtn, "field 'qqBtn' and method 'onThirdPartClick'");
    target.qqBtn = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onThirdPartClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.weiboBtn, "field 'weiboBtn' and method 'onThirdPartClick'");
    target.weiboBtn = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onThirdPartClick(v);
        }
      });
    target.toolbar = (Toolbar) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    // From here on, containers are bound only to methods and get no field, so reset has nothing to
    // clear for them.
    view = finder.findRequiredView(source, R.id.userContainer, "method 'onUserClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onUserClick();
        }
      });
    view = finder.findRequiredView(source, R.id.competitionContainer, "method 'onCompetitionClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onCompetitionClick();
        }
      });
    view = finder.findRequiredView(source, R.id.deviceSettignsContainer, "method 'onDeviceSettingsClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onDeviceSettingsClick();
        }
      });
    view = finder.findRequiredView(source, R.id.rl_level_detail, "method 'onLevelDetailClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onLevelDetailClick();
        }
      });
    view = finder.findRequiredView(source, R.id.emailContainer, "method 'onEmailClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onEmailClick();
        }
      });
    view = finder.findRequiredView(source, R.id.passwordContainer, "method 'onPasswordClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onPasswordClick();
        }
      });
  }

  /**
   * Only the field references are cleared; the click listeners stay attached to the views
   * themselves.
   */
  public static void reset(ProfileEntryActivity target) {
    target.avatarView = null;
    target.nicknameView = null;
    target.emailView = null;
    target.cityView = null;
    target.phoneContainer = null;
    target.phoneView = null;
    target.passwordHintView = null;
    target.signoutBtn = null;
    target.wechatBtn = null;
    target.qqBtn = null;
    target.weiboBtn = null;
    target.toolbar = null;
  }
}
