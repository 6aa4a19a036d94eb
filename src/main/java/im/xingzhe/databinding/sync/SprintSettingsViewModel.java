/*
 * Exposes a device's personal settings to data binding. Getters read straight from the
 * PersonalSettings object and turn its codes into display text. The five setters write through to
 * that object, update dirty and notify their bound property. The model wraps either a full
 * SprintSettings or a bare PersonalSettings, and only the first form lets save write the edits
 * back. Connection state, label and the fast and smart mode flags live only in this model and are
 * not among the values save stores.
 */
package im.xingzhe.databinding.sync;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.Bindable;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.lib.devices.sprint.entity.PersonalSettings;
import im.xingzhe.lib.devices.sprint.entity.SprintSettings;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Sprint 用户配置
 */
public class SprintSettingsViewModel extends BaseObservable {

    /**
     * The # signs are optional digits, giving at most one decimal and no trailing zero: 72.0 shows
     * as 72 and 65.38 as 65.4.
     */
    private DecimalFormat formatter = new DecimalFormat("####.#");
    private SprintSettings sprintSettings;
    private PersonalSettings personalSettings;
    private Boolean connected;
    private String label;
    /**
     * Each setter reassigns this to whether its own call changed a value, so it reflects only the
     * latest setter call; for example, a later setter given an unchanged value sets it back to
     * false.
     */
    private boolean dirty;
    private boolean smartMode;
    private boolean fastMode;

    public SprintSettingsViewModel(SprintSettings sprintSettings) {
        this.sprintSettings = sprintSettings;
        // Keeps the object returned by getPersonalSettings; edits go into it, and save hands it
        // back to sprintSettings.
        this.personalSettings = this.sprintSettings.getPersonalSettings();
    }

    /**
     * sprintSettings stays null in this form, so save does nothing.
     */
    public SprintSettingsViewModel(PersonalSettings personalSettings) {
        this.personalSettings = personalSettings;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setTimeZone(float value) {
        // The comparison runs before the write so that it sees the old value; passing the current
        // zone again leaves dirty false.
        dirty = value != this.personalSettings.getTimeZone();
        this.personalSettings.setTimeZone(value);
        notifyPropertyChanged(162);
    }

    public void setGender(int value) {
        dirty = this.personalSettings.getGender() != value;
        this.personalSettings.setGender(value);
        notifyPropertyChanged(51);
    }

    public void setLanguage(int value) {
        dirty = this.personalSettings.getLanguage() != value;
        this.personalSettings.setLanguage(value);
        notifyPropertyChanged(76);
    }

    public void setUnit(int value) {
        dirty = this.personalSettings.getUnit() != value;
        this.personalSettings.setUnit(value);
        notifyPropertyChanged(170);
    }

    public void setBacklight(int value) {
        dirty = this.personalSettings.getBacklight() != value;
        this.personalSettings.setBacklight(value);
        notifyPropertyChanged(13);
    }

    public PersonalSettings getPersonalSettings() {
        return personalSettings;
    }

    /**
     * Writes the edited personal settings back into the SprintSettings this model was made from.
     */
    public void save() {
        // sprintSettings is null only after the PersonalSettings constructor, so in that case
        // nothing is written.
        if (sprintSettings != null) {
            sprintSettings.setPersonalSettings(personalSettings);
        }
    }

    @Bindable
    public Boolean isConnected() {
        return connected;
    }

    public void setConnected(Boolean connected) {
        this.connected = connected;
        notifyPropertyChanged(95);
    }

    @Bindable
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
        notifyPropertyChanged(49);
    }

    @Bindable
    public Boolean isMetric() {
        // A unit code other than 0 or 1 makes both isMetric and isImperial return false.
        return this.personalSettings.getUnit() == 0;
    }

    @Bindable
    public Boolean isImperial() {
        return this.personalSettings.getUnit() == 1;
    }

    @Bindable
    public String getWeightText() {
        // toFloatValue converts the weight for the current unit code, and formatter then trims the
        // result to at most one decimal.
        return formatter.format(this.personalSettings.getWeight().toFloatValue(this.personalSettings.getUnit()));
    }

    @Bindable
    public Integer getAge() {
        return this.personalSettings.getAge();
    }

    @Bindable
    public String getStatureText() {
        return formatter.format(this.personalSettings.getStature().toFloatValue(this.personalSettings.getUnit()));
    }

    @Bindable
    public Integer getGender() {
        return this.personalSettings.getGender();
    }

    @Bindable
    public Integer getLanguage() {
        return this.personalSettings.getLanguage();
    }

    @Bindable
    public String getLanguageName() {
        int language = this.personalSettings.getLanguage();
        String name;
        Context context = App.getInstance();
        switch (language) {
            // Only code 0 maps to the Chinese name; every other language code shows English.
            case 0:
                name = context.getString(R.string.device_sprint_settings_language_chinese);
                break;
            default:
                name = context.getString(R.string.device_sprint_settings_language_english);
                break;
        }
        return name;
    }

    @Bindable
    public Integer getUnit() {
        return this.personalSettings.getUnit();
    }

    @Bindable
    public String getUnitName() {
        int unit = this.personalSettings.getUnit();
        String name;
        Context context = App.getInstance();
        switch (unit) {
            // Only code 1 gives the british-unit name; 0 and any unknown code show metric.
            case 1:
                name = context.getString(R.string.device_sprint_settings_unit_british);
                break;
            default:
                name = context.getString(R.string.device_sprint_settings_unit_metric);
        }

        return name;
    }

    @Bindable
    public Integer getBacklight() {
        return this.personalSettings.getBacklight();
    }

    @Bindable
    public String getBacklightName() {
        int backlight = this.personalSettings.getBacklight();
        String text;
        Context context = App.getInstance();
        switch (backlight) {
            // 0 shows auto, 1 shows always on, and any other code shows the turn-off text.
            case 0:
                text = context.getString(R.string.device_sprint_settings_backlight_auto);
                break;
            case 1:
                text = context.getString(R.string.device_sprint_settings_backlight_always);
                break;
            default:
                text = context.getString(R.string.device_sprint_settings_backlight_turn_off);
                break;
        }
        return text;
    }

    @Bindable
    public String getTimeZoneText() {
        // The offset is always signed, has one decimal and is left-justified in width 2, so 8.0
        // gives +8.0 and -3.5 gives -3.5; the default locale chooses the decimal mark.
        return String.format(Locale.getDefault(), "%1$+-2.1f", this.personalSettings.getTimeZone());
    }

    @Bindable
    public Boolean isAutoLap() {
        return this.personalSettings.isAutoLap();
    }

    @Bindable
    public Boolean isAutoPause() {
        return this.personalSettings.isAutoPause();
    }

    @Bindable
    public Boolean isFileCover() {
        return this.personalSettings.isFileCover();
    }

    /**
     * Reads the same backlight code as getBacklight, under a second name.
     */
    @Bindable
    public Integer getBacklightLevel() {
        return this.personalSettings.getBacklight();
    }

    @Bindable
    public Integer getMhr() {
        return this.personalSettings.getMhr();
    }

    @Bindable
    public Integer getLthr() {
        return this.personalSettings.getLthr();
    }

    @Bindable
    public Integer getFtp() {
        return this.personalSettings.getFtp();
    }

    @Bindable
    public String getAlaSpeedText() {
        return formatter.format(this.personalSettings.getAlaSpeed().toFloatValue(this.personalSettings.getUnit()));
    }

    /**
     * The unformatted counterpart of getAlaSpeedText, converted for the current unit.
     */
    @Bindable
    public float getAlaSpeed() {
        return this.personalSettings.getAlaSpeed().toFloatValue(this.personalSettings.getUnit());
    }

    @Bindable
    public Integer getAlaHr() {
        return this.personalSettings.getAlaHr();
    }

    @Bindable
    public Boolean isInitBit() {
        return this.personalSettings.isInitBit();
    }

    /**
     * Held only in this model and false until set.
     */
    @Bindable
    public boolean isFastMode() {
        return fastMode;
    }

    public void setFastMode(boolean fastMode) {
        this.fastMode = fastMode;
        notifyPropertyChanged(45);
    }

    @Bindable
    public boolean isSmartMode() {
        return smartMode;
    }

    public void setSmartMode(boolean smartMode) {
        this.smartMode = smartMode;
        notifyPropertyChanged(44);
    }
}
