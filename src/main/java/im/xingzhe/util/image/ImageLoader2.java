/*
 * Defines the calls that finish and start a request. The ImageView is required, while the display
 * options and listener may be null; ImageRequest routes the two shorter forms into the listener
 * variants, passing null.
 */
package im.xingzhe.util.image;

import android.widget.ImageView;

import android.support.annotation.NonNull;

public interface ImageLoader2 {

    void load(@NonNull final ImageView imageView);

    void loadWithListener(
            @NonNull final ImageView imageView,
            final LoadListener loadListener);

    void loadWithOptions(
            @NonNull final ImageView imageView,
            final DisplayOptions displayOptions);

    void loadWithOptionsAndListener(
            @NonNull final ImageView imageView,
            final DisplayOptions displayOptions,
            final LoadListener loadListener);

}
