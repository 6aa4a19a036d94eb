/*
 * Holds one reading: a numeric value and its timestamp.
 */
package im.xingzhe.calc.display;

public class Sample {

    final double value;
    final long timestamp;

    public Sample(double value, long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }
}
