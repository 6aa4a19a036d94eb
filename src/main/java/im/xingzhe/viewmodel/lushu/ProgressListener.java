/*
 * Receives progress updates as a single int.
 */
package im.xingzhe.viewmodel.lushu;

public interface ProgressListener {
    void onProgress(int progress);
}
