/*
 * Callback reporting, for an action id, whether it is executing and its progress out of max.
 */
package im.xingzhe.mvp.presetner.compare;

public interface ProgressListener {

    void onProgressChanged(boolean isExecuting, long actionId, int progress, int max);

}
