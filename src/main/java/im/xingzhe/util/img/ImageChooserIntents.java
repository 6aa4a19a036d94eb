/*
 * Starts the system content picker for images from an activity or a fragment, then turns the
 * returned intent into local file paths. The count limit passed at start is kept in a static field
 * and applied only when the result is read. Starting and reading therefore share that state, and
 * the limit of the most recent start is the one that applies.
 */
package im.xingzhe.util.img;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import im.xingzhe.App;
import im.xingzhe.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks photos with the system's image chooser (several when maxCount > 1); the chosen files come
 * back through onActivityResult and getSelectedPaths.
 */
public class ImageChooserIntents {

    /**
     * Until a chooser is started there is no limit.
     */
    private static int sMaxCount = Integer.MAX_VALUE;

    private static Intent chooserIntent(int maxCount) {
        sMaxCount = maxCount;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Multiple selection is requested only for a limit above 1.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        return intent;
    }

    public static void startChooser(Activity activity, int maxCount, List<String> selected, int requestCode) {
        activity.startActivityForResult(chooserIntent(maxCount), requestCode);
    }

    public static void startChooser(Fragment fragment, int maxCount, List<String> selected, int requestCode) {
        fragment.startActivityForResult(chooserIntent(maxCount), requestCode);
    }

    public static void startPickPhoto(Activity activity, int maxCount, List<String> selected, int requestCode) {
        startChooser(activity, maxCount, selected, requestCode);
    }

    /** The file paths of the chosen images. */
    public static ArrayList<String> getSelectedPaths(Intent data) {
        ArrayList<String> paths = new ArrayList<>();
        // Missing result data gives an empty list.
        if (data == null) {
            return paths;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            // With a limit of 3 and 5 images chosen, the first 3 that resolve to a path are kept;
            // items with no file path don't count towards the limit.
            for (int i = 0; i < clip.getItemCount() && paths.size() < sMaxCount; i++) {
                add(paths, clip.getItemAt(i).getUri());
            }
        } else {
            // A single pick arrives as the intent's data URI rather than as clip data.
            add(paths, data.getData());
        }
        return paths;
    }

    private static void add(List<String> paths, Uri uri) {
        String path = FileUtils.getFilePathFromUri(App.getInstance(), uri);
        // URIs that cannot be mapped to a local file are skipped silently.
        if (path != null) {
            paths.add(path);
        }
    }
}
