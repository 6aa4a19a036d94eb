package im.xingzhe.util;

public class SportPermissions {
}
