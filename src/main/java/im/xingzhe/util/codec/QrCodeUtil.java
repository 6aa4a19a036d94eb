package im.xingzhe.util.codec;

public class QrCodeUtil {
}
