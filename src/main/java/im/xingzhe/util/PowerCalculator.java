package im.xingzhe.util;

public class PowerCalculator {
}
