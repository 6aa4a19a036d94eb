/*
 * Chooses a Dashboard for a SportDisplay. Index 0 gives a SportDashboard for style types 1 to 5
 * and an AutoDashboard for type 100, and returns null for any other type. Any other index gives a
 * LockedDashboard whatever the type.
 */
package im.xingzhe.mvp.view.sport.dashboards;

import android.content.Context;

import im.xingzhe.mvp.view.sportdata.SportDisplay;

public class DashboardFactory {

    public static Dashboard create(Context context, SportDisplay model) {
        Dashboard dashboard = null;
        if(model.getIndex() == 0) {
            switch(model.getModel().getType()) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    dashboard = new SportDashboard(context, model);
                    break;
                case 100:
                    dashboard = new AutoDashboard(context, model);
                    break;
            }
        } else {
            dashboard = new LockedDashboard(context, model);
        }
        return dashboard;
    }
}
