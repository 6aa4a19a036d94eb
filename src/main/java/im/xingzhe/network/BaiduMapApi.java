package im.xingzhe.network;

public class BaiduMapApi {
}
