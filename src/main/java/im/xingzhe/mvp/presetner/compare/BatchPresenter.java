/*
 * Declares callbacks for loading data in batches, with a default batch size of 20.
 */
package im.xingzhe.mvp.presetner.compare;

public interface BatchPresenter {

    int DEFAULT_BATCH_SIZE = 20;

    void onBatchLoaded(int index, long count, int size, long limit);

    void onBatchRangeLoaded(int index, long count, long limit);
}
