/*
 * Chooses and builds the generated binding for an inflated root view, and converts binding ids to
 * and from strings. A caller passes a layout id and the root view to getDataBinder. It reads the
 * view's tag, compares it with the one tag string written in that layout's case, and constructs
 * the binding from the same view. getLayoutId answers the reverse question from
 * InnerLayoutIdLookup, and convertBrIdToString reads InnerVariableBinder; neither depends on
 * getDataBinder having run. Both static tables are filled on first touch and only read by this
 * class afterwards, so instances can be created and used in any order.
 */
package android.databinding;

import android.util.SparseArray;
import android.view.View;

import java.util.HashMap;

import im.xingzhe.R;
import im.xingzhe.databinding.AccountNumLoginBinding;
import im.xingzhe.databinding.CadenceSectionSettingBinding;
import im.xingzhe.databinding.HeartrateSectionSettingBinding;
import im.xingzhe.databinding.PaymentActivityBinding;
import im.xingzhe.databinding.PowerSectionSettingActivityBinding;
import im.xingzhe.databinding.RouteInfoActivityBinding;
import im.xingzhe.databinding.ActivitySettingBinding;
import im.xingzhe.databinding.ActivitySprintDeviceBinding;
import im.xingzhe.databinding.SprintFirmwareUpdateBinding;
import im.xingzhe.databinding.SprintMapBinding;
import im.xingzhe.databinding.SprintNavBinding;
import im.xingzhe.databinding.SprintNavigationBinding;
import im.xingzhe.databinding.SprintNavigationSyncBinding;
import im.xingzhe.databinding.SprintPagingWatchfaceBinding;
import im.xingzhe.databinding.SprintPreviewBinding;
import im.xingzhe.databinding.VerificationLoginBinding;
import im.xingzhe.databinding.XossGChooseBinding;
import im.xingzhe.databinding.FragmentDiscoveryBannerBinding;
import im.xingzhe.databinding.FragmentDiscoveryComponentContainerBinding;
import im.xingzhe.databinding.FragmentDiscoveryGridItemBinding;
import im.xingzhe.databinding.FragmentSprintSettingsBinding;
import im.xingzhe.databinding.FragmentSprintSettingsPersonalBinding;
import im.xingzhe.databinding.DeviceSyncFileBinding;
import im.xingzhe.databinding.DiscoveryFeedActivityBinding;
import im.xingzhe.databinding.DiscoveryFeedAdvertisementBinding;
import im.xingzhe.databinding.DiscoveryFeedClubBinding;
import im.xingzhe.databinding.ItemDiscoveryFeedCompetitionBinding;
import im.xingzhe.databinding.ItemDiscoveryFeedCouponBinding;
import im.xingzhe.databinding.DiscoveryFeedNewsBinding;
import im.xingzhe.databinding.DiscoveryFeedRouteBinding;
import im.xingzhe.databinding.DiscoveryFeedRouteSetBinding;
import im.xingzhe.databinding.DiscoveryFeedTitleBinding;
import im.xingzhe.databinding.DiscoveryFeedTopicBinding;
import im.xingzhe.databinding.DiscoveryFeedUserBinding;
import im.xingzhe.databinding.DiscoveryFeedUserInfoBinding;
import im.xingzhe.databinding.SprintMapItemBinding;
import im.xingzhe.databinding.SprintNavigationListBinding;
import im.xingzhe.databinding.SprintWatchfacePagingBinding;
import im.xingzhe.databinding.WatchfaceListThumbBinding;
import im.xingzhe.databinding.ItemWorkoutXossBinding;
import im.xingzhe.databinding.LayoutCommentCollapsedRouteInfoBinding;
import im.xingzhe.databinding.LayoutPaymentFailureBinding;
import im.xingzhe.databinding.PaymentSuccessBinding;
import im.xingzhe.databinding.RouteInfoAdapterItemBinding;
import im.xingzhe.databinding.RouteInfoHeaderBinding;

/**
 * Maps layout ids to binding classes and root tags to layout ids, and turns variable ids into
 * names. Each layout listed here accepts exactly one root tag, "layout/" plus the layout name plus
 * "_0". The lookup tables live in static holder classes, so instances of this class carry no state
 * of their own.
 */
class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Holds no fields; every instance shares the same static tables.
   */
  public DataBinderMapperImpl() {}

  /**
   * Binds a single-root view for the given layout id. It throws when the id is known but the
   * view's tag is missing or wrong, and returns null when the id is unknown.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // Case labels must be compile-time constants, so this switch compiles only while the R.layout
    // fields are final constants. Each case follows the same steps: read the root tag, reject
    // null, then accept only the one matching tag string.
    switch(layoutId) {
      // Every case below repeats this block, with its own layout name in the tag string, the
      // exception message and the binding class.
      case R.layout.activity_account_num_login: {
        // The root view must already carry its layout tag when this method is called. A view whose
        // tag was replaced with setTag fails here or at the string comparison below.
        final Object tag = view.getTag();
        // The tag test comes before the inner switch. An untagged view therefore fails with the
        // same message for every layout id that has a case, and no binding object is built for it.
        if(tag == null) {
          // A missing tag throws a plain RuntimeException. A tag that is present but wrong throws
          // IllegalArgumentException. A caller that catches only IllegalArgumentException will not
          // catch this null-tag case, although catching RuntimeException covers both.
          throw new RuntimeException("view must have a tag");
        }
        // This inner switch tests the same layoutId as the enclosing case, so its single case
        // always runs. Every path inside it either returns a binding or throws.
        switch(layoutId) {
          // This label has to name the same layout as the enclosing case. If the two drifted
          // apart, the inner switch would match nothing and control would fall to the break below.
          case  R.layout.activity_account_num_login: {
            // The literal is the receiver and the tag goes through Object.equals. A tag that is
            // not a String, such as an Integer set with setTag, therefore never matches. It
            // reaches the IllegalArgumentException below rather than failing with a
            // ClassCastException.
            if ("layout/activity_account_num_login_0".equals(tag)) {
              // The binding receives the same view whose tag was just checked, together with the
              // caller's bindingComponent, which may be null.
              return new AccountNumLoginBinding(bindingComponent, view);
            }
            // Only the "_0" variant of each layout is accepted. Any other tag on the root view
            // ends here, including one that names the same layout with a different suffix. The
            // message carries the received tag so the mismatch shows in the stack trace.
            throw new IllegalArgumentException("The tag for activity_account_num_login is invalid. Received: " + tag);
          }
        }
        // After this break the method returns null. Mismatched labels would therefore make a known
        // layout id look unknown to the caller, instead of producing a binding or an exception.
        break;
      }
      // Same steps as the first case, for activity_cadence_section_setting. Only the tag literal,
      // the message and the constructed class change.
      case R.layout.activity_cadence_section_setting: {
        final Object tag = view.getTag();
        if(tag == null) {
          // This message carries neither the layout name nor the received tag, so the stack trace
          // is the only pointer to which case rejected the view.
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.activity_cadence_section_setting: {
            if ("layout/activity_cadence_section_setting_0".equals(tag)) {
              // The binding class name drops the activity_ prefix, so
              // activity_cadence_section_setting builds CadenceSectionSettingBinding. Searching
              // for the layout name alone will not find the class.
              return new CadenceSectionSettingBinding(bindingComponent, view);
            }
            // The message names the layout rather than the binding class. It prints the received
            // tag through string concatenation, so a tag that is not a String shows its toString
            // form.
            throw new IllegalArgumentException("The tag for activity_cadence_section_setting is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.activity_heartrate_section_setting: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.activity_heartrate_section_setting: {
            if ("layout/activity_heartrate_section_setting_0".equals(tag)) {
              // Like the cadence case, this class drops activity_:
              // activity_heartrate_section_setting yields HeartrateSectionSettingBinding.
              return new HeartrateSectionSettingBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_heartrate_section_setting is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.activity_payment: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.activity_payment: {
            if ("layout/activity_payment_0".equals(tag)) {
              // Here the word Activity moves to the end of the class name: activity_payment builds
              // PaymentActivityBinding, not ActivityPaymentBinding.
              return new PaymentActivityBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_payment is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.activity_power_section_setting: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.activity_power_section_setting: {
            if ("layout/activity_power_section_setting_0".equals(tag)) {
              // This follows the payment pattern, so activity_power_section_setting builds
              // PowerSectionSettingActivityBinding. The cadence and heart-rate cases above drop
              // the word entirely.
              return new PowerSectionSettingActivityBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_power_section_setting is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.activity_route_info: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.activity_route_info: {
            if ("layout/activity_route_info_0".equals(tag)) {
              // activity_route_info also maps to a class ending in Activity,
              // RouteInfoActivityBinding. It is a different class from RouteInfoHeaderBinding and
              // RouteInfoAdapterItemBinding, which are built near the end of the switch.
              return new RouteInfoActivityBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_route_info is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.activity_setting: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.activity_setting: {
            // The match is exact and case-sensitive. A tag such as layout/activity_setting_1 or
            // layout/Activity_setting_0 fails this test and reaches the exception below.
            if ("layout/activity_setting_0".equals(tag)) {
              // Unlike most activity_ layouts here, this one keeps the prefix in its class name,
              // ActivitySettingBinding.
              return new ActivitySettingBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_setting is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.activity_sprint_device: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.activity_sprint_device: {
            if ("layout/activity_sprint_device_0".equals(tag)) {
              // ActivitySprintDeviceBinding also keeps the prefix, while the other
              // activity_sprint_ layouts that follow build classes starting with Sprint.
              return new ActivitySprintDeviceBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_sprint_device is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.activity_sprint_firmware_update: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.activity_sprint_firmware_update: {
            if ("layout/activity_sprint_firmware_update_0".equals(tag)) {
              // activity_sprint_firmware_update drops the prefix and builds
              // SprintFirmwareUpdateBinding.
              return new SprintFirmwareUpdateBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_sprint_firmware_update is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.activity_sprint_map: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.activity_sprint_map: {
            if ("layout/activity_sprint_map_0".equals(tag)) {
              // activity_sprint_map builds SprintMapBinding. The item layout item_sprint_map_item
              // has its own class, SprintMapItemBinding, further down.
              return new SprintMapBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_sprint_map is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.activity_sprint_nav: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.activity_sprint_nav: {
            // activity_sprint_nav and activity_sprint_navigation are separate layouts with
            // separate tags. Because equals compares whole strings, layout/activity_sprint_nav_0
            // never matches the navigation case, and the reverse also holds.
            if ("layout/activity_sprint_nav_0".equals(tag)) {
              return new SprintNavBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_sprint_nav is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.activity_sprint_navigation: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.activity_sprint_navigation: {
            // A view inflated from activity_sprint_nav but passed with this layout id fails here
            // with IllegalArgumentException, since its tag ends in nav_0 rather than navigation_0.
            if ("layout/activity_sprint_navigation_0".equals(tag)) {
              return new SprintNavigationBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_sprint_navigation is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.activity_sprint_navigation_sync: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.activity_sprint_navigation_sync: {
            // This tag shares the navigation prefix but adds _sync before _0. So
            // layout/activity_sprint_navigation_0 is rejected here and accepted only in the case
            // above.
            if ("layout/activity_sprint_navigation_sync_0".equals(tag)) {
              return new SprintNavigationSyncBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_sprint_navigation_sync is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.activity_sprint_paging_watchface: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.activity_sprint_paging_watchface: {
            if ("layout/activity_sprint_paging_watchface_0".equals(tag)) {
              // activity_sprint_paging_watchface drops the prefix and builds
              // SprintPagingWatchfaceBinding. The item layout item_sprint_watchface_paging, with
              // the two words in the other order, builds SprintWatchfacePagingBinding.
              return new SprintPagingWatchfaceBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_sprint_paging_watchface is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.activity_sprint_preview: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.activity_sprint_preview: {
            if ("layout/activity_sprint_preview_0".equals(tag)) {
              // activity_sprint_preview builds SprintPreviewBinding from the same view whose tag
              // was just matched.
              return new SprintPreviewBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_sprint_preview is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.activity_verification_login: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.activity_verification_login: {
            if ("layout/activity_verification_login_0".equals(tag)) {
              // activity_verification_login builds VerificationLoginBinding, while the
              // account-number login case at the top builds AccountNumLoginBinding. The two login
              // layouts share no class in this switch.
              return new VerificationLoginBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_verification_login is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.activity_xoss_g_choose: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.activity_xoss_g_choose: {
            if ("layout/activity_xoss_g_choose_0".equals(tag)) {
              // The class keeps the g of the layout name as an uppercase G: activity_xoss_g_choose
              // builds XossGChooseBinding.
              return new XossGChooseBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_xoss_g_choose is invalid. Received: " + tag);
          }
        }
        break;
      }
      // From here the cases cover the fragment_, item_, layout_ and route_info_ layouts, with the
      // same three-step check as the activity_ ones.
      case R.layout.fragment_discovery_banner: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.fragment_discovery_banner: {
            if ("layout/fragment_discovery_banner_0".equals(tag)) {
              // FragmentDiscoveryBannerBinding keeps the fragment_ prefix in its class name, as
              // does every other fragment_ layout in this switch.
              return new FragmentDiscoveryBannerBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for fragment_discovery_banner is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.fragment_discovery_component_container: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.fragment_discovery_component_container: {
            if ("layout/fragment_discovery_component_container_0".equals(tag)) {
              return new FragmentDiscoveryComponentContainerBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for fragment_discovery_component_container is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.fragment_discovery_grid_item: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.fragment_discovery_grid_item: {
            if ("layout/fragment_discovery_grid_item_0".equals(tag)) {
              return new FragmentDiscoveryGridItemBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for fragment_discovery_grid_item is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.fragment_sprint_settings: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.fragment_sprint_settings: {
            // fragment_sprint_settings and fragment_sprint_settings_personal are distinct layouts.
            // The tag layout/fragment_sprint_settings_personal_0 does not equal this literal, so a
            // personal view passed with this id is rejected.
            if ("layout/fragment_sprint_settings_0".equals(tag)) {
              return new FragmentSprintSettingsBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for fragment_sprint_settings is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.fragment_sprint_settings_personal: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.fragment_sprint_settings_personal: {
            if ("layout/fragment_sprint_settings_personal_0".equals(tag)) {
              // The personal layout gets its own binding, FragmentSprintSettingsPersonalBinding,
              // and only this case constructs it.
              return new FragmentSprintSettingsPersonalBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for fragment_sprint_settings_personal is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.item_device_sync_file: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.item_device_sync_file: {
            if ("layout/item_device_sync_file_0".equals(tag)) {
              // item_device_sync_file drops the item_ prefix, so its class is
              // DeviceSyncFileBinding.
              return new DeviceSyncFileBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for item_device_sync_file is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.item_discovery_feed_activity: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.item_discovery_feed_activity: {
            if ("layout/item_discovery_feed_activity_0".equals(tag)) {
              // Despite the word activity at the end of its name, this is an item_ layout. It
              // builds DiscoveryFeedActivityBinding, a different class from any built by the
              // activity_ cases above.
              return new DiscoveryFeedActivityBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for item_discovery_feed_activity is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.item_discovery_feed_advertisement: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.item_discovery_feed_advertisement: {
            if ("layout/item_discovery_feed_advertisement_0".equals(tag)) {
              // Most item_discovery_feed_ layouts drop item_ from the class name, so this one
              // builds DiscoveryFeedAdvertisementBinding.
              return new DiscoveryFeedAdvertisementBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for item_discovery_feed_advertisement is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.item_discovery_feed_club: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.item_discovery_feed_club: {
            if ("layout/item_discovery_feed_club_0".equals(tag)) {
              return new DiscoveryFeedClubBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for item_discovery_feed_club is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.item_discovery_feed_competition: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.item_discovery_feed_competition: {
            if ("layout/item_discovery_feed_competition_0".equals(tag)) {
              // Unlike its neighbours, the competition layout keeps the Item prefix:
              // ItemDiscoveryFeedCompetitionBinding.
              return new ItemDiscoveryFeedCompetitionBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for item_discovery_feed_competition is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.item_discovery_feed_coupon: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.item_discovery_feed_coupon: {
            if ("layout/item_discovery_feed_coupon_0".equals(tag)) {
              // The coupon layout also keeps the prefix, ItemDiscoveryFeedCouponBinding, so the
              // discovery feed classes do not follow a single naming pattern.
              return new ItemDiscoveryFeedCouponBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for item_discovery_feed_coupon is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.item_discovery_feed_news: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.item_discovery_feed_news: {
            if ("layout/item_discovery_feed_news_0".equals(tag)) {
              return new DiscoveryFeedNewsBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for item_discovery_feed_news is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.item_discovery_feed_route: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.item_discovery_feed_route: {
            // layout/item_discovery_feed_route_set_0 does not equal this literal. A route-set view
            // passed with the route id is therefore rejected rather than bound as a route.
            if ("layout/item_discovery_feed_route_0".equals(tag)) {
              return new DiscoveryFeedRouteBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for item_discovery_feed_route is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.item_discovery_feed_route_set: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.item_discovery_feed_route_set: {
            if ("layout/item_discovery_feed_route_set_0".equals(tag)) {
              // The route-set layout builds DiscoveryFeedRouteSetBinding, a separate class from
              // the DiscoveryFeedRouteBinding of the previous case.
              return new DiscoveryFeedRouteSetBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for item_discovery_feed_route_set is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.item_discovery_feed_title_with_type_flag: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.item_discovery_feed_title_with_type_flag: {
            if ("layout/item_discovery_feed_title_with_type_flag_0".equals(tag)) {
              // The class name shortens the layout name: item_discovery_feed_title_with_type_flag
              // builds DiscoveryFeedTitleBinding, while the tag literal keeps the full name.
              return new DiscoveryFeedTitleBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for item_discovery_feed_title_with_type_flag is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.item_discovery_feed_topic: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.item_discovery_feed_topic: {
            if ("layout/item_discovery_feed_topic_0".equals(tag)) {
              return new DiscoveryFeedTopicBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for item_discovery_feed_topic is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.item_discovery_feed_user: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.item_discovery_feed_user: {
            // The whole-string rule also separates user from user_info.
            // layout/item_discovery_feed_user_info_0 fails here and is accepted only in the next
            // case.
            if ("layout/item_discovery_feed_user_0".equals(tag)) {
              return new DiscoveryFeedUserBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for item_discovery_feed_user is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.item_discovery_feed_user_info: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.item_discovery_feed_user_info: {
            if ("layout/item_discovery_feed_user_info_0".equals(tag)) {
              // user_info builds its own class, DiscoveryFeedUserInfoBinding, not the
              // DiscoveryFeedUserBinding of the case above.
              return new DiscoveryFeedUserInfoBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for item_discovery_feed_user_info is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.item_sprint_map_item: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.item_sprint_map_item: {
            if ("layout/item_sprint_map_item_0".equals(tag)) {
              // item_sprint_map_item drops only the leading item_ and keeps the trailing Item,
              // giving SprintMapItemBinding.
              return new SprintMapItemBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for item_sprint_map_item is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.item_sprint_navigation_list: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.item_sprint_navigation_list: {
            if ("layout/item_sprint_navigation_list_0".equals(tag)) {
              // item_sprint_navigation_list builds SprintNavigationListBinding, a different class
              // from the SprintNavigationBinding built for activity_sprint_navigation.
              return new SprintNavigationListBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for item_sprint_navigation_list is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.item_sprint_watchface_paging: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.item_sprint_watchface_paging: {
            if ("layout/item_sprint_watchface_paging_0".equals(tag)) {
              // Each of the two paging watchface layouts builds its own class. Passing one
              // layout's id together with a view from the other fails the tag test.
              return new SprintWatchfacePagingBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for item_sprint_watchface_paging is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.item_watchface_list_thumb: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.item_watchface_list_thumb: {
            if ("layout/item_watchface_list_thumb_0".equals(tag)) {
              // item_watchface_list_thumb builds WatchfaceListThumbBinding. It is the only one of
              // the three watchface layouts here without sprint in its name.
              return new WatchfaceListThumbBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for item_watchface_list_thumb is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.item_workout_xoss_g: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.item_workout_xoss_g: {
            // The literal keeps both the _g from the layout name and the _0 suffix, so it ends in
            // xoss_g_0.
            if ("layout/item_workout_xoss_g_0".equals(tag)) {
              // The class name keeps the Item prefix and leaves out the trailing g:
              // item_workout_xoss_g builds ItemWorkoutXossBinding.
              return new ItemWorkoutXossBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for item_workout_xoss_g is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.layout_comment_collapsed_route_info: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.layout_comment_collapsed_route_info: {
            if ("layout/layout_comment_collapsed_route_info_0".equals(tag)) {
              // This layout_ layout keeps its prefix in the class name,
              // LayoutCommentCollapsedRouteInfoBinding.
              return new LayoutCommentCollapsedRouteInfoBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for layout_comment_collapsed_route_info is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.layout_payment_failure: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.layout_payment_failure: {
            if ("layout/layout_payment_failure_0".equals(tag)) {
              // layout_payment_failure also keeps the prefix and builds
              // LayoutPaymentFailureBinding.
              return new LayoutPaymentFailureBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for layout_payment_failure is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.layout_payment_success: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.layout_payment_success: {
            if ("layout/layout_payment_success_0".equals(tag)) {
              // The success layout drops the prefix that the failure layout keeps, so
              // layout_payment_success builds PaymentSuccessBinding.
              return new PaymentSuccessBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for layout_payment_success is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.route_info_adapter_item: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.route_info_adapter_item: {
            if ("layout/route_info_adapter_item_0".equals(tag)) {
              // route_info_adapter_item has no prefix to drop, so the class follows the layout
              // name directly.
              return new RouteInfoAdapterItemBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for route_info_adapter_item is invalid. Received: " + tag);
          }
        }
        break;
      }
      case R.layout.route_info_header: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(layoutId) {
          case  R.layout.route_info_header: {
            if ("layout/route_info_header_0".equals(tag)) {
              // route_info_header builds RouteInfoHeaderBinding. Together with the adapter item
              // and activity_route_info, each of the three route_info layouts has its own class
              // here.
              return new RouteInfoHeaderBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for route_info_header is invalid. Received: " + tag);
          }
        }
        break;
      }
    }
    // Reached only for layout ids that have no case above. For those ids the tag is never read,
    // and null tells the caller this mapper has no binding for the layout.
    return null;
  }

  /**
   * Reverse of the tag check in getDataBinder: turns a root tag back into its layout id. It
   * returns 0 when the tag is null or is not one of the 45 entries in InnerLayoutIdLookup. Android
   * never assigns 0 as a resource id, so 0 cannot be mistaken for a real layout.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 before the lookup is attempted.
    if (tag == null) {
      // Zero is the only not-found value, so a caller gets the same result for a null tag and for
      // a tag missing from the table and cannot tell them apart.
      return 0;
    }
    // The lookup is by exact, case-sensitive string. The prefix, the layout name and the "_0"
    // suffix must all match.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null check has to come before the value is used, because the ternary unboxes tmpVal to
    // int. Without the check, any tag missing from the table would throw NullPointerException
    // instead of returning 0. For example, "layout/activity_setting_0" gives
    // R.layout.activity_setting, while "layout/activity_setting_1" gives 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Translates a numeric variable id into the name it was registered under in InnerVariableBinder.
   */
  @Override
  public String convertBrIdToString(int variableId) {
    // SparseArray.get returns null for any id that was not put below. Ids outside 0..186,
    // including negative ones, yield null rather than throwing. For example, 182 gives "viewModel"
    // and 0 gives "_all".
    return InnerVariableBinder.sKeys.get(variableId);
  }

  /**
   * Array form of getDataBinder, used when a layout has more than one root view.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // Multi-root layouts get no binding from this mapper. This overload returns null whatever
    // views and layoutId are passed, including a null or empty array.
    return null;
  }

  /**
   * The table is built when sKeys is first touched, through ordinary class initialization. The JVM
   * runs that initialization once and under a lock, so concurrent first calls all see a fully
   * filled table. Nothing in this class writes to it after the static block.
   */
  private static class InnerVariableBinder {
    /**
     * Initial capacity 187 equals the number of entries, ids 0 through 186, so filling the table
     * needs no growth. SparseArray keeps its keys sorted. Putting them in ascending order, as
     * below, appends each one at the end without shifting earlier entries.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(187);

    static {
      // Id 0 is "_all", and the remaining ids follow the names in ASCII order. Numbers and names
      // are paired only by these puts. Renumbering or reordering entries changes which name
      // convertBrIdToString reports for an id, so the pairs must stay unique.
      sKeys.put(0, "_all");
      // A lookup returns the stored string itself, so 1 yields actionHandler and 176 yields
      // userActionHandler. Names that share a suffix stay separate entries.
      sKeys.put(1, "actionHandler");
      sKeys.put(2, "activity");
      sKeys.put(3, "addMapListener");
      sKeys.put(4, "advertisement");
      sKeys.put(5, "age");
      // alaHr and alaSpeed sit at 6 and 7, while intAlaSpeed sits at 69. A name that contains
      // another is still stored and looked up on its own.
      sKeys.put(6, "alaHr");
      sKeys.put(7, "alaSpeed");
      sKeys.put(8, "altitudeValue");
      sKeys.put(9, "appVersionTooLower");
      sKeys.put(10, "autoLap");
      sKeys.put(11, "autoPause");
      sKeys.put(12, "backlight");
      sKeys.put(13, "backlightText");
      sKeys.put(14, "batterTooLower");
      sKeys.put(15, "battery");
      sKeys.put(16, "batterySaveColor");
      // batterySaveColor, batterySaveDrawable, batterySaveStatueColor and batterySaveStatus take
      // four consecutive ids, 16 to 19, because their shared prefix keeps them together in name
      // order.
      sKeys.put(17, "batterySaveDrawable");
      sKeys.put(18, "batterySaveStatueColor");
      sKeys.put(19, "batterySaveStatus");
      sKeys.put(20, "bickNum");
      // Names are returned exactly as written here, so convertBrIdToString(20) gives bickNum and
      // nothing is normalised or corrected.
      sKeys.put(21, "british");
      sKeys.put(22, "canImport");
      sKeys.put(23, "checkG");
      sKeys.put(24, "checkGPlus");
      sKeys.put(25, "club");
      sKeys.put(26, "collectionCount");
      sKeys.put(27, "collectionIcon");
      sKeys.put(28, "commentContent");
      sKeys.put(29, "commentCount");
      sKeys.put(30, "commentEmptyVisiable");
      sKeys.put(31, "common");
      sKeys.put(32, "competition");
      sKeys.put(33, "connected");
      sKeys.put(34, "connecting");
      sKeys.put(35, "count");
      sKeys.put(36, "coupon");
      sKeys.put(37, "createTime");
      sKeys.put(38, "createTimeColor");
      sKeys.put(39, "currentFileName");
      // The dashboard names occupy 40 to 43. dashboardLightStatus sorts after the three
      // AlwaysLight names because A comes before L.
      sKeys.put(40, "dashboardAlwaysLightColor");
      // SparseArray.put replaces the value of a key already present. A repeated id in this block
      // would therefore lose the earlier name without any error.
      sKeys.put(41, "dashboardAlwaysLightDrawable");
      sKeys.put(42, "dashboardAlwaysLightStatueColor");
      sKeys.put(43, "dashboardLightStatus");
      sKeys.put(44, "disableHeartRateAlert");
      sKeys.put(45, "disableSpeedAlert");
      sKeys.put(46, "duration");
      sKeys.put(47, "elevationGain");
      sKeys.put(48, "fileCover");
      sKeys.put(49, "firmwareVersion");
      sKeys.put(50, "ftp");
      sKeys.put(51, "gender");
      sKeys.put(52, "goodsDesc");
      sKeys.put(53, "goodsImg");
      sKeys.put(54, "goodsName");
      sKeys.put(55, "goodsTitle");
      sKeys.put(56, "handle");
      // handle at 56 sorts before handler at 57, because a string sorts before any longer string
      // that starts with it.
      sKeys.put(57, "handler");
      sKeys.put(58, "hasLushu");
      sKeys.put(59, "hasLushuInLocal");
      sKeys.put(60, "hasMapInDevice");
      sKeys.put(61, "hasRouteBook");
      sKeys.put(62, "heartRateAlertValue");
      sKeys.put(63, "howCreditsToUnlock");
      sKeys.put(64, "imageNum");
      sKeys.put(65, "imageNumText");
      sKeys.put(66, "importBtnText");
      sKeys.put(67, "imported");
      sKeys.put(68, "initBit");
      sKeys.put(69, "intAlaSpeed");
      sKeys.put(70, "isEditMode");
      sKeys.put(71, "isInitialized");
      sKeys.put(72, "isLocked");
      sKeys.put(73, "isOpen");
      sKeys.put(74, "isSelected");
      sKeys.put(75, "language");
      sKeys.put(76, "languageText");
      sKeys.put(77, "layoutStyle");
      // The locationShare names repeat the four-name pattern of the battery group, taking ids 78
      // to 81.
      sKeys.put(78, "locationShareColor");
      sKeys.put(79, "locationShareDrawable");
      sKeys.put(80, "locationShareStatueColor");
      sKeys.put(81, "locationShareStatus");
      sKeys.put(82, "lthr");
      sKeys.put(83, "lushu");
      sKeys.put(84, "lushuDistance");
      sKeys.put(85, "mapAltitudeViewUrl");
      sKeys.put(86, "mapViewImageUrl");
      sKeys.put(87, "max");
      sKeys.put(88, "maxLines");
      sKeys.put(89, "metric");
      sKeys.put(90, "mhr");
      sKeys.put(91, "model");
      sKeys.put(92, "myCredits");
      sKeys.put(93, "nameColor");
      sKeys.put(94, "navigationName");
      sKeys.put(95, "needUpgrade");
      sKeys.put(96, "news");
      // The nightModel names are the third group of four, at ids 97 to 100.
      // convertBrIdToString(100), for example, returns nightModelStatus.
      sKeys.put(97, "nightModelColor");
      sKeys.put(98, "nightModelDrawable");
      sKeys.put(99, "nightModelStatueColor");
      sKeys.put(100, "nightModelStatus");
      sKeys.put(101, "onRefreshListener");
      sKeys.put(102, "orderCost");
      sKeys.put(103, "orderOn");
      sKeys.put(104, "pageName");
      sKeys.put(105, "paymentType");
      sKeys.put(106, "percentage");
      sKeys.put(107, "position");
      sKeys.put(108, "priceNow");
      sKeys.put(109, "priceOrigin");
      sKeys.put(110, "progress");
      sKeys.put(111, "progressInt");
      sKeys.put(112, "redeemNow");
      sKeys.put(113, "refreshing");
      sKeys.put(114, "remainingMemory");
      sKeys.put(115, "resultMsg");
      sKeys.put(116, "resultTitle");
      sKeys.put(117, "route");
      sKeys.put(118, "routeCommentContainerVisiable");
      sKeys.put(119, "routeControlIcon");
      sKeys.put(120, "routeControlText");
      sKeys.put(121, "routeCreateUserClickEnable");
      sKeys.put(122, "routeCreateUserName");
      sKeys.put(123, "routeCreateUserNameColor");
      sKeys.put(124, "routeDesc");
      sKeys.put(125, "routeInfo");
      sKeys.put(126, "routeNum");
      sKeys.put(127, "routeNumVisiable");
      sKeys.put(128, "routeSet");
      sKeys.put(129, "routeTitle");
      // sectionLevel1 through sectionLevel7 take ids 130 to 136, so sectionLevelN has id 129 plus
      // N. sectionLevel5, for example, is 134.
      sKeys.put(130, "sectionLevel1");
      sKeys.put(131, "sectionLevel2");
      sKeys.put(132, "sectionLevel3");
      sKeys.put(133, "sectionLevel4");
      sKeys.put(134, "sectionLevel5");
      sKeys.put(135, "sectionLevel6");
      sKeys.put(136, "sectionLevel7");
      sKeys.put(137, "segmentUserContainerVisiable");
      sKeys.put(138, "segmentUserName");
      sKeys.put(139, "segmentUserTime");
      sKeys.put(140, "showAboutSprintFlag");
      sKeys.put(141, "showInitLayout");
      sKeys.put(142, "showProgressBar");
      sKeys.put(143, "singleImage");
      sKeys.put(144, "size");
      sKeys.put(145, "skuPrice");
      sKeys.put(146, "skuTitle");
      sKeys.put(147, "slopValue");
      sKeys.put(148, "sportStyleImage");
      sKeys.put(149, "stature");
      sKeys.put(150, "status");
      sKeys.put(151, "statusImage");
      sKeys.put(152, "statusText");
      sKeys.put(153, "statusTextColor");
      sKeys.put(154, "subtitle");
      sKeys.put(155, "syncIndex");
      sKeys.put(156, "syncItem");
      sKeys.put(157, "syncStatus");
      sKeys.put(158, "syncing");
      // tTsValue sorts before text because uppercase T, code 84, comes before lowercase e, code
      // 101, in ASCII.
      sKeys.put(159, "tTsValue");
      sKeys.put(160, "text");
      sKeys.put(161, "threedLushuVisiable");
      sKeys.put(162, "timeZone");
      sKeys.put(163, "title");
      sKeys.put(164, "topic");
      sKeys.put(165, "total");
      sKeys.put(166, "totalRecords");
      sKeys.put(167, "tradeTime");
      sKeys.put(168, "type");
      sKeys.put(169, "unit");
      sKeys.put(170, "unitText");
      sKeys.put(171, "unsyncedRecords");
      sKeys.put(172, "upgradeFailure");
      sKeys.put(173, "upgradeSuccessful");
      sKeys.put(174, "upgrading");
      sKeys.put(175, "user");
      sKeys.put(176, "userActionHandler");
      sKeys.put(177, "userName");
      sKeys.put(178, "validTime");
      sKeys.put(179, "versionDesc");
      sKeys.put(180, "versionName");
      // viewHolder at 181 sorts before viewModel at 182 because H comes before M.
      sKeys.put(181, "viewHolder");
      sKeys.put(182, "viewModel");
      // The voiceBroadcast names form a group of three, 183 to 185, with no Status entry, unlike
      // the four-name groups above.
      sKeys.put(183, "voiceBroadcastLightColor");
      sKeys.put(184, "voiceBroadcastLightStatueColor");
      sKeys.put(185, "voiceBroadcastModelDrawable");
      // 186 is the highest id stored, so convertBrIdToString(186) returns weight and
      // convertBrIdToString(187) returns null.
      sKeys.put(186, "weight");
    }
  }

  /**
   * Maps each accepted root tag to its layout id. The keys must be exactly the strings
   * getDataBinder compares against. Otherwise getLayoutId would accept a tag that getDataBinder
   * rejects, or the reverse.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Initial capacity 45 is rounded up to a table of 64 buckets. With the default load factor of
     * 0.75, the resize threshold is 48, so the 45 entries below fit without a rehash. More than 48
     * entries would trigger one resize on first use.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(45);

    static {
      // Insertion order does not matter for a HashMap, so these entries need not follow the switch
      // order in getDataBinder. The switch above has 45 cases and this map has 45 entries, one per
      // case. A layout added to one needs a matching addition in the other.
      sKeys.put("layout/activity_sprint_navigation_0", R.layout.activity_sprint_navigation);
      // Each value is the same R.layout constant that the matching switch case tests. Passing a
      // view's tag to getLayoutId and then the result to getDataBinder therefore reaches that
      // case.
      sKeys.put("layout/layout_comment_collapsed_route_info_0", R.layout.layout_comment_collapsed_route_info);
      sKeys.put("layout/activity_cadence_section_setting_0", R.layout.activity_cadence_section_setting);
      sKeys.put("layout/item_watchface_list_thumb_0", R.layout.item_watchface_list_thumb);
      // HashMap.put replaces the value of a key already present. A duplicated key string would
      // leave one layout's tag unresolvable without any error.
      sKeys.put("layout/fragment_discovery_grid_item_0", R.layout.fragment_discovery_grid_item);
      sKeys.put("layout/layout_payment_failure_0", R.layout.layout_payment_failure);
      sKeys.put("layout/route_info_adapter_item_0", R.layout.route_info_adapter_item);
      sKeys.put("layout/fragment_sprint_settings_personal_0", R.layout.fragment_sprint_settings_personal);
      // layout/activity_setting_0 is exactly the literal compared in the activity_setting case, so
      // a change to one string must be made in the other.
      sKeys.put("layout/activity_setting_0", R.layout.activity_setting);
      sKeys.put("layout/activity_sprint_navigation_sync_0", R.layout.activity_sprint_navigation_sync);
      sKeys.put("layout/item_discovery_feed_coupon_0", R.layout.item_discovery_feed_coupon);
      sKeys.put("layout/fragment_discovery_component_container_0", R.layout.fragment_discovery_component_container);
      sKeys.put("layout/activity_verification_login_0", R.layout.activity_verification_login);
      // Every key carries the layout/ prefix and the _0 suffix, so
      // getLayoutId("activity_account_num_login") without them returns 0.
      sKeys.put("layout/activity_account_num_login_0", R.layout.activity_account_num_login);
      sKeys.put("layout/item_discovery_feed_route_set_0", R.layout.item_discovery_feed_route_set);
      sKeys.put("layout/item_discovery_feed_topic_0", R.layout.item_discovery_feed_topic);
      // Values are boxed to Integer on insertion, and getLayoutId unboxes them again only after
      // its null check.
      sKeys.put("layout/fragment_discovery_banner_0", R.layout.fragment_discovery_banner);
      sKeys.put("layout/item_sprint_watchface_paging_0", R.layout.item_sprint_watchface_paging);
      sKeys.put("layout/layout_payment_success_0", R.layout.layout_payment_success);
      sKeys.put("layout/item_discovery_feed_club_0", R.layout.item_discovery_feed_club);
      // activity_route_info, route_info_header and route_info_adapter_item are three separate
      // keys, each mapped to its own layout constant.
      sKeys.put("layout/activity_route_info_0", R.layout.activity_route_info);
      sKeys.put("layout/item_discovery_feed_competition_0", R.layout.item_discovery_feed_competition);
      sKeys.put("layout/fragment_sprint_settings_0", R.layout.fragment_sprint_settings);
      sKeys.put("layout/item_discovery_feed_news_0", R.layout.item_discovery_feed_news);
      // The user and user_info keys differ only by the _info part. Exact HashMap matching keeps
      // them apart, so each returns its own constant.
      sKeys.put("layout/item_discovery_feed_user_0", R.layout.item_discovery_feed_user);
      sKeys.put("layout/item_discovery_feed_user_info_0", R.layout.item_discovery_feed_user_info);
      sKeys.put("layout/activity_sprint_device_0", R.layout.activity_sprint_device);
      sKeys.put("layout/activity_heartrate_section_setting_0", R.layout.activity_heartrate_section_setting);
      sKeys.put("layout/route_info_header_0", R.layout.route_info_header);
      sKeys.put("layout/item_device_sync_file_0", R.layout.item_device_sync_file);
      sKeys.put("layout/activity_sprint_firmware_update_0", R.layout.activity_sprint_firmware_update);
      sKeys.put("layout/activity_sprint_paging_watchface_0", R.layout.activity_sprint_paging_watchface);
      sKeys.put("layout/item_sprint_navigation_list_0", R.layout.item_sprint_navigation_list);
      sKeys.put("layout/item_discovery_feed_advertisement_0", R.layout.item_discovery_feed_advertisement);
      sKeys.put("layout/activity_xoss_g_choose_0", R.layout.activity_xoss_g_choose);
      // Keys hold layout names, not binding class names. The key activity_payment maps to the
      // layout whose binding is PaymentActivityBinding.
      sKeys.put("layout/activity_payment_0", R.layout.activity_payment);
      sKeys.put("layout/activity_sprint_map_0", R.layout.activity_sprint_map);
      // activity_sprint_nav and activity_sprint_navigation are separate keys, and each returns the
      // constant of its own layout.
      sKeys.put("layout/activity_sprint_nav_0", R.layout.activity_sprint_nav);
      sKeys.put("layout/item_sprint_map_item_0", R.layout.item_sprint_map_item);
      // item_discovery_feed_route and item_discovery_feed_route_set are separate keys, so a
      // route-set tag never resolves to the route layout id.
      sKeys.put("layout/item_discovery_feed_route_0", R.layout.item_discovery_feed_route);
      sKeys.put("layout/activity_sprint_preview_0", R.layout.activity_sprint_preview);
      sKeys.put("layout/item_discovery_feed_activity_0", R.layout.item_discovery_feed_activity);
      // The key keeps the full layout name, even though the binding built for this layout is
      // DiscoveryFeedTitleBinding.
      sKeys.put("layout/item_discovery_feed_title_with_type_flag_0", R.layout.item_discovery_feed_title_with_type_flag);
      sKeys.put("layout/activity_power_section_setting_0", R.layout.activity_power_section_setting);
      // This is the 45th entry, matching the 45 switch cases. Its key keeps the trailing g that
      // the class name ItemWorkoutXossBinding leaves out.
      sKeys.put("layout/item_workout_xoss_g_0", R.layout.item_workout_xoss_g);
    }
  }
}
