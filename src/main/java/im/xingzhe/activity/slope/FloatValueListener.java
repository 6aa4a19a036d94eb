/*
 * Single callback that receives a changed Float value, which may be null.
 */
package im.xingzhe.activity.slope;

public interface FloatValueListener {

    void onValueChanged(Float value);
}
