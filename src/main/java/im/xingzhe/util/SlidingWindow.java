package im.xingzhe.util;

import java.util.ArrayDeque;

/**
 * The last few int values and their average.
 */
public class SlidingWindow {

    private final int size;
    private final ArrayDeque<Integer> values = new ArrayDeque<>();
    private long sum;

    public SlidingWindow(int size) {
        this.size = size;
    }

    public void add(int value) {
        values.addLast(value);
        sum += value;
        if (values.size() > size) {
            sum -= values.removeFirst();
        }
    }

    public double average() {
        return values.isEmpty() ? 0 : (double) sum / values.size();
    }

    public void clear() {
        values.clear();
        sum = 0;
    }
}
