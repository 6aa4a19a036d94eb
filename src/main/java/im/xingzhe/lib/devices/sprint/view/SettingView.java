/*
 * Callbacks for a settings screen that shows named setting values, the setting name, the weight as
 * text and the wheel size, and can refresh or save the settings.
 */
package im.xingzhe.lib.devices.sprint.view;

public interface SettingView {
    
    void setSettingItem(String name, String value);
    
    String getSettingName();

    void setSettingName(String s);

    void setWeightText(String integerWeight);

    void setWheelSize(int newSize);

    void refreshSettings();

    void saveSettings();
}
