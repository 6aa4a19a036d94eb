package im.xingzhe.util;

public class UserImageHelper {
}
