package im.xingzhe.settings;

public class SharedPreferenceStore {
}
