package im.xingzhe.settings;

public class SharedPreference {
}
