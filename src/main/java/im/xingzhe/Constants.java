/*
 * Holds shared string constants: a broadcast action name and a permission name built from the
 * library package name.
 */
package im.xingzhe;

public final class Constants {

    public static final class ActionNames {
        public static final String SPORT_STATUS_ACTION = "im.xingzhe.sport.statues";
        public static final String GETUI_PERMISSION = "getui.permission.GetuiService."+ BuildConfig.LIBRARY_PACKAGE_NAME;
    }



}
