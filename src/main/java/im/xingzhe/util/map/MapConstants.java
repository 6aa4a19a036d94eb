/*
 * Declares four integer mode constants numbered 1 to 4 and a source-retained marker annotation.
 */
package im.xingzhe.util.map;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface MapConstants {

    int MODE_FIRST  = 1;
    int MODE_SECOND = 2;
    int MODE_THIRD  = 3;
    int MODE_FOURTH = 4;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceOnlyMarker{}
}
