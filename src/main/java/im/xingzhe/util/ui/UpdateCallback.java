/*
 * Callback interface with one method, onUpdate, that takes no arguments and returns nothing.
 */
package im.xingzhe.util.ui;

public interface UpdateCallback {
    
    void onUpdate();
}
