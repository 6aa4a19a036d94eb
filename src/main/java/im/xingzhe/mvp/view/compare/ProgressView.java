/*
 * Progress contract: a step with a finished count, a reset, and calls to show and hide a bar.
 */
package im.xingzhe.mvp.view.compare;

public interface ProgressView {

    void updateProgress(int step, int finished);

    void resetProgress();

    void showProgressBar();

    void hideProgressBar();
}
