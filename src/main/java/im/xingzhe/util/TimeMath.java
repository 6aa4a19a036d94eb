package im.xingzhe.util;

public class TimeMath {
}
