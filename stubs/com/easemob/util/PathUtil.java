// Stand-in for the Easemob chat SDK 2.x (com.easemob), not served by any registry: where chat files are kept.
package com.easemob.util;

import android.os.Environment;

import java.io.File;

public class PathUtil {
    private static final PathUtil instance = new PathUtil();

    public static PathUtil getInstance() {
        return instance;
    }

    public File getImagePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "easemob/image");
        dir.mkdirs();
        return dir;
    }
}
