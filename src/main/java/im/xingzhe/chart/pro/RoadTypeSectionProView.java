/*
 * Shows how a workout's distance splits into uphill, flat and downhill: a title plus three
 * RoadSectionChildProView children, each with a distance label and a percentage arc. initViews
 * inflates the layout chosen by getLayoutId and styles each section with its color, road-type text
 * and icon; bindWorkout then fills in the distances and each one's share of the total.
 * setTitleColor, setSectionColor and the icon methods restyle the view after construction, and
 * subclasses override initViews or getLayoutId to change the look.
 */
package im.xingzhe.chart.pro;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.DistanceUtil;
import im.xingzhe.util.shape.ShapeFactory;

/**
 * 路段分类。
 */
public class RoadTypeSectionProView extends LinearLayout {
    /**
     * Title label; its color comes from the layout unless setTitleColor or a subclass changes it.
     */
    protected TextView titleText;
    protected RoadSectionChildProView upSection;
    protected RoadSectionChildProView flatSection;
    protected RoadSectionChildProView downSection;

    public RoadTypeSectionProView(Context context) {
        super(context);
        initViews(context);
    }

    public RoadTypeSectionProView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RoadTypeSectionProView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RoadTypeSectionProView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Called from every constructor, so overrides run before subclass field initializers. The
     * layout from getLayoutId must contain the title and three section ids, and each section must
     * be a RoadSectionChildProView, or the cast throws ClassCastException.
     */
    protected void initViews(Context context) {
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        setOrientation(LinearLayout.VERTICAL);

        titleText = (TextView) findViewById(R.id.tv_road_type_title);
        upSection = (RoadSectionChildProView) findViewById(R.id.upRoadSection);
        flatSection = (RoadSectionChildProView) findViewById(R.id.flatRoadSection);
        downSection = (RoadSectionChildProView) findViewById(R.id.downRoadSection);

        upSection.getDistanceText().setTextColor(getResources().getColor(R.color.grey_556174));
        // Arc colors use the non-invalidating setter because nothing has been drawn yet; the
        // finished stroke takes the section color and the unfinished stroke a grey shared by all
        // three sections.
        upSection.setArcProgressLineColorNotInvalidate(getResources().getColor(R.color.red_fb6c50),
                getResources().getColor(R.color.grey_1a979797));
        upSection.setRoadTypeText(getResources().getString(R.string.workout_chart_road_up));
        // Applies a shape in the section's color, with a 10dp corner radius converted to pixels,
        // to the road-type label.
        ShapeFactory.create(context).setColorRes(R.color.red_fb6c50).setCornerRadius((float) DensityUtil2.dp2px(10.f)).apply(upSection.getRoadTypeText());
        upSection.setProgressTextViewDrawableLeft(getResources().getDrawable(R.drawable.ic_uphill_pro_dark));
        upSection.getProgressText().setTextColor(getResources().getColor(R.color.grey_556174));

        flatSection.getDistanceText().setTextColor(getResources().getColor(R.color.grey_556174));
        flatSection.setArcProgressLineColorNotInvalidate(getResources().getColor(R.color.global_blue_second_color),
                getResources().getColor(R.color.grey_1a979797));
        flatSection.setRoadTypeText(getResources().getString(R.string.workout_chart_road_flat));
        ShapeFactory.create(context).setColorRes(R.color.global_blue_second_color).setCornerRadius((float) DensityUtil2.dp2px(10.f)).apply(flatSection.getRoadTypeText());
        flatSection.setProgressTextViewDrawableLeft(getResources().getDrawable(R.drawable.ic_flat_pro_dark));
        flatSection.getProgressText().setTextColor(getResources().getColor(R.color.grey_556174));

        downSection.getDistanceText().setTextColor(getResources().getColor(R.color.grey_556174));
        downSection.setArcProgressLineColorNotInvalidate(getResources().getColor(R.color.global_green_down_color),
                getResources().getColor(R.color.grey_1a979797));
        downSection.setRoadTypeText(getResources().getString(R.string.workout_chart_road_down));
        ShapeFactory.create(context).setColorRes(R.color.global_green_down_color).setCornerRadius((float) DensityUtil2.dp2px(10.f)).apply(downSection.getRoadTypeText());
        downSection.setProgressTextViewDrawableLeft(getResources().getDrawable(R.drawable.ic_downhill_pro_dark));
        downSection.getProgressText().setTextColor(getResources().getColor(R.color.grey_556174));
    }

    /**
     * Distances are summed as floats, and each section shows its share of that total as a
     * percentage. Example: up 2000, flat 6000 and down 2000 give a total of 10000 and arcs of 20%,
     * 60% and 20%. Shares are rounded separately, so three equal parts show 33.3% each and sum to
     * 99.9%.
     */
    public void bindWorkout(IWorkout workout) {
        float up = (float) workout.getUpDistance();
        float flat = (float) workout.getFlatDistance();
        float down = (float) workout.getDownDistance();
        float total = up + flat + down;
        // The text is DistanceUtil.formatDistanceShort's result with a literal km suffix appended.
        upSection.getDistanceText().setText(DistanceUtil.formatDistanceShort(workout.getUpDistance()) + "km");
        flatSection.getDistanceText().setText(DistanceUtil.formatDistanceShort(workout.getFlatDistance()) + "km");
        downSection.getDistanceText().setText(DistanceUtil.formatDistanceShort(workout.getDownDistance()) + "km");
        // A zero total, such as a workout with no distance in any category, would give 0/0 and a
        // NaN arc, so every share falls back to 0 and shows 0.0%.
        upSection.setProgress(total == 0 ? 0.0F : up / total * 100.0F);
        flatSection.setProgress(total == 0 ? 0.0F : flat / total * 100.0F);
        downSection.setProgress(total == 0 ? 0.0F : down / total * 100.0F);
    }

    public void setTitleColor(int color) {
        titleText.setTextColor(color);
    }

    /**
     * Recolors the distance and percentage text in all three sections; arc colors, road-type
     * labels and icons stay as they are.
     */
    public void setSectionColor(int color) {
        upSection.getDistanceText().setTextColor(color);
        upSection.getProgressText().setTextColor(color);

        flatSection.getDistanceText().setTextColor(color);
        flatSection.getProgressText().setTextColor(color);

        downSection.getDistanceText().setTextColor(color);
        downSection.getProgressText().setTextColor(color);
    }

    /**
     * Replaces only the left drawable of each percentage label; text colors are unchanged.
     */
    public void useDarkIcons() {
        upSection.setProgressTextViewDrawableLeft(getResources().getDrawable(R.drawable.ic_uphill_pro_dark));
        flatSection.setProgressTextViewDrawableLeft(getResources().getDrawable(R.drawable.ic_flat_pro_dark));
        downSection.setProgressTextViewDrawableLeft(getResources().getDrawable(R.drawable.ic_downhill_pro_dark));
    }

    public void useLightIcons() {
        upSection.setProgressTextViewDrawableLeft(getResources().getDrawable(R.drawable.ic_uphill_pro_light));
        flatSection.setProgressTextViewDrawableLeft(getResources().getDrawable(R.drawable.ic_flat_pro_light));
        downSection.setProgressTextViewDrawableLeft(getResources().getDrawable(R.drawable.ic_downhill_pro_light));
    }

    /**
     * Layout hook read by initViews during construction, so an override must return a constant and
     * not depend on subclass fields.
     */
    protected int getLayoutId() {
        return R.layout.roadtype_section_pro_layout;
    }
}
