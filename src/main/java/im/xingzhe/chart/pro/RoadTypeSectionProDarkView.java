/*
 * Dark-background variant of the road-type summary. It reuses the parent layout and binding, then
 * restyles the three sections after the parent's setup: white title, distance and percentage text,
 * and light icons in place of grey text and dark icons. Data binding through bindWorkout is
 * inherited unchanged.
 */
package im.xingzhe.chart.pro;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import im.xingzhe.R;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.shape.ShapeFactory;

/**
 * 路段分类。
 */
public class RoadTypeSectionProDarkView extends RoadTypeSectionProView {
    public RoadTypeSectionProDarkView(Context context) {
        super(context);
    }

    public RoadTypeSectionProDarkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RoadTypeSectionProDarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RoadTypeSectionProDarkView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Runs from the parent constructors, before any field initializers of this class, so it may
     * touch only fields the parent has already set.
     */
    @Override
    protected void initViews(Context context) {
        // Must come first: it inflates the layout and assigns titleText and the section fields,
        // and everything below overwrites the colors and icons it set.
        super.initViews(context);

        titleText.setTextColor(getResources().getColor(R.color.white));
        upSection.getDistanceText().setTextColor(getResources().getColor(R.color.white));
        // Colors are set without invalidate because the view has not been drawn yet; the arc
        // colors, road-type text and the shape with a 10dp corner radius converted to pixels
        // repeat the parent's values.
        upSection.setArcProgressLineColorNotInvalidate(getResources().getColor(R.color.red_fb6c50),
                getResources().getColor(R.color.grey_1a979797));
        upSection.setRoadTypeText(getResources().getString(R.string.workout_chart_road_up));
        ShapeFactory.create(context).setColorRes(R.color.red_fb6c50).setCornerRadius((float) DensityUtil2.dp2px(10.f)).apply(upSection.getRoadTypeText());
        // The light icon replaces the dark one the parent set, matching the white text.
        upSection.setProgressTextViewDrawableLeft(getResources().getDrawable(R.drawable.ic_uphill_pro_light));
        upSection.getProgressText().setTextColor(getResources().getColor(R.color.white));

        flatSection.getDistanceText().setTextColor(getResources().getColor(R.color.white));
        flatSection.setArcProgressLineColorNotInvalidate(getResources().getColor(R.color.global_blue_second_color),
                getResources().getColor(R.color.grey_1a979797));
        flatSection.setRoadTypeText(getResources().getString(R.string.workout_chart_road_flat));
        ShapeFactory.create(context).setColorRes(R.color.global_blue_second_color).setCornerRadius((float) DensityUtil2.dp2px(10.f)).apply(flatSection.getRoadTypeText());
        flatSection.setProgressTextViewDrawableLeft(getResources().getDrawable(R.drawable.ic_flat_pro_light));
        flatSection.getProgressText().setTextColor(getResources().getColor(R.color.white));

        downSection.getDistanceText().setTextColor(getResources().getColor(R.color.white));
        downSection.setArcProgressLineColorNotInvalidate(getResources().getColor(R.color.global_green_down_color),
                getResources().getColor(R.color.grey_1a979797));
        downSection.setRoadTypeText(getResources().getString(R.string.workout_chart_road_down));
        ShapeFactory.create(context).setColorRes(R.color.global_green_down_color).setCornerRadius((float) DensityUtil2.dp2px(10.f)).apply(downSection.getRoadTypeText());
        downSection.setProgressTextViewDrawableLeft(getResources().getDrawable(R.drawable.ic_downhill_pro_light));
        downSection.getProgressText().setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Swaps all three percentage icons to the dark drawables without touching the white text set
     * in initViews; setSectionColor changes that text separately.
     */
    @Override
    public void useDarkIcons() {

        upSection.setProgressTextViewDrawableLeft(getResources().getDrawable(R.drawable.ic_uphill_pro_dark));
        flatSection.setProgressTextViewDrawableLeft(getResources().getDrawable(R.drawable.ic_flat_pro_dark));
        downSection.setProgressTextViewDrawableLeft(getResources().getDrawable(R.drawable.ic_downhill_pro_dark));
    }

    /**
     * Restores the light drawables that initViews installs, returning the icons to their initial
     * state.
     */
    @Override
    public void useLightIcons() {
        upSection.setProgressTextViewDrawableLeft(getResources().getDrawable(R.drawable.ic_uphill_pro_light));
        flatSection.setProgressTextViewDrawableLeft(getResources().getDrawable(R.drawable.ic_flat_pro_light));
        downSection.setProgressTextViewDrawableLeft(getResources().getDrawable(R.drawable.ic_downhill_pro_light));
    }

}
