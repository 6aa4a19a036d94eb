/*
 * Lets callers dismiss an object through one no-argument method.
 */
package im.xingzhe.databinding.sync;

/**
 * 包含dismiss方法
 *
 */
public interface Dismissible {
    void dismiss();
}
