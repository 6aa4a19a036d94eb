package im.xingzhe.network;

public class NetworkClient {
}
