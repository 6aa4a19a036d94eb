/*
 * Edits a Sprint device's personal settings through a data-bound form: stature, weight, age, mhr,
 * alaHr, lthr, ftp, alaSpeed and gender. showRouteData must supply the presenter before
 * onViewCreated, which builds a SprintSettingsViewModel from the presenter's settings. The view
 * model's fast and smart mode flags follow whether the alaSpeed and alaHr fields hold a value
 * above zero. ViewBinder callbacks from the layout show and focus those fields or open the gender
 * dialog. showEmpty copies the typed values into the view model's settings, keeping stored values
 * for blank fields, and refreshPage calls viewModel.save().
 */
package im.xingzhe.mvp.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.databinding.FragmentSprintSettingsPersonalBinding;
import im.xingzhe.databinding.sync.SprintSettingsViewModel;
import im.xingzhe.databinding.sync.ViewBinder;
import im.xingzhe.fragment.BaseFragment;
import im.xingzhe.lib.devices.sprint.callbacks.SprintSettingsAccess;
import im.xingzhe.lib.devices.sprint.entity.PersonalSettings;
import im.xingzhe.lib.devices.sprint.entity.SprintDecimal;
import im.xingzhe.lib.devices.sprint.entity.SprintHeightVal;
import im.xingzhe.lib.devices.sprint.entity.SprintMaxSpdVal;
import im.xingzhe.lib.devices.sprint.entity.SprintSettings;
import im.xingzhe.lib.devices.sprint.entity.SprintWeightVal;
import im.xingzhe.lib.devices.sprint.view.SprintPageView;
import im.xingzhe.util.ui.KeyboardUtils;
import im.xingzhe.util.ui.TextViewUtils;

public class SprintPersonalSettingsFragment extends BaseFragment implements SprintPageView {

    /**
     * Must be set before onViewCreated, which calls it directly.
     */
    private SprintSettingsAccess presenter;

    private SprintSettingsViewModel viewModel;
    private FragmentSprintSettingsPersonalBinding binding;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_sprint_settings_personal, container, false);
        // These callbacks are called from the layout's bindings. bindView focuses the given view,
        // and unbindView opens the gender picker.
        binding.setViewBinder(new ViewBinder() {
            @Override
            public void bindView(View view) {
                view.requestFocus();
            }

            @Override
            public void unbindView(View view) {
                showGenderDialog();
            }

            @Override
            public void bind() {
                // Shows and focuses alaSpeed, turns fast mode off (the same state the focus
                // listener sets while the field has focus) and raises the keyboard on it.
                binding.alaSpeed.setVisibility(View.VISIBLE);
                binding.alaSpeed.requestFocus();
                viewModel.setFastMode(false);
                KeyboardUtils.showKeyboard(binding.alaSpeed);
            }

            @Override
            public void unbind() {
                // Does the same for alaHr and smart mode.
                binding.alaHr.setVisibility(View.VISIBLE);
                binding.alaHr.requestFocus(0);
                viewModel.setSmartMode(false);
                KeyboardUtils.showKeyboard(binding.alaHr);
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        SprintSettings settings = presenter.getSprintSettings();
        // Without settings, no view model is created and no listeners are set, so the form stays
        // unbound.
        if (settings == null) {
            return;
        }

        viewModel = new SprintSettingsViewModel(settings.getPersonalSettings());

        binding.alaHr.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The mode turns on only when the field has lost focus and its value is at most 0,
                // with 0 passed as the fallback. For example, leaving the field at 0 sets smart
                // mode, and typing 150 clears it.
                float value = TextViewUtils.getTextAsFloat(((TextView)v), 0);
                viewModel.setSmartMode(value <= 0 && !hasFocus);
            }
        });

        binding.alaSpeed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                float value = TextViewUtils.getTextAsFloat(((TextView)v), 0);
                viewModel.setFastMode(value <= 0 && !hasFocus);
            }
        });

        float ala = viewModel.getAlaSpeed();
        // Starting flags come from the stored values before binding, so a stored alaSpeed of 0
        // starts in fast mode.
        viewModel.setFastMode(ala <= 0);
        viewModel.setSmartMode(viewModel.getAlaHr() <= 0);

        binding.setViewModel(viewModel);
        // Writes the view model into the views at once rather than on the next frame.
        binding.executePendingBindings();
    }

    public void showGenderDialog() {
        final Dialog dialog = new Dialog(getContext(), R.style.AppTheme_SprintSettingsSelector);
        dialog.setContentView(R.layout.dialog_sprint_settings_gender);

        Window window = dialog.getWindow();
        // Places the dialog at the bottom of the screen, full width and as tall as its content.
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);

        RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.rg_settings_items);
        // 0 preselects male and 1 female; any other value leaves nothing checked.
        switch (viewModel.getGender()) {
            case 0:
                rg.check(R.id.tv_sprint_settings_item_male);
                break;
            case 1:
                rg.check(R.id.tv_sprint_settings_item_female);
                break;
        }
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // 0 = male, 1 = female
                int gender = 0;
                // Any checked id other than female gives 0. The dialog closes on the first
                // selection.
                switch (checkedId) {
                    case R.id.tv_sprint_settings_item_female:
                        gender = 1;
                        break;
                }
                viewModel.setGender(gender);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void showEmpty() {
        // The presenter's stored settings supply the fallback for each field left blank.
        PersonalSettings settings = this.presenter.getPersonalSettings();
        String stString = TextViewUtils.getNonEmptyText(binding.stature);
        String wtString = TextViewUtils.getNonEmptyText(binding.weight);
        int age = TextViewUtils.getTextAsInt(binding.age, settings.getAge());
        int mhr = TextViewUtils.getTextAsInt(binding.mhr, settings.getMhr());
        int ala = TextViewUtils.getTextAsInt(binding.alaHr, settings.getAlaHr());
        int lthr = TextViewUtils.getTextAsInt(binding.lthr, settings.getLthr());
        int ftp = TextViewUtils.getTextAsInt(binding.ftp, settings.getFtp());
        String spString = TextViewUtils.getNonEmptyText(binding.alaSpeed);

        int unit = settings.getUnit();

        // A blank field keeps the stored object; otherwise the text is parsed in the stored unit.
        // For example, stature "180" becomes new SprintHeightVal("180", unit, false, false).
        SprintDecimal stature = TextUtils.isEmpty(stString) ? settings.getStature()
                : new SprintHeightVal(stString, unit, false, false);
        SprintDecimal weight = TextUtils.isEmpty(wtString) ? settings.getWeight()
                : new SprintWeightVal(wtString, unit, false, false);
        SprintDecimal alaSpeed = TextUtils.isEmpty(spString) ? settings.getAlaSpeed()
                : new SprintMaxSpdVal(spString, unit, false, false);

        // Values go into the view model's PersonalSettings. Gender is not set here because the
        // dialog already set it on the view model.
        PersonalSettings newSettings = viewModel.getPersonalSettings();
        newSettings.setStature(stature);
        newSettings.setWeight(weight);
        newSettings.setAge(age);
        newSettings.setMhr(mhr);
        newSettings.setAlaHr(ala);
        newSettings.setLthr(lthr);
        newSettings.setFtp(ftp);
        newSettings.setAlaSpeed(alaSpeed);
    }

    @Override
    public void refreshPage() {
        // Saves whatever showEmpty last copied into the view model.
        viewModel.save();
    }

    @Override
    public void showRouteData(SprintSettingsAccess presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setBackEnabled(boolean enabled) {
        // UNSUPPORTED
    }

    @Override
    public void setNextEnabled(boolean enabled) {
        // UNSUPPORTED
    }

    @Override
    public void finish() {
        Activity activity = getActivity();
        // Guarded because getActivity() is null once the fragment is detached.
        if (activity != null) {
            activity.finish();
        }
    }
}
