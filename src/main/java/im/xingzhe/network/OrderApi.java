package im.xingzhe.network;

public class OrderApi {
}
