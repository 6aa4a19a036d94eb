package im.xingzhe.receiver;

public class DeviceReceiver {
}
