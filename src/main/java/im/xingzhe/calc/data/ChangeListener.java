/*
 * Declares one no-argument callback, onChanged, carrying no details of the change.
 */
package im.xingzhe.calc.data;

public interface ChangeListener {

    void onChanged();
}
