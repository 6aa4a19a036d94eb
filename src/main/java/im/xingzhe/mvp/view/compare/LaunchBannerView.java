/*
 * Provides an Activity and displays a LaunchBanner record.
 */
package im.xingzhe.mvp.view.compare;

import android.app.Activity;

import im.xingzhe.model.database.LaunchBanner;

public interface LaunchBannerView {

    Activity getLaunchActivity();

    void showLaunchBanner(LaunchBanner banner);
}
