// Stand-in for the support RenderScript library (android.support.v8.renderscript), not served by any registry.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
