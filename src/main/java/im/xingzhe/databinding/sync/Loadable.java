/*
 * Marks a type that can be told to load through one method.
 */
package im.xingzhe.databinding.sync;

/**
 * 加载
 *
 */
public interface Loadable {
    void load();
}
