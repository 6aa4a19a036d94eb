/*
 * Callback reporting processed against total items and processed against total segments.
 */
package im.xingzhe.mvp.presetner.compare;

public interface TrackProgressListener {

    void onTrackProgress(long totalCount, long processed, int segmentTotal, int segmentProcessed);

}
