package im.xingzhe.util;

public class PushMessageHub {
}
