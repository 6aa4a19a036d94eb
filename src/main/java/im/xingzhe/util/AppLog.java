package im.xingzhe.util;

public class AppLog {
}
