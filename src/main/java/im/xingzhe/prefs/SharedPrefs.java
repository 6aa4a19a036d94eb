package im.xingzhe.prefs;

public class SharedPrefs {
}
