/*
 * Builds a two-page sport guide, added in this order. The first page describes the hide button, is
 * placed above the dashboard pager and has a background built around the hide button. The second
 * page is the dashboard paging demo. Both pages share one weak target around the dashboard pager.
 */
package im.xingzhe.guide.sport;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.R;
import im.xingzhe.guide.AbstractGuideFragment;
import im.xingzhe.guide.GuideBackground;
import im.xingzhe.guide.WeakViewTarget;

public class SportGuideFragment extends AbstractGuideFragment {

    @Override
    protected void onGuideReady(Activity activity, View container) {
        if (activity == null || container == null) {
            return;
        }

        // Used only as the parent for inflation, with attachToRoot false, so layout params fit it.
        // The pages are handed to addPage unattached.
        ViewGroup decorView = (ViewGroup) container.findViewById(getContainerId());

        LayoutInflater inflater = LayoutInflater.from(activity);

        View dashboard = activity.findViewById(R.id.dashboard_view_pager);
        View hideView = activity.findViewById(R.id.sport_home_hide);

        WeakViewTarget target = WeakViewTarget.of(dashboard);
        WeakViewTarget hideTarget = WeakViewTarget.of(hideView);

        GuideSportCloseButtonLayout hideBtnGuide = (GuideSportCloseButtonLayout) inflater.inflate(R.layout.layout_guide_sport_hide, decorView, false);
        hideBtnGuide.setTarget(target);
        // The background follows the hide button, while the page's own target, which positions the
        // description, is the dashboard pager.
        hideBtnGuide.setGuideBackground(new GuideBackground(hideTarget, hideBtnGuide));

        addPage(hideBtnGuide);

        GuideSportDashboardLayout dashboardLayout = (GuideSportDashboardLayout) inflater.inflate(R.layout.layout_guide_sport_add_data_page, decorView, false);
        dashboardLayout.setTarget(target);

        addPage(dashboardLayout);
    }

}
