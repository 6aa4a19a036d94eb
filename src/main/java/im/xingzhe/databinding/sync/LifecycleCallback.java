/*
 * Two no-argument hooks for an implementer's start and stop events.
 */
package im.xingzhe.databinding.sync;

/**
 * lifecycle callback
 *
 */
public interface LifecycleCallback {
    void onStart();
    void onStop();
}
