/*
 * Declares read and write access to sprint, personal, bike and display settings and to watchfaces,
 * along with device binding, persistence, refresh, cache clearing and reset. Language, unit and
 * backlight values are constrained to the constants of the PersonalSettings annotations, and the
 * watchface lookup keys to Watchface.WatchfaceIndexKey.
 */
package im.xingzhe.lib.devices.sprint.callbacks;

import im.xingzhe.lib.devices.sprint.entity.BikeSettings;
import im.xingzhe.lib.devices.sprint.entity.DisplayProfile;
import im.xingzhe.lib.devices.sprint.entity.PersonalSettings;
import im.xingzhe.lib.devices.sprint.entity.SprintSettings;
import im.xingzhe.lib.devices.sprint.entity.Watchface;

import java.util.List;
import java.util.Map;

public interface SprintSettingsAccess {
    SprintSettings getSprintSettings();
    PersonalSettings getPersonalSettings();
    List<BikeSettings> getBikeSettingsList();
    /**
     * Bike settings are addressed by integer index, both when reading and when setting them.
     */
    BikeSettings getBikeSettings(int index);
    Map<String, Integer> getWatchfaceMap();
    int getWatchfaceIndex(@Watchface.WatchfaceIndexKey String key);
    /**
     * Unlike the getters, the key here carries no WatchfaceIndexKey annotation.
     */
    void setWatchfaceIndex(String key, int index);
    void setLanguage(@PersonalSettings.LANGUAGE int language);
    void setUnit(@PersonalSettings.UNIT int unit);
    void setBacklight(@PersonalSettings.BACKLIGHT int backlight);
    /**
     * The target unit comes first and the source unit second.
     */
    void convertUnits(@PersonalSettings.UNIT int toUnit, @PersonalSettings.UNIT int fromUnit);
    void setDisplayProfiles(List<DisplayProfile> list);
    void setPersonalSettings(PersonalSettings personalSettings);
    void setBikeSettings(int index, BikeSettings bikeSettings);
    void setBikeNum(int num);
    void bindDevice(String deviceId);
    void persistSettings(int count);
    void refresh();
    void clearCache();
    void saveSettings();
    void reset();
    boolean isAvailable();
    String getName();
    boolean isEnabled();
    int getWatchfaceCount();
    int getBikeNum();
    @PersonalSettings.UNIT
    int getUnit();
    int getLanguage();
    int getBacklight();
    boolean isSyncEnabled();
    String getWatchfaceTitle(@Watchface.WatchfaceIndexKey String key);
}
