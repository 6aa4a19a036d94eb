package im.xingzhe.util;

import java.util.LinkedList;

/**
 * A list that keeps only its last maxSize elements.
 */
public class LimitedLinkedList<T> extends LinkedList<T> {

    private final int maxSize;

    public LimitedLinkedList(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public boolean add(T t) {
        boolean added = super.add(t);
        while (size() > maxSize) {
            removeFirst();
        }
        return added;
    }
}
