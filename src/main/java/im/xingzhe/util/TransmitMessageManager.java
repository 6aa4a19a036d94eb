package im.xingzhe.util;

public class TransmitMessageManager {

    public static class TransmitListener {
    }
}
