package im.xingzhe.util;

public class LimitedLinkedList<T> {
}
