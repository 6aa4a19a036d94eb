package im.xingzhe.preference;

public class AppPreference {
}
