/*
 * Maps a recorder type code to a new CalcEngine instance on every call.
 */
package im.xingzhe.calc.tracking;

import im.xingzhe.calc.view.listener.CalcEngine;

public class RecorderFactory {

    public static final int TYPE_STANDARD = 1;
    public static final int TYPE_TIMED = 2;
    public static final int TYPE_CLIMB = 3;
    public static final int TYPE_CYCLING = 4;

    public static final int TYPE_INDOOR = 11;
    public static final int TYPE_DEFAULT = 12;
    /**
     * Code 11 gives the display-only recorder, and codes 1 and 12, like any unlisted value, fall
     * to SimpleTracker.
     */
    public static CalcEngine create(int type) {
        switch (type) {
            case TYPE_INDOOR:
                return new BasicDisplayRecorder();
            case TYPE_CYCLING:
                return new BulkTracker();
            case TYPE_CLIMB:
                return new BufferedTracker();
            case TYPE_TIMED:
                return new WorkoutTracker();
            case TYPE_STANDARD:
            default:
                return new SimpleTracker();
        }
    }
}
