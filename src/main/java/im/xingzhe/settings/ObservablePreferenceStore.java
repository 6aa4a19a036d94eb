package im.xingzhe.settings;

public interface ObservablePreferenceStore extends PreferenceStore {

    public boolean addListener(PreferenceListener pl);

    public boolean removeListener(PreferenceListener pl);

}
