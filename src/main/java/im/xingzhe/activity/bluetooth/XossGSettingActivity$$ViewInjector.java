/*
 * Wires the settings screen's layout into XossGSettingActivity: it looks up each required view in
 * the source, stores most of them in the activity's package-private fields, and routes taps on
 * thirteen rows to the activity's single onViewClicked handler. inject must run after the layout
 * is set and before any field is read; the activity calls it right after setContentView. reset
 * undoes only the field assignments, so a later inject can bind a fresh view tree.
 */
package im.xingzhe.activity.bluetooth;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

/**
 * Holds no state; both methods are static and act only on the target passed in.
 */
public class XossGSettingActivity$$ViewInjector {
    /**
     * Binds in a fixed order. Each lookup goes through findRequiredView, which fails immediately
     * if the id is absent from the inflated layout, so a missing row stops injection instead of
     * leaving a null field.
     */
    public static void inject(ButterKnife.Finder finder, final XossGSettingActivity target, Object source) {
        // The status TextViews only display values; the activity writes their text in refreshPage
        // and in the dialog callbacks.
        target.mTvLightModeStatus = (TextView) finder.findRequiredView(source, R.id.tv_light_mode_status, "field 'mTvLightModeStatus'");
        View view;
        // The description string names the field and method being bound and is used only in the
        // error message when the view is missing.
        view = finder.findRequiredView(source, R.id.ll_light_mode, "field 'mLlLightMode' and method 'onViewClicked'");
        target.mLlLightMode = (LinearLayout) view;
        // ButterKnife's debouncing listener drops a click that arrives while an earlier click from
        // any such listener is still being dispatched, so a quick double tap opens one dialog, not
        // two.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View clicked
                    ) {
                        // Every row forwards the clicked view itself, and onViewClicked chooses
                        // its action from view.getId(), so one handler serves all thirteen rows.
                        target.onViewClicked(clicked);
                    }
                }
        );
        target.mTvSoundStatus = (TextView) finder.findRequiredView(source, R.id.tv_sound_status, "field 'mTvSoundStatus'");
        view = finder.findRequiredView(source, R.id.ll_sound, "field 'mLlSound' and method 'onViewClicked'");
        target.mLlSound = (LinearLayout) view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View clicked
                    ) {
                        target.onViewClicked(clicked);
                    }
                }
        );
        // The same pattern repeats for each settings row: the status text first, then the
        // clickable container with its listener.
        target.mTvAutoPauseStatus = (TextView) finder.findRequiredView(source, R.id.tv_auto_pause_status, "field 'mTvAutoPauseStatus'");
        view = finder.findRequiredView(source, R.id.ll_auto_pause, "field 'mLlAutoPause' and method 'onViewClicked'");
        target.mLlAutoPause = (LinearLayout) view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View clicked
                    ) {
                        target.onViewClicked(clicked);
                    }
                }
        );
        target.mTvSpeedWarnStatus = (TextView) finder.findRequiredView(source, R.id.tv_speed_warn_status, "field 'mTvSpeedWarnStatus'");
        view = finder.findRequiredView(source, R.id.ll_speed_warn, "field 'mLlSpeedWarn' and method 'onViewClicked'");
        target.mLlSpeedWarn = (LinearLayout) view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View clicked
                    ) {
                        target.onViewClicked(clicked);
                    }
                }
        );
        target.mTvWeightStatus = (TextView) finder.findRequiredView(source, R.id.tv_weight_status, "field 'mTvWeightStatus'");
        view = finder.findRequiredView(source, R.id.ll_weight, "field 'mLlWeight' and method 'onViewClicked'");
        target.mLlWeight = (LinearLayout) view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View clicked
                    ) {
                        target.onViewClicked(clicked);
                    }
                }
        );
        // The date row is bound and clickable, but onViewClicked's ll_date case only breaks, so a
        // tap has no visible effect.
        target.mTvDateStatus = (TextView) finder.findRequiredView(source, R.id.tv_date_status, "field 'mTvDateStatus'");
        view = finder.findRequiredView(source, R.id.ll_date, "field 'mLlDate' and method 'onViewClicked'");
        target.mLlDate = (LinearLayout) view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View clicked
                    ) {
                        target.onViewClicked(clicked);
                    }
                }
        );
        target.mTvTimeZoneStatus = (TextView) finder.findRequiredView(source, R.id.tv_time_zone_status, "field 'mTvTimeZoneStatus'");
        view = finder.findRequiredView(source, R.id.ll_time_zone, "field 'mLlTimeZone' and method 'onViewClicked'");
        target.mLlTimeZone = (LinearLayout) view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View clicked
                    ) {
                        target.onViewClicked(clicked);
                    }
                }
        );
        // The firmware version text and the new-version badge come before the firmware row; the
        // badge gets no listener and is shown or hidden by showVersionInfo.
        target.mTvFirmwareVersion = (TextView) finder.findRequiredView(source, R.id.tv_firmware_version, "field 'mTvFirmwareVersion'");
        target.mLlNewVersion = (LinearLayout) finder.findRequiredView(source, R.id.ll_new_version, "field 'mLlNewVersion'");
        view = finder.findRequiredView(source, R.id.ll_firmware_version, "field 'mLlFirmwareVersion' and method 'onViewClicked'");
        target.mLlFirmwareVersion = (LinearLayout) view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View clicked
                    ) {
                        target.onViewClicked(clicked);
                    }
                }
        );
        // The reset row's click leads to a confirmation dialog in onViewClicked rather than acting
        // at once.
        view = finder.findRequiredView(source, R.id.ll_reset, "field 'mLlReset' and method 'onViewClicked'");
        target.mLlReset = (LinearLayout) view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View clicked
                    ) {
                        target.onViewClicked(clicked);
                    }
                }
        );
        // These last four rows (about, contact us, user info, bike info) have no matching field,
        // so only their listeners are attached and the local view is reused for each.
        view = finder.findRequiredView(source, R.id.ll_about, "method 'onViewClicked'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View clicked
                    ) {
                        target.onViewClicked(clicked);
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.ll_contact_us, "method 'onViewClicked'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View clicked
                    ) {
                        target.onViewClicked(clicked);
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.ll_user_info, "method 'onViewClicked'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View clicked
                    ) {
                        target.onViewClicked(clicked);
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.ll_bike_info, "method 'onViewClicked'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View clicked
                    ) {
                        target.onViewClicked(clicked);
                    }
                }
        );
    }

    /**
     * Nulls the eighteen injected fields so the activity stops referencing the old views.
     * Listeners attached by inject stay on those views, and the four rows without fields are not
     * touched.
     */
    public static void reset(XossGSettingActivity target) {
        target.mTvLightModeStatus = null;
        target.mLlLightMode = null;
        target.mTvSoundStatus = null;
        target.mLlSound = null;
        target.mTvAutoPauseStatus = null;
        target.mLlAutoPause = null;
        target.mTvSpeedWarnStatus = null;
        target.mLlSpeedWarn = null;
        target.mTvWeightStatus = null;
        target.mLlWeight = null;
        target.mTvDateStatus = null;
        target.mLlDate = null;
        target.mTvTimeZoneStatus = null;
        target.mLlTimeZone = null;
        target.mTvFirmwareVersion = null;
        target.mLlNewVersion = null;
        target.mLlFirmwareVersion = null;
        target.mLlReset = null;
    }
}
