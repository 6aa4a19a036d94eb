package im.xingzhe.util;

public class CoordinateTransform {
}
