package im.xingzhe.util;

public class CommentActions {
}
