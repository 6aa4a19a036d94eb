package im.xingzhe.util;

public class ProcessInfo {
}
