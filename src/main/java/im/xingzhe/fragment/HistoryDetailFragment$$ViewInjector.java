/*
 * Binds the widgets of HistoryDetailFragment's layout to the fragment's fields, and later clears
 * them again. inject looks up each id inside source through the given ButterKnife finder, casts
 * the result to the field's widget type and stores it on the target. reset sets the same 43 fields
 * back to null. inject must run before the fragment touches any of these fields, and the fields
 * must stay non-private and in this package for the direct assignments to compile.
 */
package im.xingzhe.fragment;

import butterknife.ButterKnife;

import im.xingzhe.R;

/**
 * Holds no state of its own; both methods are static and act only on the target passed in.
 */
public class HistoryDetailFragment$$ViewInjector {
    /**
     * source is what the finder searches, and the fragment passes its inflated root view, so every
     * id below must exist under that root. findRequiredView throws an exception naming the quoted
     * field when an id is missing, which stops inject at that line and leaves every later field
     * unassigned.
     */
    public static void inject(ButterKnife.Finder finder, final im.xingzhe.fragment.HistoryDetailFragment target, Object source) {
        // The cast throws ClassCastException if the layout holds another widget type under this
        // id, so the widget types in the layout and in the fragment's field declarations must
        // agree.
        target.typeView = (android.widget.TextView) finder.findRequiredView(source, R.id.typeView, "field 'typeView'");
        target.serverIDView = (android.widget.TextView) finder.findRequiredView(source, R.id.serverIDView, "field 'serverIDView'");
        target.validTimeView = (android.widget.TextView) finder.findRequiredView(source, R.id.validTimeView, "field 'validTimeView'");
        target.totalTimeView = (android.widget.TextView) finder.findRequiredView(source, R.id.totalTimeView, "field 'totalTimeView'");
        target.startTimeView = (android.widget.TextView) finder.findRequiredView(source, R.id.startTimeView, "field 'startTimeView'");
        target.endTimeView = (android.widget.TextView) finder.findRequiredView(source, R.id.endTimeView, "field 'endTimeView'");
        target.distanceView = (android.widget.TextView) finder.findRequiredView(source, R.id.distanceView, "field 'distanceView'");
        target.calorieView = (android.widget.TextView) finder.findRequiredView(source, R.id.calorieView, "field 'calorieView'");
        // The LinearLayout fields are section containers whose visibility the fragment toggles,
        // while the TextView fields inside them receive the values.
        target.paceDataLayout = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.paceDataLayout, "field 'paceDataLayout'");
        target.avgPaceView = (android.widget.TextView) finder.findRequiredView(source, R.id.avgPaceView, "field 'avgPaceView'");
        target.minPaceView = (android.widget.TextView) finder.findRequiredView(source, R.id.minPaceView, "field 'minPaceView'");
        target.speedLayout = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.speedLayout, "field 'speedLayout'");
        target.validAvgSpeedView = (android.widget.TextView) finder.findRequiredView(source, R.id.validAvgSpeedView, "field 'validAvgSpeedView'");
        target.totalAvgSpeedView = (android.widget.TextView) finder.findRequiredView(source, R.id.totalAvgSpeedView, "field 'totalAvgSpeedView'");
        target.maxSpeedView = (android.widget.TextView) finder.findRequiredView(source, R.id.maxSpeedView, "field 'maxSpeedView'");
        target.altitudeLayout = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.altitudeLayout, "field 'altitudeLayout'");
        target.elevationGainView = (android.widget.TextView) finder.findRequiredView(source, R.id.elevationGainView, "field 'elevationGainView'");
        target.elevationGossView = (android.widget.TextView) finder.findRequiredView(source, R.id.elevationGossView, "field 'elevationGossView'");
        target.altitudeView = (android.widget.TextView) finder.findRequiredView(source, R.id.altitudeView, "field 'altitudeView'");
        target.gradeView = (android.widget.TextView) finder.findRequiredView(source, R.id.gradeView, "field 'gradeView'");
        // Several ids do not match their field names (heartrate_layout, cadence_title,
        // cadence_max_title, cadence_avg_title, power_layout, history_detail_power_tag, the FTP_
        // to TSS_ power ids and tv_desc), so renaming a field or an id means keeping this pairing
        // in step.
        target.heartrateLayout = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.heartrate_layout, "field 'heartrateLayout'");
        target.maxHeartrateView = (android.widget.TextView) finder.findRequiredView(source, R.id.maxHeartrateView, "field 'maxHeartrateView'");
        target.avgHeartrateView = (android.widget.TextView) finder.findRequiredView(source, R.id.avgHeartrateView, "field 'avgHeartrateView'");
        target.cadenceLayout = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.cadence_layout, "field 'cadenceLayout'");
        target.maxCadenceView = (android.widget.TextView) finder.findRequiredView(source, R.id.maxCadenceView, "field 'maxCadenceView'");
        target.avgCadenceView = (android.widget.TextView) finder.findRequiredView(source, R.id.avgCadenceView, "field 'avgCadenceView'");
        target.cadenceTitleView = (android.widget.TextView) finder.findRequiredView(source, R.id.cadence_title, "field 'cadenceTitleView'");
        target.maxCadenceTitleView = (android.widget.TextView) finder.findRequiredView(source, R.id.cadence_max_title, "field 'maxCadenceTitleView'");
        target.avgCadenceTitleView = (android.widget.TextView) finder.findRequiredView(source, R.id.cadence_avg_title, "field 'avgCadenceTitleView'");
        target.powerLayout = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.power_layout, "field 'powerLayout'");
        target.powerTag = (android.widget.TextView) finder.findRequiredView(source, R.id.history_detail_power_tag, "field 'powerTag'");
        target.maxPowerView = (android.widget.TextView) finder.findRequiredView(source, R.id.maxPowerView, "field 'maxPowerView'");
        target.avgPowerView = (android.widget.TextView) finder.findRequiredView(source, R.id.avgPowerView, "field 'avgPowerView'");
        // The power metric fields start with capitals, and the quoted names in the messages use
        // the same spelling, so an error message names the field exactly.
        target.FTPPowerView = (android.widget.TextView) finder.findRequiredView(source, R.id.FTP_powerView, "field 'FTPPowerView'");
        target.NPPowerView = (android.widget.TextView) finder.findRequiredView(source, R.id.NP_powerView, "field 'NPPowerView'");
        target.IFPowerView = (android.widget.TextView) finder.findRequiredView(source, R.id.IF_powerView, "field 'IFPowerView'");
        target.VIPowerView = (android.widget.TextView) finder.findRequiredView(source, R.id.VI_powerView, "field 'VIPowerView'");
        target.TSSPowerView = (android.widget.TextView) finder.findRequiredView(source, R.id.TSS_powerView, "field 'TSSPowerView'");
        target.descriptionLayout = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.descriptionLayout, "field 'descriptionLayout'");
        target.descriptionView = (android.widget.TextView) finder.findRequiredView(source, R.id.descriptionView, "field 'descriptionView'");
        // The fragment adds its merged-workout rows to mergeWorkoutItemLayout and shows or hides
        // mergeWorkoutLayout as a whole, so both must be found here.
        target.mergeWorkoutLayout = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.mergeWorkoutLayout, "field 'mergeWorkoutLayout'");
        target.mergeWorkoutItemLayout = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.mergeWorkoutItemLayout, "field 'mergeWorkoutItemLayout'");
        target.mTvDesc = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_desc, "field 'mTvDesc'");
    }

    /**
     * Clears exactly the fields inject assigns, in the same order, so a field added to inject but
     * not here would keep its view referenced after reset. After this call, any fragment code that
     * reads these fields gets null.
     */
    public static void reset(im.xingzhe.fragment.HistoryDetailFragment target) {
        target.typeView = null;
        target.serverIDView = null;
        target.validTimeView = null;
        target.totalTimeView = null;
        target.startTimeView = null;
        target.endTimeView = null;
        target.distanceView = null;
        target.calorieView = null;
        target.paceDataLayout = null;
        target.avgPaceView = null;
        target.minPaceView = null;
        target.speedLayout = null;
        target.validAvgSpeedView = null;
        target.totalAvgSpeedView = null;
        target.maxSpeedView = null;
        target.altitudeLayout = null;
        target.elevationGainView = null;
        target.elevationGossView = null;
        target.altitudeView = null;
        target.gradeView = null;
        target.heartrateLayout = null;
        target.maxHeartrateView = null;
        target.avgHeartrateView = null;
        target.cadenceLayout = null;
        target.maxCadenceView = null;
        target.avgCadenceView = null;
        target.cadenceTitleView = null;
        target.maxCadenceTitleView = null;
        target.avgCadenceTitleView = null;
        target.powerLayout = null;
        target.powerTag = null;
        target.maxPowerView = null;
        target.avgPowerView = null;
        target.FTPPowerView = null;
        target.NPPowerView = null;
        target.IFPowerView = null;
        target.VIPowerView = null;
        target.TSSPowerView = null;
        target.descriptionLayout = null;
        target.descriptionView = null;
        target.mergeWorkoutLayout = null;
        target.mergeWorkoutItemLayout = null;
        target.mTvDesc = null;
    }
}
