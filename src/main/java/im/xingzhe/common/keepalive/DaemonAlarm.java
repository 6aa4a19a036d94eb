package im.xingzhe.common.keepalive;

public class DaemonAlarm {
}
