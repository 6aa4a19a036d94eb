/*
 * Writes one workout's track points to a GPX file on a background thread and reports the outcome
 * and file path to the export activity. It stops early when external storage is not mounted or the
 * workout has no points. The file is named from the workout's start date through
 * getUniqueFileName. Header, track start, one segment, each point and the closing tags go through
 * GpxWriter in that order, with progress published per point.
 */
package im.xingzhe.task;

import android.content.Context;
import android.os.AsyncTask;

import im.xingzhe.activity.GpxExportActivity;
import im.xingzhe.gpx.GpxWriter;
import im.xingzhe.model.WorkoutDatabaseHelper;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.Workout;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class GpxExportTask extends AsyncTask<Void, Integer, Boolean> {

    /**
     * Day-level pattern in the US locale, so the digits in file names stay ASCII whatever the
     * device language.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private GpxExportActivity activity;
    private final Context context;
    private long workoutId;
    private GpxWriter gpxWriter;
    private String filePath;
    private final File outputDir;

    public GpxExportTask(GpxExportActivity activity, File outputDir, long workoutId) {
        this.activity = activity;
        this.workoutId = workoutId;
        this.outputDir = outputDir;
        // The application context keeps the writer from holding the activity.
        context = activity.getApplicationContext();
        gpxWriter = new GpxWriter(context);
        // Stays null unless the output file opens, so the early failures report a null path.
        filePath = null;
    }

    @Override
    protected void onPreExecute() {
        if (activity != null) {
            activity.showLoadingDialog("");
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (!FileUtils.isExternalStorageMounted()) {
            return false;
        }

        List<Trackpoint> pointList = WorkoutDatabaseHelper.queryTrackPoint(workoutId);
        if (pointList == null || pointList.size() == 0) {
            return false;
        }

        Workout workout = Workout.getById(workoutId);

        String dateString =  dateFormat.format(workout.getStartTime());
        String fileName = AppUtils.getUniqueFileName(outputDir, dateString, "");

        FileOutputStream outputStream;
        try {
            File file = new File(outputDir, fileName);
            outputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            return false;
        }

        filePath = outputDir + "/" + fileName;

        gpxWriter.setOutputStream(outputStream);

        // These calls must keep this order for the GPX to nest properly: header, track, segment,
        // points, then closes in reverse.
        gpxWriter.writeHeader(workout);
        gpxWriter.writeBeginTrack(workout);
        gpxWriter.writeOpenSegment();

        for (int i = 0; i < pointList.size(); i++) {
            if (isCancelled()) {
                // A cancel stops writing partway through the segment; onPostExecute is not called
                // for a cancelled task.
                return true;
            }
            Trackpoint point = pointList.get(i);
            gpxWriter.writeLocation(point);

            // Reports points written so far against the total, for example 10 of 250.
            publishProgress(i + 1, pointList.size());
        }

        gpxWriter.writeCloseSegment();

        gpxWriter.writeEndTrack();
        gpxWriter.writeFooter();
        gpxWriter.close();

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onExportFinished(result);
    }

    protected void onExportFinished(Boolean result) {
        // A false result with a null path means the task stopped before the file was opened.
        if (activity != null) {
            activity.onExportFinished(result, filePath);
        }
    }
}
