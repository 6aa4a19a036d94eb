package im.xingzhe.util.crash;

public class CrashReporter {
}
