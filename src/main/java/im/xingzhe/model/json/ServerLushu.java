package im.xingzhe.model.json;

public class ServerLushu {
}
