/*
 * Edits the settings of a Sprint device and syncs them with it. bindDevice attaches to the
 * SprintApi session found for an address. When the session reports a setting file name through
 * onMessage, the file is parsed into currentSettings and copied into savedSettings, and the
 * getters and setters then work on currentSettings. isEnabled compares the two copies to detect
 * unsaved edits, persistSettings writes and sends the file, and onResponse updates the copy and
 * the page as the device answers. Both settings objects and the instance counter are static, so
 * every instance shares them until refresh releases the last one.
 */
package im.xingzhe.lib.devices.sprint.base2;

import android.content.Context;

import im.xingzhe.lib.devices.core.d.DeviceServiceLocator;
import im.xingzhe.lib.devices.sprint.SprintApi;
import im.xingzhe.lib.devices.sprint.SprintCallback;
import im.xingzhe.lib.devices.sprint.SprintFrame;
import im.xingzhe.lib.devices.sprint.SprintFrameCodec;
import im.xingzhe.lib.devices.sprint.callbacks.SprintSettingsAccess;
import im.xingzhe.lib.devices.sprint.entity.BikeSettings;
import im.xingzhe.lib.devices.sprint.entity.DisplayProfile;
import im.xingzhe.lib.devices.sprint.entity.PersonalSettings;
import im.xingzhe.lib.devices.sprint.entity.SprintDecimal;
import im.xingzhe.lib.devices.sprint.entity.SprintSettings;
import im.xingzhe.lib.devices.sprint.entity.SprintSettingsHelper;
import im.xingzhe.lib.devices.sprint.entity.Watchface;
import im.xingzhe.lib.devices.sprint.util.SprintDeviceUtils;
import im.xingzhe.lib.devices.sprint.util.SprintFileUtils;
import im.xingzhe.lib.devices.sprint.view.SprintPageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observer;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SprintSettingsPresenter implements SprintSettingsAccess, SprintCallback {

    private WeakReference<Context> contextRef;
    private SprintPageView callback;
    /**
     * This is the copy of the settings as last loaded or as last accepted by the device, and
     * isEnabled compares it with currentSettings.
     */
    private static SprintSettings savedSettings;

    /**
     * These are the settings being edited. Null means none are loaded; isSyncEnabled reports that
     * state, and the setters that check it return early.
     */
    private static SprintSettings currentSettings;


    private SprintApi sessionManager;
    private String deviceAddress;
    /**
     * Counts live presenters so that refresh clears the shared static state only when the last one
     * leaves. It is null before the first constructor and again after that clear.
     */
    private static AtomicInteger instanceCount;

    public SprintSettingsPresenter(final Context context, final SprintPageView callback) {
        contextRef = new WeakReference<>(context);
        this.callback = callback;
        this.callback.showRouteData(this);
        if (instanceCount == null) {
            instanceCount = new AtomicInteger();
        }
        instanceCount.incrementAndGet();
    }

    public SprintPageView getCallback() {
        return callback;
    }

    @Override
    public String getName() {
        // Reads the address from the bound session, so bindDevice must have found a device first.
        return sessionManager.getAddress();
    }

    public Context getContext() {
        return contextRef != null ? contextRef.get() : null;
    }

    @Override
    public void bindDevice(String name) {
        // The listener moves from the old session to the new one. When the address differs from
        // the previous one, the shared settings are dropped so the previous device's values do not
        // stay in currentSettings.
        if (name == null)
            return;
        if (sessionManager != null)
            sessionManager.removeListener(this);

        // This is null when no Sprint device matches the name, but the address is still stored
        // below.
        sessionManager = SprintDeviceUtils.findSprintDevice(name);
        if (sessionManager != null)
            sessionManager.addListener(this);

        if (deviceAddress != null) {
            if (!name.equals(deviceAddress)) {//different Sprint BLE
                clearSettings();
            }
        }
        deviceAddress = name;
    }

    @Override
    public int getBacklight() {
        return sessionManager.getStatus();
    }

    @Override
    public SprintSettings getSprintSettings() {
        return currentSettings;
    }

    @Override
    public PersonalSettings getPersonalSettings() {
        return currentSettings != null ? currentSettings.getPersonalSettings() : null;
    }

    @Override
    public void setPersonalSettings(PersonalSettings data) {
        // TODO 判断是否修改？

        getPersonalSettings().equals(data);

        // Replaces the personal part of the shared settings, so settings must already be loaded.
        currentSettings.setPersonalSettings(data);
    }

    @Override
    public Map<String, Integer> getWatchfaceMap() {
        return currentSettings != null ? currentSettings.getWatchfaceSettings() : null;
    }

    @Override
    public int getWatchfaceCount() {
        Map<String, Integer> map = getWatchfaceMap();
        return map != null ? map.size() : 0;
    }

    @Override
    public String getWatchfaceTitle(@Watchface.WatchfaceIndexKey String key) {
        // An unknown key gives index -1, which is passed to titleOfIndex unchanged.
        return Watchface.titleOfIndex(getWatchfaceIndex(key));
    }

    @Override
    public int getWatchfaceIndex(@Watchface.WatchfaceIndexKey String key) {
        Map<String, Integer> map = getWatchfaceMap();
        if (map == null || !map.containsKey(key))
            return -1;
        return map.get(key);
    }

    @Override
    public void setWatchfaceIndex(String key, int index) {
        getWatchfaceMap().put(key, index);
    }

    @Override
    public List<BikeSettings> getBikeSettingsList() {
        if (currentSettings == null || currentSettings.getPersonalSettings() == null)
            return null;
        // Returns a new list, so adding or removing entries in it does not change the settings;
        // use setBikeSettings for that. It returns null when the settings or their personal part
        // are missing.
        return new ArrayList<>(currentSettings.getBickSettings());
    }

    @Override
    public BikeSettings getBikeSettings(int index) {
        List<BikeSettings> list = getBikeSettingsList();
        // Returns null for an index at or past the end, for example index 2 with two bikes.
        if (list == null || list.size() <= index)
            return null;
        return list.get(index);
    }

    @Override
    public void setBikeSettings(int index, BikeSettings data) {
        BikeSettings curr = getBikeSettings(index);
        // Only an existing entry that differs is replaced, at the same index in the list from
        // getBickSettings. An out-of-range index leaves the list unchanged.
        if (curr != null && !curr.equals(data)) {
            List<BikeSettings> list = currentSettings.getBickSettings();
            list.remove(index);
            list.add(index, data);
        }
    }

    @Override
    public void setDisplayProfiles(List<DisplayProfile> list) {
        currentSettings.setDisplayProfiles(list);
        if (callback != null)
            callback.refreshPage();
    }

    @Override
    public int getBikeNum() {
        PersonalSettings settings = getPersonalSettings();
        if (settings != null)
            return settings.getBickNum();
        return -1;
    }

    @Override
    public void setBikeNum(int num) {
        PersonalSettings settings = getPersonalSettings();
        if (settings != null && num != settings.getBickNum())
            settings.setBickNum(num);
    }


    @Override
    public void setBacklight(@PersonalSettings.BACKLIGHT int backlight) {
        // Returns early when no settings are loaded. The page is refreshed only when the value
        // actually changes.
        if (isSyncEnabled())
            return;
        PersonalSettings settings = currentSettings.getPersonalSettings();
        if (settings != null && settings.getBacklight() != backlight) {
            settings.setBacklight(backlight);
            callback.refreshPage();
        }
    }

    @Override
    public void setLanguage(@PersonalSettings.LANGUAGE int language) {
        if (isSyncEnabled())
            return;
        PersonalSettings settings = currentSettings.getPersonalSettings();
        if (settings != null && settings.getLanguage() != language) {
            settings.setLanguage(language);
            callback.refreshPage();
        }
    }

    @Override
    @PersonalSettings.UNIT
    public int getUnit() {
        PersonalSettings settings = getPersonalSettings();
        return settings != null ? settings.getUnit() : 0;
    }

    @Override
    public void setUnit(@PersonalSettings.UNIT int unit) {
        if (isSyncEnabled())
            return;
        PersonalSettings settings = currentSettings.getPersonalSettings();
        if (settings != null && settings.getUnit() != unit) {
            // The stored measurements are converted first, then the new unit is recorded and the
            // page refreshed.
            convertUnits(settings.getUnit(), unit);
            settings.setUnit(unit);
            callback.refreshPage();
        }
    }

    @Override
    public void convertUnits(@PersonalSettings.UNIT int oldUnit, @PersonalSettings.UNIT int newUnit) {
        if (oldUnit == newUnit)
            return;
        PersonalSettings settings = getPersonalSettings();
        // The direction depends only on the old unit. Coming from a non-zero unit the values go
        // through toMetric, and from 0 they go through toBritish; for example, 1 to 0 calls
        // toMetric.
        boolean isMetric = oldUnit != 0;

        SprintDecimal stature = settings.getStature();
        SprintDecimal weight = settings.getWeight();
        SprintDecimal alaSpeed = settings.getAlaSpeed();
        if (isMetric) {
            stature.toMetric();
            weight.toMetric();
            alaSpeed.toMetric();
        } else {
            stature.toBritish();
            weight.toBritish();
            alaSpeed.toBritish();
        }
    }

    @Override
    public void clearCache() {
        //clear settings
        sessionManager.resetSettings();
    }

    @Override
    public int getLanguage() {
        if (isSyncEnabled())
            return -1;
        // Returns -1 with no settings. Otherwise, if the whole version string is V followed by
        // digits, it returns that number, so V12 gives 12. Any other version gives 0.
        Pattern p = Pattern.compile("V(\\d+)");
        Matcher matcher = p.matcher(currentSettings.getVersion());
        if (matcher.matches())
            return Integer.parseInt(matcher.group(1));
        return 0;
    }


    @Override
    public void saveSettings() {
        // When connected, saving continues in onResponse once the device answers for Setting.json.
        // Otherwise (no device with the address, or not connected) the back button is disabled.
        if (sessionManager != null && sessionManager.isConnected())
            sessionManager.requestFile("Setting.json");
        else
            callback.setBackEnabled(false);
    }

    @Override
    public boolean isEnabled() {
        // True only when both copies exist and differ, that is, when there are edits the device
        // has not yet accepted.
        if (savedSettings == null || currentSettings == null)
            return false;
        return !savedSettings.equals(currentSettings);
    }

    @Override
    public void persistSettings(final int deviceType) {
        writeSettingsFile(currentSettings, deviceType);
    }

    private void writeSettingsFile(SprintSettings settings, final int deviceType) {

        // Serialization, the file write and the send all run on the io scheduler. An encoding or
        // write failure ends the stream through onError, which is ignored, so onSettingsSaved only
        // ever sees true.
        rx.Observable.just(settings)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<SprintSettings, rx.Observable<Boolean>>() {

                    @Override
                    public rx.Observable<Boolean> call(SprintSettings settings) {
                        String s = SprintSettingsHelper.toString(settings);
                        byte[] buf;
                        try {
                            buf = s.getBytes("utf-8");
                        } catch (UnsupportedEncodingException e) {
                            return rx.Observable.error(e);
                        }
                        // Setting.json is written into the directory returned for this device type
                        // and the bound address.
                        String dir = DeviceServiceLocator.getAddressOrNull(deviceType, getName());
                        File file = new File(dir, "Setting.json");
                        try {
                            FileOutputStream fos = new FileOutputStream(file);
                            try {
                                fos.write(buf, 0, buf.length);
                            } finally {
                                // Closed in finally so the stream is released even when write
                                // throws; that IOException is caught below.
                                fos.close();
                            }
                        } catch (IOException e) {
                            return rx.Observable.error(e);
                        }
                        // The file is sent only after it has been fully written and closed.
                        sessionManager.sendFile(file.getAbsolutePath());
                        return rx.Observable.just(true);
                    }
                })
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean o) {
                        onSettingsSaved(o);
                    }
                });
    }

    @Override
    public void reset() {
        // With settings loaded this only shows the empty page; no settings are changed.
        if (isSyncEnabled())
            return;

        // FIXME 重置手环还是重置应用内数据？
        callback.showEmpty();
    }

    @Override
    public boolean isSyncEnabled() {
        // True while no settings are loaded. Setters, reset and getLanguage return early in that
        // state.
        return currentSettings == null;
    }


    @Override
    public void onResponse(SprintFrame req, int resp, byte[] data) {
        if (callback == null)
            return;
        String name = SprintFrameCodec.frameDataText(req);
        byte cmd = req.getCommand();
        // Only responses about Setting.json are handled, chosen by the request's command byte.
        // Command 7 with response 0 copies currentSettings into savedSettings, so isEnabled turns
        // false. Command 5 disables back and refreshes the page. Command 13 stops the session and
        // finishes the page.
        if (name.equals("Setting.json")) {
            if (cmd == 7) {
                if (resp == 0) {
                    savedSettings = new SprintSettings(currentSettings);
                }
            } else if (cmd == 5) {
                callback.setBackEnabled(false);
                callback.refreshPage();
            } else if (cmd == 13) {
                sessionManager.stop();
                callback.finish();
            }
        }
    }

    private void clearSettings() {
        currentSettings = null;
        savedSettings = null;
    }

    void onSettingsSaved(boolean success) {

    }


    @Override
    public void onProgress(SprintFrame req, float percent) {

    }

    @Override
    public void onMessage(String message) {
        if (callback == null)
            return;
        if (message == null)
            return;
        // Only a setting file name loads settings. The copy into savedSettings makes isEnabled
        // false until the next edit, and watchfaces are loaded only when parsing produced
        // settings.
        if (SprintFileUtils.isSettingFileName(message)) {
            currentSettings = SprintSettingsHelper.createSettingsFromFile(message);
            if (currentSettings != null) {
                savedSettings = new SprintSettings(currentSettings);
                Watchface.load(getContext());
            }
        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void refresh() {
        if (sessionManager != null) {
            sessionManager.removeListener(this);
        }
        callback = null;
        // This instance detaches and drops its page. When the counter reaches zero, or was never
        // created, the shared settings, watchfaces and counter are cleared so the next presenter
        // starts empty.
        int instances = instanceCount != null ? instanceCount.decrementAndGet() : 0;
        if (instances <= 0) {
            Watchface.destroy();
            currentSettings = null;
            savedSettings = null;
            instanceCount = null;
        }
    }
}
