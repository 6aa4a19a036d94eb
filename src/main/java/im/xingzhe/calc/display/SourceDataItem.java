package im.xingzhe.calc.display;

class SourceDataItem {

    private double sum = 0;

    private int count = 0;

    /**
     * Restore sum and count.
     *
     * @param sum 总和.
     * @param count 个数.
     */
    void restore(double sum, int count) {
        // Replaces any samples added before with the given totals.
        this.sum = sum;
        this.count = count;
    }

    void addSample(double value) {
        sum += value;
        count += 1;
    }

    /**
     * 计算并返回平均值.
     *
     * @return average.
     */
    double average() {
        // With count 0 this is a double division, which gives NaN for a zero sum and infinity
        // otherwise.
        return sum / count;
    }

    @Override
    public String toString() {
        return "Source data item: sum=" + (int) sum + ", count=" + count;
    }
}
