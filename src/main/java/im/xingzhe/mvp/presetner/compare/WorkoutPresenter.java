/*
 * Declares workout actions: loading a whole workout or an index range, uploading and cancelling an
 * upload, sharing, saving notes with a uuid and duration, updating sport type and publicity,
 * deleting, starring, archiving and restoring. It does not extend BasePresenter, so it has no
 * destroy method.
 */
package im.xingzhe.mvp.presetner.compare;

import im.xingzhe.model.database.IWorkout;

public interface WorkoutPresenter {

    void loadWorkout(long id);

    void loadWorkoutRange(long id, int start, int end);

    void uploadWorkout(IWorkout workout);

    void shareWorkout(IWorkout workout);

    void saveNote(long id, String uuid, String notes, long duration);

    void updateWorkout(long id, int sportType, int publicity);

    void deleteWorkout(long id);

    void setStarred(long id, boolean starred);

    void cancelUpload(long id);

    void archiveWorkout(IWorkout workout);

    void restoreWorkout(long id);
}
