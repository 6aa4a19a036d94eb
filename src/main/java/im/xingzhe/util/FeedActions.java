package im.xingzhe.util;

public class FeedActions {
}
