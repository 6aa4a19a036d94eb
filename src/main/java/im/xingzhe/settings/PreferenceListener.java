package im.xingzhe.settings;

public interface PreferenceListener {
    void onValueChanged(String key, Object value);
}
