package im.xingzhe.model.json;

public class MyPostReply {
}
