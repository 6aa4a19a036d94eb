package im.xingzhe.util;

/**
 * Groups four small nested enums for road gradient, workout progress, network connection and
 * upload progress states.
 */
public class Enums {

    public enum RoadType {
        Up,
        Down,
        Flat
    }

    public enum WorkoutState {
        unstart,
        started,
        stoped
    }

    public enum NetworkState {
        wifi,
        mobile,
        disable
    }

    public enum UploadStatus {
        NotUpload,
        Uploading,
        Uploaded
    }
}
