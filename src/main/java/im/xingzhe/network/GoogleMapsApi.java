package im.xingzhe.network;

public class GoogleMapsApi {
}
