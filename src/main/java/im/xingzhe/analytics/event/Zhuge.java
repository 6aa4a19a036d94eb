package im.xingzhe.analytics.event;

public class Zhuge {
}
