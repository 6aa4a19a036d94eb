package im.xingzhe.util;

public class StringPadder {
}
