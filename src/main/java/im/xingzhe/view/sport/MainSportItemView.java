/*
 * Shows a main digital value with four sub-items around it, temperature and heart rate in a left
 * group and power and cadence in a right group, and keeps them in step with the main item.
 * bindViews must run first: it looks up the inherited value views and the sub-items, and the other
 * methods dereference those fields. bindItem, update, setTheme and the device listener are each
 * forwarded to the sub-items. bindItem, setEditState, BLE-state updates and a non-zero fade
 * recompute visibility through updateConnectionState, which decides from BLE state, theme type,
 * sporting and edit mode what shows.
 */
package im.xingzhe.view.sport;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.model.sport.BleConnectionState;
import im.xingzhe.model.sport.ISportItem;
import im.xingzhe.model.sport.watchface.SportMainDigitalItem;
import im.xingzhe.view.theme.DashboardStyle;

import java.util.Observable;

public class MainSportItemView extends DigitalSportItemView {

    private ViewGroup sportItemGroup;

    private ViewGroup leftGroup;

    private ViewGroup rightGroup;

    // 温度
    private DigitalSportItemView temperatureItem;

    // 心率
    private SmartDigitalSportItemView heartRateItem;

    // 功率
    private DigitalSportItemView powerItem;

    // 踏频
    private SmartDigitalSportItemView cadenceItem;

    /**
     * May be set before bindViews; the sub-items then receive their unit listeners when bindViews
     * runs.
     */
    private DeviceClickListener deviceClickListener;

    private OnClickListener clickListener;

    public MainSportItemView(Context context) {
        this(context, null);
    }

    public MainSportItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainSportItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Requires bindViews to have run, since sportItemGroup is dereferenced. The wrapper forwards
     * taps on the inner group to the stored listener with this view as the source; passing null
     * clears the group's listener.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        this.clickListener = l;
        sportItemGroup.setOnClickListener(l != null ? new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(MainSportItemView.this);
                }
            }
        } : null);
    }

    /**
     * Works before or after bindViews: sub-items that already exist get listeners now, otherwise
     * bindViews attaches them. Null detaches the unit listeners from existing sub-items. Each
     * wrapper reads the field at click time rather than capturing the argument.
     */
    public void setDeviceClickListener(DeviceClickListener deviceClickListener) {
        this.deviceClickListener = deviceClickListener;
        if (cadenceItem != null) {
            cadenceItem.setUnitOnClickListener(deviceClickListener != null ? new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MainSportItemView.this.deviceClickListener != null) {
                        MainSportItemView.this.deviceClickListener.onCadenceUnitClick();
                    }
                }
            } : null);
        }
        if (heartRateItem != null) {
            heartRateItem.setUnitOnClickListener(deviceClickListener != null ? new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MainSportItemView.this.deviceClickListener != null) {
                        MainSportItemView.this.deviceClickListener.onHeartRateUnitClick();
                    }
                }
            } : null);
        }
    }

    @Override
    public boolean bindItem(ISportItem sportItem) {
        // The |= chain reports a change if the main value or any sub-item changed; an item that is
        // not a SportMainDigitalItem binds only the main value.
        boolean changed = super.bindItem(sportItem);
        if (sportItem instanceof SportMainDigitalItem) {
            if (temperatureItem != null) {
                changed |= temperatureItem.bindItem(((SportMainDigitalItem) sportItem).getTemperatureItem());
            }
            if (heartRateItem != null) {
                changed |= heartRateItem.bindItem(((SportMainDigitalItem) sportItem).getHeartRateItem());
            }
            if (powerItem != null) {
                changed |= powerItem.bindItem(((SportMainDigitalItem) sportItem).getPowerItem());
            }
            if (cadenceItem != null) {
                changed |= cadenceItem.bindItem(((SportMainDigitalItem) sportItem).getCadenceItem());
            }
        }
        // Runs for every item type and dereferences leftGroup and the other views, so bindViews
        // must already have run.
        updateConnectionState(sportItem.getBleState());
        return changed;
    }

    @Override
    public void bindViews() {
        sportItemGroup = (ViewGroup) findViewById(R.id.sport_item_group);
        leftGroup = (ViewGroup) findViewById(R.id.sport_item_group_left);
        rightGroup = (ViewGroup) findViewById(R.id.sport_item_group_right);
        // The inherited groupView, valueView and unitView are taken from inside sportItemGroup, so
        // the base class's value handling works on the central number.
        groupView = (ViewGroup) sportItemGroup.findViewById(R.id.sport_item_group_digital);
        valueView = (TextView) (sportItemGroup.findViewById(R.id.sport_item_digital));
        unitView = (TextView) (sportItemGroup.findViewById(R.id.sport_item_digital_unit));

        temperatureItem = (DigitalSportItemView) findViewById(R.id.sport_item_temperature);
        heartRateItem = (SmartDigitalSportItemView) findViewById(R.id.sport_item_heart_rate);
        powerItem = (DigitalSportItemView) findViewById(R.id.sport_item_power);
        cadenceItem = (SmartDigitalSportItemView) findViewById(R.id.sport_item_cadence);

        // Only attaches when a device listener was set before binding; if none was set yet,
        // setDeviceClickListener attaches them later.
        if (deviceClickListener != null) {
            cadenceItem.setUnitOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deviceClickListener != null) {
                        deviceClickListener.onCadenceUnitClick();
                    }
                }
            });
            heartRateItem.setUnitOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deviceClickListener != null) {
                        deviceClickListener.onHeartRateUnitClick();
                    }
                }
            });
        }

        // All four sub-items share one 30 dp text size.
        setItemsTextSize(DensityUtil2.dp2px(getContext(), 30), temperatureItem, cadenceItem, powerItem, heartRateItem);
    }

    /**
     * Calls each child's bindViews before setTextSize so the child's views are looked up before
     * the size is applied; every entry must be non-null.
     */
    private void setItemsTextSize(int sizeInPx, DigitalSportItemView... items) {
        for (DigitalSportItemView itemView : items) {
            itemView.bindViews();
            itemView.setTextSize(sizeInPx);
        }
    }

    @Override
    public void update(Observable observable, Object obj) {
        super.update(observable, obj);
        if (temperatureItem != null) {
            temperatureItem.update(observable, obj);
        }
        if (heartRateItem != null) {
            heartRateItem.update(observable, obj);
        }
        if (powerItem != null) {
            powerItem.update(observable, obj);
        }
        if (cadenceItem != null) {
            cadenceItem.update(observable, obj);
        }
        if (obj instanceof BleConnectionState) {
            updateConnectionState((BleConnectionState) obj);
        }
    }

    private void updateConnectionState(BleConnectionState bleState) {
        // A null state counts as nothing connected.
        final boolean qiConnected = bleState != null && bleState.isQiConnected();
        final boolean isBleConnected = bleState != null && bleState.isQiConnected();
        final boolean heartRateConnected = bleState != null && bleState.hasHeartRateConnected();
        final boolean cadenceConnected = bleState != null && bleState.hasCadenceConnected();

        // Without a theme the type defaults to 1. Types 1 and 2 enable temperature, power and
        // cadence; any other type hides them, while heart rate is not gated by theme.
        final int themeType = theme == null ? 1 : theme.getType();
        final boolean hasTemperature = themeType == 1 || themeType == 2;
        final boolean hasPower = themeType == 1 || themeType == 2;
        final boolean hasCadence = themeType == 1 || themeType == 2;
        // Both flags are read from the bound item; without one they are false, so every enabled
        // item shows.
        final boolean sporting = sportItem != null && sportItem.isSporting();
        final boolean editMode = sportItem != null && sportItem.getSportContext().isEditMode();

        // A side counts as having data when at least one of its items is enabled and connected.
        final boolean leftVisible = (hasTemperature && qiConnected) || heartRateConnected;
        final boolean rightVisible = (hasPower && isBleConnected) ||
                (hasCadence && cadenceConnected);

        // Outside sporting, or in edit mode, both groups show regardless of connections. A hidden
        // group becomes INVISIBLE when the opposite side shows, keeping its space, and GONE
        // otherwise. Example: theme 1, sporting, not editing, only cadence connected: leftVisible
        // is false and rightVisible true, so the left group is INVISIBLE and the right group
        // VISIBLE.
        final boolean leftGroupVisible = !sporting || editMode || leftVisible;
        final int leftGroupInvisibleState = rightVisible ? View.INVISIBLE : View.GONE;
        setViewVisibility(leftGroup, leftGroupVisible, leftGroupInvisibleState);

        // Single items are hidden with GONE so the remaining item in a group takes the space;
        // temperature also needs theme type 1 or 2.
        final boolean temperatureVisible = hasTemperature && (!sporting || editMode || qiConnected);
        final int temperatureInvisibleState = View.GONE;
        setViewVisibility(temperatureItem, temperatureVisible, temperatureInvisibleState);

        // 运动停止：显示
        // 运动中：运动中有心率数据才显示
        final boolean heartRateVisible = !sporting || editMode || heartRateConnected;
        final int heartRateInvisibleState = View.GONE;
        setViewVisibility(heartRateItem, heartRateVisible, heartRateInvisibleState);

        final boolean rightGroupVisible = !sporting || editMode || rightVisible;
        final int rightGroupInvisibleState = leftVisible ? View.INVISIBLE : View.GONE;
        setViewVisibility(rightGroup, rightGroupVisible, rightGroupInvisibleState);

        // 运动停止：显示
        // 运动中：运动中有功率数据才显示
        final boolean powerVisible = hasPower && (!sporting || editMode || isBleConnected);
        final int powerInvisibleState = View.GONE;
        setViewVisibility(powerItem, powerVisible, powerInvisibleState);

        // 运动停止：显示
        // 运动中：有踏频数据才显示
        final boolean cadenceVisible = hasCadence && (!sporting || editMode || cadenceConnected);
        final int cadenceInvisibleState = View.GONE;
        setViewVisibility(cadenceItem, cadenceVisible, cadenceInvisibleState);

        // Font colours follow the cadence and heart-rate connection flags and are reapplied on
        // every call.
        applyFontColor(cadenceItem, theme, "sport_cadence_font_color", cadenceConnected);
        applyFontColor(heartRateItem, theme, "sport_heart_rate_font_color", heartRateConnected);
    }

    /**
     * Writes visibility only when it differs from the target state.
     */
    private void setViewVisibility(View view, boolean visible, int invisibleState) {
        if (visible) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (view.getVisibility() != invisibleState) {
                view.setVisibility(invisibleState);
            }
        }
    }

    @Override
    protected void applyAnimateFactor(float animateFactor) {
        super.applyAnimateFactor(animateFactor);
        // The group fade runs only over the last third of the factor: 1 gives alpha 1, 0.8 gives
        // 0.4, and 2/3 or below gives 0. The negated comparison also turns NaN into 0.
        float alpha = animateFactor * 3 - 2;
        if (!(alpha >= 0)) {
            alpha = 0;
        }
        if (leftGroup != null) {
            leftGroup.setAlpha(alpha);
        }
        if (rightGroup != null) {
            rightGroup.setAlpha(alpha);
        }
        // At zero both groups are removed from layout; otherwise updateConnectionState restores
        // the visibility the current state calls for, undoing an earlier GONE. That path expects
        // sportItem to be bound.
        if (alpha == 0) {
            if (leftGroup != null) {
                leftGroup.setVisibility(View.GONE);
            }
            if (rightGroup != null) {
                rightGroup.setVisibility(View.GONE);
            }
        } else {
            updateConnectionState(sportItem.getBleState());
        }
    }

    @Override
    public void setEditState(boolean isEditMode, boolean hasFocus) {
        // The edit background appears only when editing and focused. Visibility is then recomputed
        // from the sport context's edit mode, not from the isEditMode argument.
        sportItemGroup.setBackground(isEditMode && hasFocus ? theme.getDrawable("dashboard_sport_item_edit_bg") : null);
        updateConnectionState(sportItem.getBleState());
    }

    @Override
    public void setTheme(DashboardStyle theme) {
        super.setTheme(theme);
        if (temperatureItem != null) {
            temperatureItem.setTheme(theme);
        }
        if (heartRateItem != null) {
            heartRateItem.setTheme(theme);
            // Here connection comes from the sport context's hasHeartRate, not from a BLE state.
            boolean heartRateConnected = sportItem != null && sportItem.getSportContext().hasHeartRate();
            applyFontColor(heartRateItem, theme, "sport_heart_rate_font_color", heartRateConnected);
        }
        if (powerItem != null) {
            powerItem.setTheme(theme);
        }
        if (cadenceItem != null) {
            cadenceItem.setTheme(theme);
            boolean cadenceConnected = sportItem != null && sportItem.getSportContext().hasCadence();
            applyFontColor(cadenceItem, theme, "sport_cadence_font_color", cadenceConnected);
        }
        // Theme type 2 overrides the main value colour with a fixed resource colour; theme must be
        // non-null on this line.
        if (theme.getType() == 2){
            valueView.setTextColor(getResources().getColor(R.color.color_009dc6));
        }
    }

    private void applyFontColor(DigitalSportItemView view, DashboardStyle theme, String key, boolean connected) {
        // Both colours start from the same grey resource. With a theme, one colour comes from
        // sport_font_color and the other from the given key, with the grey passed as default. The
        // connected flag picks between them.
        int fontColor = ResourcesCompat.getColor(getResources(), R.color.grey_333333, getContext().getTheme());
        int disconnectColor = ResourcesCompat.getColor(getResources(), R.color.grey_333333, getContext().getTheme());
        if (theme != null) {
            fontColor = theme.getColor("sport_font_color");
            disconnectColor = theme.getColorOrDefault(key, disconnectColor);
        }
        if (view.valueView != null) {
            view.valueView.setTextColor(connected ? disconnectColor : fontColor);
        }
    }
}
