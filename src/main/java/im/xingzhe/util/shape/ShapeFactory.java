/*
 * Static shortcuts that return a new ShapeBuilder for a context, optionally with the rectangle or
 * oval shape type.
 */
package im.xingzhe.util.shape;

import android.content.Context;

public class ShapeFactory {

    public static ShapeBuilder create(Context context) {
        return new ShapeBuilder(context);
    }

    public static ShapeBuilder create(Context context, @ShapeBuilder.ShapeMarker int type) {
        return new ShapeBuilder(context, type);
    }
}
