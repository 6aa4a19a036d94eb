package im.xingzhe.util;

public class TimeFormatter {
}
