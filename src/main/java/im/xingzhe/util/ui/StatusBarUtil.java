/*
 * Colours the status and navigation bars and switches status-bar icons between light and dark,
 * branching on API level and on vendor-specific hooks found by reflection. The Lollipop path uses
 * Window.setStatusBarColor. The KitKat path makes the bar translucent and puts a coloured view
 * tagged with android.R.id.custom into the decor view. Icon darkness goes through Meizu's
 * meizuFlags field, MIUI's setExtraFlags, or SYSTEM_UI_FLAG_LIGHT_STATUS_BAR on Marshmallow and
 * later. The applyStatusBar methods combine a colour and dark icons in one call. The padding,
 * height and margin helpers shift content down by getStatusBarHeight.
 */
package im.xingzhe.util.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

/**
 * <ul>
 * <li>Android 5.0+（API 21）：使用setStatusBarColor</li>
 * <li>Android 4.4（API 19）：使用FLAG_TRANSLUCENT_STATUS并添加自己的状态栏View</li>
 * <ul>
 * <li>通过在xml中设置fitsSystemWindows 为false，可以让布局填充状态栏</li>
 * <li>通过在xml中设置fitsSystemWindows 为true，可以让布局预留出状态栏</li>
 * </ul>
 * </ul>
 */
public class StatusBarUtil {

    private static final String TAG = "StatusBarUtil";

    /**
     * Private and never assigned in this class, so it keeps Java's default 0, which equals
     * Color.TRANSPARENT. On the KitKat path addStatusBarView therefore adds no view for the
     * default colour.
     */
    private static final int KITKAT_SDK = Build.VERSION_CODES.KITKAT;


    /**
     * 默认的状态栏颜色
     */
    private static int defaultStatusBarColor;

    public static void setStatusBarColor(@NonNull Activity activity) {
        setStatusBarColor(activity, defaultStatusBarColor);
    }

    public static void setStatusBarColor(@NonNull Activity activity, int statusColor) {
        setStatusBarColor(activity.getWindow(), statusColor);
    }

    public static void setStatusBarColor(@NonNull Window window) {
        setStatusBarColor(window, defaultStatusBarColor);
    }

    /**
     * On Lollipop and later the translucent flag is cleared so the solid colour shows. The
     * LAYOUT_FULLSCREEN and LAYOUT_STABLE flags are ORed into the existing visibility, so content
     * draws under the bar and flags set earlier, such as the light-status-bar bit, survive. On
     * KitKat a translucent bar plus a coloured decor child stands in for the colour.
     */
    public static void setStatusBarColor(@NonNull Window window, int statusColor) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusColor);
            int option = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(option);
        } else if (Build.VERSION.SDK_INT >= KITKAT_SDK) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            addStatusBarView((ViewGroup) window.getDecorView(), statusColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            int option = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(option);
        }
    }


    /**
     * 使window全屏,而不改变状态栏颜色
     *
     * @param window activity的window
     * @return {@code true}: success<br>{@code false}: fail
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean setImmersedWindow(final Window window, boolean darkNavigationBar) {
        // A null window returns false. On KitKat and later it only adds FLAG_TRANSLUCENT_STATUS
        // and reports true. Below KitKat it sets bit 0x40 of the meizuFlags field by reflection
        // when darkNavigationBar is true and clears it otherwise, and returns false if the field
        // does not exist.
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS; //全透明实现
                window.setAttributes(params);
                return true;
            } else {
                // 魅族Flyme的meizuFlags
                try {
                    Field meizuFlags = params.getClass().getDeclaredField("meizuFlags");
                    meizuFlags.setAccessible(true);
                    int value = meizuFlags.getInt(params);
                    meizuFlags.setInt(params, darkNavigationBar ? value | 0x40 : value & ~0x40);
                    return true;
                } catch (Exception e) {
                    Log.e("StatusBarUtil", "setImmersedWindow: failed");// 不处理
                }
            }
        }
        return false;

    }

    /**
     * Lollipop and later sets a solid colour after clearing translucency. KitKat can only make the
     * navigation bar translucent, so the colour is ignored there. Earlier versions change nothing.
     */
    public static void setNavigationBarColor(@NonNull Activity activity, int navigationBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // Finally, you're ready to tint the navigation bar
            window.setNavigationBarColor(navigationBarColor);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

    }


    /**
     * 设置状态栏图标为深色和魅族特定的文字风格
     */
    public static boolean setStatusBarDarkMode(@NonNull Activity activity, boolean darkMode) {
        //魅族FlymeUI
        if (isSmartBarDevice()) {
            // The vendor icon hook runs first, and on Marshmallow and later the standard
            // light-status-bar flag is set as well, so either mechanism the system honours takes
            // effect. Both vendor branches return true whatever the reflection result.
            setMeizuDarkIcon(activity.getWindow(), darkMode);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setLightStatusBarFlag(activity.getWindow(), darkMode);
                return true;
            }
            return true;
        }
        //miui
        else if (isMiuiDevice()) {
            setMiuiDarkIcon(activity.getWindow(), darkMode);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setLightStatusBarFlag(activity.getWindow(), darkMode);
                return true;
            }
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setLightStatusBarFlag(activity.getWindow(), darkMode);
            return true;
        }
        // Reached only below Marshmallow on devices that are neither Meizu nor MIUI. A request for
        // light icons reports true and a request for dark icons reports false.
        return !darkMode;
    }


    /**
     * 设置状态栏透明
     *
     * @param activity 需要设置的activity
     */
    public static void setTranslucentStatusBar(@NonNull Activity activity, boolean transparent) {
        // Below KitKat the call does nothing, since FLAG_TRANSLUCENT_STATUS is applied only from
        // KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            if (transparent) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }


    /**
     * 使用默认颜色设置状态栏，并尽可能使用深色图标。
     */
    public static boolean applyStatusBar(@NonNull Activity activity) {
        return applyStatusBar(activity.getWindow(), defaultStatusBarColor);
    }



    /**
     * 设置状态栏颜色，并尽可能使用深色图标。
     */
    public static boolean applyStatusBar(@NonNull Activity activity, int statusColor) {
        return applyStatusBar(activity.getWindow(), statusColor);
    }

    /**
     * 设置状态栏颜色，并尽可能使用深色图标。
     */
    public static boolean applyStatusBar(@NonNull Window window, int statusColor) {
        //魅族FlymeUI
        if (isSmartBarDevice()) {
            // The Meizu branch relies on setStatusBarColor for the colour and does not set the
            // standard light-status-bar flag.
            setMeizuDarkIcon(window, true);
            setStatusBarColor(window, statusColor);
            return true;
        } else if (isMiuiDevice()) {
            setMiuiDarkIcon(window, true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setLightStatusBarFlag(window, true);
            }
            setStatusBarColor(window, statusColor);
            return true;
        }
        // The light flag is set before the colour. setStatusBarColor ORs its layout flags into the
        // current visibility rather than replacing it, so the light bit stays set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setLightStatusBarFlag(window, true);
            setStatusBarColor(window, statusColor);
            return true;
        } else if (Build.VERSION.SDK_INT >= KITKAT_SDK) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            addStatusBarView((ViewGroup) window.getDecorView(), statusColor);
            return true;
        }
        // Only versions below KitKat reach here, and every branch of setStatusBarColor needs
        // KitKat or later, so the window is left unchanged and false is returned.
        setStatusBarColor(window, statusColor);

        //其他设备
        return false;
    }


    /**
     * 设置状态栏深色浅色切换
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static void setLightStatusBarFlag(@NonNull Window window, boolean darkMode) {
        // Reads the current visibility and toggles only the light-status-bar bit, so the other
        // system UI flags are kept.
        int flag = window.getDecorView().getSystemUiVisibility();
        if (darkMode) {
            window.getDecorView().setSystemUiVisibility(flag | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            window.getDecorView().setSystemUiVisibility(flag & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
        }
    }

    /**
     * 设置魅族的深色浅色切换
     */
    private static boolean setMeizuDarkIcon(@NonNull Window window, boolean dark) {
        // Reads the static MEIZU_FLAG_DARK_STATUS_BAR_ICON bit, hence getInt(null), then sets or
        // clears it in the window's meizuFlags. setAttributes must be called for the change to
        // reach the window. If either field is missing, the exception is logged and false is
        // returned.
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");

                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                Log.e("StatusBar", "darkIcon: failed");// 不处理
            }
        }
        return result;
    }


    /**
     * 设置miui状态栏深色浅色切换
     *
     * @param darkmode 是否设置为深色模式
     */
    private static boolean setMiuiDarkIcon(@NonNull Window window, boolean darkmode) {
        // setExtraFlags(value, mask) changes only the bits in mask. Passing darkModeFlag as the
        // mask with value darkModeFlag or 0 sets or clears just that one bit. A missing MIUI class
        // or method is caught and returns false.
        Class<? extends Window> clazz = window.getClass();
        try {
            int darkModeFlag = 0;
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            //只需要通过miui的方式去处理亮度，状态栏改变背景颜色通过标准的方法
            extraFlagField.invoke(window, darkmode ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Deprecated
    private static boolean isFlymeOs() {
        return Build.FINGERPRINT.contains("Flyme_OS_4")
                || Build.VERSION.INCREMENTAL.contains("Flyme_OS_4")
                || Pattern.compile("Flyme OS [4|5]", Pattern.CASE_INSENSITIVE).matcher(Build.DISPLAY).find();
    }

    /**
     * Detects the device only by whether Build declares a public hasSmartBar method. The method is
     * never invoked, and getMethod throws when it is absent, which leaves the result false.
     */
    public static boolean isSmartBarDevice() {
        boolean isSmartBar = false;
        try {
            Method method = Build.class.getMethod("hasSmartBar");
            if (method != null) {
                isSmartBar = true;
            }
        } catch (Exception e) {
        }
        return isSmartBar;
    }

    /**
     * Reads the ro.miui.ui.version.name system property through reflection and drops every v or V,
     * so "V10" becomes 10 and counts as version 6 or later. A missing or non-numeric value makes
     * parseInt throw, and any exception answers false.
     */
    private static boolean isMiuiDevice() {
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("get", String.class);
            String versionName = (String) method.invoke(null, "ro.miui.ui.version.name");
            versionName = versionName.replaceAll("[vV]", "");
            int versionCode = Integer.parseInt(versionName);
            return versionCode >= 6;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 添加状态栏高度的留白。
     *
     * @param context context.
     * @param view    需要添加留白区域的view。
     */
    public static void addStatusBarPadding(Context context, View view) {
        // Adds to whatever top padding already exists, so calling it twice on the same view pads
        // by twice the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setPadding(view.getPaddingLeft(),
                    view.getPaddingTop() + getStatusBarHeight(context),
                    view.getPaddingRight(),
                    view.getPaddingBottom());
        }
    }


    /**
     * 使用时，尽可能设置minHeight
     *
     * @param view
     */
    public static void addStatusBarHeight(Context context, View view) {
        // Only a fixed positive height is grown. MATCH_PARENT and WRAP_CONTENT are negative
        // constants and keep their value. The top padding grows in every case, which is why a
        // minHeight is suggested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null && params.height > 0) {
                params.height += getStatusBarHeight(context);
            }
            //使用时，尽可能设置minHeight
            view.setPadding(view.getPaddingLeft(),
                    view.getPaddingTop() + getStatusBarHeight(context),
                    view.getPaddingRight(),
                    view.getPaddingBottom());
        }
    }

    /**
     * Unlike addStatusBarHeight, this adds to params.height with no checks, so the view must
     * already have layout params, and a fixed height is expected.
     */
    public static void addStatusBarHeightAndPadding(Context context, View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height += getStatusBarHeight(context);
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(context),
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }


    /**
     * Only MarginLayoutParams get the extra top margin. setLayoutParams is still called so the
     * view is laid out again. Repeated calls keep adding.
     */
    public static void addStatusBarMargin(Context context, View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                marginParams.topMargin += getStatusBarHeight(context);
            }
            view.setLayoutParams(params);
        }

    }


    /**
     * android.R.id.custom marks the added view, so later calls find it and recolour it instead of
     * adding another. A transparent colour never creates the view but still recolours an existing
     * one. A new view is added last in the group, with match-parent width and the status bar's
     * height.
     */
    public static void addStatusBarView(ViewGroup viewGroup, int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View custom = viewGroup.findViewById(android.R.id.custom);
            if (custom == null) {
                if (statusColor != Color.TRANSPARENT) {
                    custom = new View(viewGroup.getContext());
                    custom.setId(android.R.id.custom);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(viewGroup.getContext()));
                    viewGroup.addView(custom, params);
                }
            }

            if (custom != null) {
                custom.setBackgroundColor(statusColor);
            }
        }
    }

    /**
     * Falls back to 24 dp converted with the system display metrics when the framework dimension
     * cannot be found. At a density of 3 that gives 72 px.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        } else {
            //dp → pixel
            float sp = 24;
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sp, Resources.getSystem().getDisplayMetrics());
            result = (int) px;
        }
        return result;
    }

}
