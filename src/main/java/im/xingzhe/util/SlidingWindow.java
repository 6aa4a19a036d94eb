package im.xingzhe.util;

public class SlidingWindow {
}
