package im.xingzhe.util.image;

import android.widget.ImageView;

import com.orm.dsl.NotNull;

/**
 * Loads an image into the given view. The listener and the options may be null.
 */
public interface ImageLoader2 {

    void load(@NotNull final ImageView imageView);

    void loadWithListener(
            @NotNull final ImageView imageView,
            final LoadListener loadListener);

    void loadWithOptions(
            @NotNull final ImageView imageView,
            final DisplayOptions displayOptions);

    void loadWithOptionsAndListener(
            @NotNull final ImageView imageView,
            final DisplayOptions displayOptions,
            final LoadListener loadListener);

}
