/*
 * Binds the views of the profile fragment's layout to that fragment's fields and wires its click
 * handlers; it keeps no state of its own and works only on the target passed in. inject looks up
 * each id in source through the finder, casts the view to the field's declared type, stores it on
 * the target and, for clickable ids, installs a listener that calls one of the target's handler
 * methods. reset later clears the same fields so the target stops holding the view tree. Because
 * both methods reach the target's fields and handlers directly, those members cannot be private.
 */
package im.xingzhe.mvp.view.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;
import im.xingzhe.lib.widget.indicator.PagerIndicator;
import im.xingzhe.view.UserAvatarView;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class MineFragment$$ViewInjector {
  /**
   * Lookups run in statement order, and findRequiredView fails on the first id the layout lacks,
   * naming the field or method from the quoted description, so every assignment after that point
   * is skipped. For the fragment, source is the root view it inflated in onCreateView and passed
   * to ButterKnife.inject, so all ids must exist in that one layout.
   */
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.mvp.view.fragment.MineFragment target, Object source) {
    // One scratch variable serves every id that needs a listener, with or without a field; each
    // lookup overwrites it, and it is not read again once the listener is set.
    View view;
    // Each plain lookup casts to the field's type, so changing a view's class in the layout
    // without changing the field's type makes injection throw ClassCastException right here.
    target.myProfileLayout = (RelativeLayout) finder.findRequiredView(source, R.id.my_profile_layout, "field 'myProfileLayout'");
    target.myProfileMaskLayout = (ViewGroup) finder.findRequiredView(source, R.id.my_profile_mask_layout, "field 'myProfileMaskLayout'");
    // loginLayout is declared as a plain View, so it is stored without a cast; the same view then
    // receives the click listener that follows.
    view = finder.findRequiredView(source, R.id.login_layout, "field 'loginLayout' and method 'onLoginClick'");
    target.loginLayout = view;
    // DebouncingOnClickListener filters repeated clicks arriving in quick succession before
    // forwarding to doClick, so a fast double tap starts the login screen once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        // The clicked view p0 is ignored because onLoginClick takes no parameters; target must be
        // final so the anonymous listener can capture it.
        target.onLoginClick();
      }
    });
    // The pull-to-refresh container is only stored here; its header and refresh handler are
    // attached later by the fragment's setupRefresh.
    target.refreshView = (PtrFrameLayout) finder.findRequiredView(source, R.id.refreshView, "field 'refreshView'");
    target.nameView = (TextView) finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.totalCreditsView = (TextView) finder.findRequiredView(source, R.id.totalCreditsView, "field 'totalCreditsView'");
    target.medalFlag = (TextView) finder.findRequiredView(source, R.id.medalFlag, "field 'medalFlag'");
    target.medalValue = (TextView) finder.findRequiredView(source, R.id.medalValue, "field 'medalValue'");
    target.newMedalIcon = (ImageView) finder.findRequiredView(source, R.id.newMedalIcon, "field 'newMedalIcon'");
    target.historyValue = (TextView) finder.findRequiredView(source, R.id.historyValue, "field 'historyValue'");
    target.messageValue = (TextView) finder.findRequiredView(source, R.id.messageValue, "field 'messageValue'");
    // The bind-mobile tip is both a field, so the fragment can show or hide it according to a
    // stored flag, and clickable, forwarding taps to onBindMobileClick.
    view = finder.findRequiredView(source, R.id.mine_bind_mobile_tips, "field 'bindMobileTips' and method 'onBindMobileClick'");
    target.bindMobileTips = (TextView) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.onBindMobileClick();
      }
    });
    // Declared as a plain View on the target, so no cast is needed; the fragment only toggles its
    // visibility with the login state.
    target.userInfoLayout = finder.findRequiredView(source, R.id.mine_user_info_layout, "field 'userInfoLayout'");
    // The avatar view must really be a UserAvatarView in the layout, since the fragment calls its
    // avatar, level and frame methods on this field.
    view = finder.findRequiredView(source, R.id.userAvatar, "field 'userAvatarView' and method 'onAvatarClick'");
    target.userAvatarView = (UserAvatarView) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.onAvatarClick();
      }
    });
    target.medalContainer = (ViewGroup) finder.findRequiredView(source, R.id.medal_container_layout, "field 'medalContainer'");
    // The add-medal button is stored so the fragment can show it only when a medal slot is free,
    // and its taps go to addMedalShow.
    view = finder.findRequiredView(source, R.id.addMedal, "field 'addMedal' and method 'addMedalShow'");
    target.addMedal = (ImageView) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.addMedalShow();
      }
    });
    // The plate-number text is both a field, restyled by the fragment for the pro and default
    // looks, and clickable through onPlateNumClick.
    view = finder.findRequiredView(source, R.id.tvPlateNum, "field 'tvPlateNum' and method 'onPlateNumClick'");
    target.tvPlateNum = (TextView) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.onPlateNumClick();
      }
    });
    target.gradeRedFlag = (TextView) finder.findRequiredView(source, R.id.gradeRedFlag, "field 'gradeRedFlag'");
    // The banner container as a whole forwards taps to onBannerClick, while its close button
    // ad_banner_close gets a separate listener further down that calls onCloseBanner.
    view = finder.findRequiredView(source, R.id.ad_banner, "field 'adBannerView' and method 'onBannerClick'");
    target.adBannerView = (ViewGroup) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.onBannerClick();
      }
    });
    // The pager and its indicator are only stored; the fragment's setupPager attaches the adapter,
    // the indicator link and the touch listener afterwards.
    target.detailPager = (ViewPager) finder.findRequiredView(source, R.id.my_profile_detail_pager, "field 'detailPager'");
    target.indicator = (PagerIndicator) finder.findRequiredView(source, R.id.indicator, "field 'indicator'");
    target.bannerImage = (ImageView) finder.findRequiredView(source, R.id.ad_banner_bg, "field 'bannerImage'");
    target.bannerTextContainer = finder.findRequiredView(source, R.id.ad_banner_text_container, "field 'bannerTextContainer'");
    target.bannerText = (TextView) finder.findRequiredView(source, R.id.ad_banner_text, "field 'bannerText'");
    // The insurance row is clickable as a whole, while insuranceValue and insuranceBadge inside it
    // are looked up separately so their text and visibility can change.
    view = finder.findRequiredView(source, R.id.insuranceLayout, "field 'insuranceLayout' and method 'onInsuranceClick'");
    target.insuranceLayout = (ViewGroup) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.onInsuranceClick();
      }
    });
    target.insuranceValue = (TextView) finder.findRequiredView(source, R.id.insuranceValue, "field 'insuranceValue'");
    target.insuranceBadge = finder.findRequiredView(source, R.id.tv_insurance_badge, "field 'insuranceBadge'");
    // A second, separate banner image with its own handler onMineBanner, independent of the ad
    // banner above.
    view = finder.findRequiredView(source, R.id.iv_mine_banner, "field 'mIvMineBanner' and method 'onMineBanner'");
    target.mIvMineBanner = (ImageView) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.onMineBanner();
      }
    });
    // The id xingzheHearerIcon is stored in the field xingzheX1Icon, and bcIcon in biciIcon, so
    // the id and field names differ here.
    target.xingzheX1Icon = (ImageView) finder.findRequiredView(source, R.id.xingzheHearerIcon, "field 'xingzheX1Icon'");
    target.biciIcon = (ImageView) finder.findRequiredView(source, R.id.bcIcon, "field 'biciIcon'");
    target.mbWatchIcon = (ImageView) finder.findRequiredView(source, R.id.mbWatchIcon, "field 'mbWatchIcon'");
    target.heartbeatIcon = (ImageView) finder.findRequiredView(source, R.id.heartbeatIcon, "field 'heartbeatIcon'");
    target.cadenceIcon = (ImageView) finder.findRequiredView(source, R.id.cadenceIcon, "field 'cadenceIcon'");
    target.xingzheQiIcon = (ImageView) finder.findRequiredView(source, R.id.xingzhe_q1_icon, "field 'xingzheQiIcon'");
    target.sprintIcon = (ImageView) finder.findRequiredView(source, R.id.xingzhe_sprint_icon, "field 'sprintIcon'");
    target.sprintText = (TextView) finder.findRequiredView(source, R.id.tv_sprint, "field 'sprintText'");
    target.sprintFlagSmall = (TextView) finder.findRequiredView(source, R.id.tv_sprint_flag_small, "field 'sprintFlagSmall'");
    target.notificationCountFlag = (TextView) finder.findRequiredView(source, R.id.notification_count, "field 'notificationCountFlag'");
    target.friendCountFlag = (TextView) finder.findRequiredView(source, R.id.friend_count, "field 'friendCountFlag'");
    target.mTvHeatPending = (TextView) finder.findRequiredView(source, R.id.tv_heat_pending, "field 'mTvHeatPending'");
    target.mIvPro = (ImageView) finder.findRequiredView(source, R.id.iv_pro, "field 'mIvPro'");
    target.mTvProDays = (TextView) finder.findRequiredView(source, R.id.tv_pro_days, "field 'mTvProDays'");
    target.mIvClub = (ImageView) finder.findRequiredView(source, R.id.iv_club, "field 'mIvClub'");
    target.mTvClubTitle = (TextView) finder.findRequiredView(source, R.id.tv_club_title, "field 'mTvClubTitle'");
    target.mTvClubWelfare = (TextView) finder.findRequiredView(source, R.id.tv_club_welfare, "field 'mTvClubWelfare'");
    target.mTvClubRed = (TextView) finder.findRequiredView(source, R.id.tv_club_red, "field 'mTvClubRed'");
    // The fields from here to mPbSync form the device card that the fragment fills from the stored
    // device, its info record and the sync service callbacks.
    target.mLlXossG = (LinearLayout) finder.findRequiredView(source, R.id.ll_xoss_g, "field 'mLlXossG'");
    target.mIvXossG = (ImageView) finder.findRequiredView(source, R.id.iv_xoss_g, "field 'mIvXossG'");
    target.mTvName = (TextView) finder.findRequiredView(source, R.id.tv_name, "field 'mTvName'");
    target.mTvTotalMemory = (TextView) finder.findRequiredView(source, R.id.tv_total_memory, "field 'mTvTotalMemory'");
    target.mTvDistance = (TextView) finder.findRequiredView(source, R.id.tv_distance, "field 'mTvDistance'");
    target.mTvConnectStatus = (TextView) finder.findRequiredView(source, R.id.tv_connect_status, "field 'mTvConnectStatus'");
    target.mPbSync = (ProgressBar) finder.findRequiredView(source, R.id.pb_sync, "field 'mPbSync'");
    // From here on ids are looked up only to carry listeners; nothing is stored, so the fragment
    // cannot reach these views through fields, yet each lookup is still required and a missing id
    // fails injection.
    view = finder.findRequiredView(source, R.id.addMedalShowOne, "method 'medalOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.medalOnClick();
      }
    });
    // addMedalShowOne, addMedalShowTwo and addMedalShowThree all call medalOnClick, each through
    // its own listener instance, so the three slots behave the same.
    view = finder.findRequiredView(source, R.id.addMedalShowTwo, "method 'medalOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.medalOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.addMedalShowThree, "method 'medalOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.medalOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.app_settings, "method 'onSettingsClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.onSettingsClick();
      }
    });
    view = finder.findRequiredView(source, R.id.app_notification, "method 'onNotificationClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.onNotificationClick();
      }
    });
    view = finder.findRequiredView(source, R.id.app_friend, "method 'onFriendClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.onFriendClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_xoss_g, "method 'onXossGClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.onXossGClick();
      }
    });
    // The click target is the surrounding credits layout, not the totalCreditsView text stored
    // earlier.
    view = finder.findRequiredView(source, R.id.llTotalCreditsLayout, "method 'onTotalCreditsClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.onTotalCreditsClick();
      }
    });
    view = finder.findRequiredView(source, R.id.historyLayout, "method 'onHistoryItemClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.onHistoryItemClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_sport_career, "method 'onClickSportsCareer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.onClickSportsCareer();
      }
    });
    view = finder.findRequiredView(source, R.id.medalLayout, "method 'onMedalItemClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.onMedalItemClick();
      }
    });
    view = finder.findRequiredView(source, R.id.smartDevice, "method 'onSmartDeviceItemClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.onSmartDeviceItemClick();
      }
    });
    view = finder.findRequiredView(source, R.id.messageLayout, "method 'onMessageCenterItemClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.onMessageCenterItemClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_pro, "method 'onLlProClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.onLlProClick();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_club, "method 'onClub'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.onClub();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_heat, "method 'onHeat'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.onHeat();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_xingzhe_insurance, "method 'onInsurance'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.onInsurance();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_order, "method 'onOrder'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.onOrder();
      }
    });
    // The banner's close button; its handler hides the banner rather than opening it.
    view = finder.findRequiredView(source, R.id.ad_banner_close, "method 'onCloseBanner'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.onCloseBanner();
      }
    });
  }

  /**
   * Sets every field that inject assigns back to null, in the same order, so the fragment lets go
   * of the old view tree; listeners already installed stay on the views themselves. A field added
   * to inject needs a matching line here.
   */
  public static void reset(im.xingzhe.mvp.view.fragment.MineFragment target) {
    target.myProfileLayout = null;
    target.myProfileMaskLayout = null;
    target.loginLayout = null;
    target.refreshView = null;
    target.nameView = null;
    target.totalCreditsView = null;
    target.medalFlag = null;
    target.medalValue = null;
    target.newMedalIcon = null;
    target.historyValue = null;
    target.messageValue = null;
    target.bindMobileTips = null;
    target.userInfoLayout = null;
    target.userAvatarView = null;
    target.medalContainer = null;
    target.addMedal = null;
    target.tvPlateNum = null;
    target.gradeRedFlag = null;
    target.adBannerView = null;
    target.detailPager = null;
    target.indicator = null;
    target.bannerImage = null;
    target.bannerTextContainer = null;
    target.bannerText = null;
    target.insuranceLayout = null;
    target.insuranceValue = null;
    target.insuranceBadge = null;
    target.mIvMineBanner = null;
    target.xingzheX1Icon = null;
    target.biciIcon = null;
    target.mbWatchIcon = null;
    target.heartbeatIcon = null;
    target.cadenceIcon = null;
    target.xingzheQiIcon = null;
    target.sprintIcon = null;
    target.sprintText = null;
    target.sprintFlagSmall = null;
    target.notificationCountFlag = null;
    target.friendCountFlag = null;
    target.mTvHeatPending = null;
    target.mIvPro = null;
    target.mTvProDays = null;
    target.mIvClub = null;
    target.mTvClubTitle = null;
    target.mTvClubWelfare = null;
    target.mTvClubRed = null;
    target.mLlXossG = null;
    target.mIvXossG = null;
    target.mTvName = null;
    target.mTvTotalMemory = null;
    target.mTvDistance = null;
    target.mTvConnectStatus = null;
    target.mPbSync = null;
  }
}
