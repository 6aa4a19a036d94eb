package im.xingzhe.util;

public class SportTextFormatter {
}
