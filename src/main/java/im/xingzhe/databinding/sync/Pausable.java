/*
 * Pause and resume calls for an object whose work can be suspended.
 */
package im.xingzhe.databinding.sync;

/**
 * 继续 / 暂停
 *
 */
public interface Pausable {
    void pause();

    void resume();
}
