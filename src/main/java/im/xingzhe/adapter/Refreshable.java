/*
 * Declares a single no-argument refresh method for implementers to provide.
 */
package im.xingzhe.adapter;

public interface Refreshable {
    void refresh();
}
