package im.xingzhe.util;

public class PayResult {
}
