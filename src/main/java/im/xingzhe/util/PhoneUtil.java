package im.xingzhe.util;

public class PhoneUtil {
}
