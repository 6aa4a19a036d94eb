/*
 * Edits name, wheel size and weight for three bikes, plus which bike is the default, through a
 * SprintSettingsAccess supplied by showRouteData. showRouteData must run before onViewCreated,
 * since view setup reads the default bike and refreshes the page from it. refreshPage writes unit
 * labels and uses each bike's current values as field hints. showEmpty reads the fields back into
 * copies of each BikeSettings and stores them through setBikeSettings. Empty fields keep the
 * existing values.
 */
package im.xingzhe.mvp.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.fragment.BaseFragment;
import im.xingzhe.lib.devices.sprint.callbacks.SprintSettingsAccess;
import im.xingzhe.lib.devices.sprint.entity.BikeNameCharacterFilter;
import im.xingzhe.lib.devices.sprint.entity.BikeSettings;
import im.xingzhe.lib.devices.sprint.entity.SprintWeightVal;
import im.xingzhe.lib.devices.sprint.view.SprintPageView;
import im.xingzhe.util.ui.KeyboardUtils;
import im.xingzhe.util.ui.TextViewUtils;

import java.text.DecimalFormat;
import java.util.List;

public class SprintBikeSettingsFragment extends BaseFragment implements SprintPageView {

    EditText nameOne;
    EditText wheelOne;
    EditText weightOne;
    TextView wheelOneUnit;
    TextView weightOneUnit;
    RadioButton defaultOne;

    EditText nameTwo;
    EditText wheelTwo;
    EditText weightTwo;
    TextView wheelTwoUnit;
    TextView weightTwoUnit;
    RadioButton defaultTwo;

    EditText nameThree;
    EditText wheelThree;
    EditText weightThree;
    TextView wheelThreeUnit;
    TextView weightThreeUnit;
    RadioButton defaultThree;

    /**
     * Prints at most two decimals and no trailing zeros. For example, 72.5 prints as "72.5", 10.0
     * as "10", and 10.456 rounds to "10.46".
     */
    private DecimalFormat weightFormat = new DecimalFormat("####.##");
    private SprintSettingsAccess presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sprint_settings_bike, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        nameOne = (EditText) view.findViewById(R.id.et_sprint_settings_bike_name_one);
        wheelOne = (EditText) view.findViewById(R.id.et_sprint_settings_bike_wheel_one);
        weightOne = (EditText) view.findViewById(R.id.et_sprint_settings_bike_weight_one);
        wheelOneUnit = (TextView) view.findViewById(R.id.tv_sprint_settings_bike_wheel_one_unit);
        weightOneUnit = (TextView) view.findViewById(R.id.tv_sprint_settings_bike_weight_one_unit);
        defaultOne = (RadioButton) view.findViewById(R.id.rb_sprint_settings_bike_default_one);

        nameTwo = (EditText) view.findViewById(R.id.et_sprint_settings_bike_name_two);
        wheelTwo = (EditText) view.findViewById(R.id.et_sprint_settings_bike_wheel_two);
        weightTwo = (EditText) view.findViewById(R.id.et_sprint_settings_bike_weight_two);
        wheelTwoUnit = (TextView) view.findViewById(R.id.tv_sprint_settings_bike_wheel_two_unit);
        weightTwoUnit = (TextView) view.findViewById(R.id.tv_sprint_settings_bike_weight_two_unit);
        defaultTwo = (RadioButton) view.findViewById(R.id.rb_sprint_settings_bike_default_two);

        nameThree = (EditText) view.findViewById(R.id.et_sprint_settings_bike_name_three);
        wheelThree = (EditText) view.findViewById(R.id.et_sprint_settings_bike_wheel_three);
        weightThree = (EditText) view.findViewById(R.id.et_sprint_settings_bike_weight_three);
        wheelThreeUnit = (TextView) view.findViewById(R.id.tv_sprint_settings_bike_wheel_three_unit);
        weightThreeUnit = (TextView) view.findViewById(R.id.tv_sprint_settings_bike_weight_three_unit);
        defaultThree = (RadioButton) view.findViewById(R.id.rb_sprint_settings_bike_default_three);

        // Checked before the listeners are attached, so this initial state does not call
        // setBikeNum. An index outside 0 to 2 leaves no button checked.
        int defaultIndex = presenter.getBikeNum();
        defaultOne.setChecked(defaultIndex == 0);
        defaultTwo.setChecked(defaultIndex == 1);
        defaultThree.setChecked(defaultIndex == 2);

        CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The three buttons are not in a RadioGroup, so exclusivity is kept by hand.
                // Checking one stores its index and unchecks the others. Those unchecks fire this
                // listener again with isChecked false, which does nothing.
                RadioButton []bikeChoices = new RadioButton[] {defaultOne, defaultTwo, defaultThree};
                if (isChecked) {
                    for (int i = 0; i < bikeChoices.length; i++) {
                        if (buttonView == bikeChoices[i]) {
                            presenter.setBikeNum(i);
                        } else {
                            bikeChoices[i].setChecked(false);
                        }
                    }
                }
            }
        };

        defaultOne.setOnCheckedChangeListener(checkedListener);
        defaultTwo.setOnCheckedChangeListener(checkedListener);
        defaultThree.setOnCheckedChangeListener(checkedListener);

        // Each name field gets the same bike-name character filter added to its input filters.
        KeyboardUtils.addInputFilters(nameOne, new BikeNameCharacterFilter());
        KeyboardUtils.addInputFilters(nameTwo, new BikeNameCharacterFilter());
        KeyboardUtils.addInputFilters(nameThree, new BikeNameCharacterFilter());

        refreshPage();
    }

    @Override
    public void showRouteData(SprintSettingsAccess access) {
        presenter = access;
    }

    @Override
    public void showEmpty() {
        List<BikeSettings> list = presenter.getBikeSettingsList();
        // A null or empty list leaves every stored setting unchanged.
        if (list == null || list.isEmpty()) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            // Edits go into a copy of each entry, which is then handed back through
            // setBikeSettings. Entries past index 2 match no case and are stored back unchanged.
            BikeSettings settings = new BikeSettings(list.get(i));
            switch (i) {
                case 0:
                    applySettings(settings, nameOne, wheelOne, weightOne);
                    break;
                case 1:
                    applySettings(settings, nameTwo, wheelTwo, weightTwo);
                    break;
                case 2:
                    applySettings(settings, nameThree, wheelThree, weightThree);
                    break;
            }
            presenter.setBikeSettings(i, settings);
        }
    }

    @Override
    public void setNextEnabled(boolean enabled) {

    }

    @Override
    public void setBackEnabled(boolean enabled) {

    }

    private void applySettings(BikeSettings settings, TextView name, TextView wheel, TextView weight) {
        // Weight text is read in the presenter's current unit, the same unit refreshPage used for
        // the hints.
        int unit = presenter.getUnit();
        // An empty name keeps the stored name. For example, if the name field is empty, the name
        // shown as the hint stays.
        settings.setName(TextUtils.isEmpty(name.getText())? settings.getName() : name.getText().toString());
        // The typed wheel size is used as an integer, with the current wheel size as the fallback.
        settings.setWheelsize(TextViewUtils.getTextAsInt(wheel, settings.getWheelsize()));
        // Weight is replaced only when the field has text. If getNonEmptyText still returns null,
        // the stored weight expressed in the current unit is used.
        if (!TextUtils.isEmpty(String.valueOf(weight.getText()))) {
            String tmp = TextViewUtils.getNonEmptyText(weight);
            if (tmp == null) {
                tmp = settings.getWeight().getValue(unit, false);
            }
            settings.setWeight(new SprintWeightVal(tmp, unit, false, false));
        }
    }

    @Override
    public void refreshPage() {
        // While sync is enabled, the page returns early and leaves both unit labels and hints as
        // they were.
        if (presenter.isSyncEnabled()) {
            return;
        }
        int unit = presenter.getUnit();
        String unitWheel = getString(R.string.device_sprint_settings_unit_mm);
        // Wheel size is always in millimetres; weight shows kg for unit 0 and lb for any other
        // unit.
        String unitWeight = unit == 0? getString(R.string.device_sprint_settings_unit_kg) : getString(R.string.device_sprint_settings_unit_lb);

        wheelOneUnit.setText(unitWheel);
        weightOneUnit.setText(unitWeight);

        wheelTwoUnit.setText(unitWheel);
        weightTwoUnit.setText(unitWeight);

        wheelThreeUnit.setText(unitWheel);
        weightThreeUnit.setText(unitWeight);

        List<BikeSettings> list = presenter.getBikeSettingsList();
        if (list == null || list.isEmpty()) {
            return;
        }

        // Only the first three entries fill the fields, as hints rather than text, so an untouched
        // field stays empty and applySettings keeps the stored value.
        for (int i = 0; i < list.size(); i++) {
            BikeSettings settings = list.get(i);
            switch (i) {
                case 0:
                    nameOne.setHint(settings.getName());
                    wheelOne.setHint(String.valueOf(settings.getWheelsize()));
                    weightOne.setHint(weightFormat.format(settings.getWeight().toFloatValue(unit)));
                    break;
                case 1:
                    nameTwo.setHint(settings.getName());
                    wheelTwo.setHint(String.valueOf(settings.getWheelsize()));
                    weightTwo.setHint(weightFormat.format(settings.getWeight().toFloatValue(unit)));
                    break;
                case 2:
                    nameThree.setHint(settings.getName());
                    wheelThree.setHint(String.valueOf(settings.getWheelsize()));
                    weightThree.setHint(weightFormat.format(settings.getWeight().toFloatValue(unit)));
                    break;
            }
        }
    }

    @Override
    public void finish() {
        // Ends the host activity only while the fragment is attached.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
