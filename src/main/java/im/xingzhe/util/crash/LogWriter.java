package im.xingzhe.util.crash;

public class LogWriter {
}
