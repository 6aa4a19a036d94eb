/*
 * Puts the image library behind five calls, so callers such as ImageRequest depend only on this
 * contract; GlideImageEngine is the implementation shown. Each load call takes the target
 * ImageView and an optional LoadListener, which is told the url and view on success or failure.
 * clear accepts any View.
 */
package im.xingzhe.util.image;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public interface ImageEngine {


    void loadWithOptions(
            final Context context,
            final String url,
            final ImageView imageView,
            final DisplayOptions displayOptions,
            final LoadListener loadListener);

    void loadWithPlaceholder(
            final Context context,
            final String url,
            final ImageView imageView,
            final int placeholder,
            final LoadListener loadListener);

    void loadRounded(
            final Context context,
            final String url,
            final ImageView imageView,
            final int radius,
            final int placeholder,
            final LoadListener loadListener);

    void loadCircle(
            final Context context,
            final String url,
            final ImageView imageView,
            final int placeholder,
            final LoadListener loadListener);

    void clear(Context context, View view);
}
