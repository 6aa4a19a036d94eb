package im.xingzhe.util;

public class ServiceFactory {
}
