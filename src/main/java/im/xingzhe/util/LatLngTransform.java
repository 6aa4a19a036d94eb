package im.xingzhe.util;

public class LatLngTransform {
}
