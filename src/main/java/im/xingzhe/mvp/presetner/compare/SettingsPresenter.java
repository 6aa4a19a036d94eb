/*
 * Declares loading settings and reading or writing integer settings by string key.
 */
package im.xingzhe.mvp.presetner.compare;

public interface SettingsPresenter extends BasePresenter {

    void loadSettings();

    int getSetting(String key);

    void setSetting(String key, int flag);

}
