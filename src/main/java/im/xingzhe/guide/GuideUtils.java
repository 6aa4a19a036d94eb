/*
 * Decides whether a guide fragment is shown and records that it was dismissed, using one boolean
 * preference per fragment class. show, shouldShow and markDismissed all build the key through
 * getGuideKey. A missing key reads as true, so every guide is shown until it is marked.
 */
package im.xingzhe.guide;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;

public class GuideUtils {

    /**
     * Uses the no-argument constructor; if that fails the guide is skipped without notice. The
     * fragment is added with the preference key as its tag.
     */
    public static void show(AppCompatActivity activity, Class<? extends Fragment> fragmentClass, @IdRes int container) {
        if (activity == null || fragmentClass == null) return;
        Fragment fragment = null;
        try {
            fragment = fragmentClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (fragment == null) return;
        final String key = getGuideKey(fragmentClass);
        if (((BaseSharedPreference) AppSettings.getInstance()).getBoolean(key, true)) {
            activity.getSupportFragmentManager().beginTransaction().add(container, fragment, key).commit();
        }
    }

    public static String getGuideKey(@NonNull Class<?> guideClass) {
        // The fully qualified class name keeps keys apart for same-named classes in different
        // packages.
        return "guide_" + guideClass.getName();
    }

    public static void markDismissed(Class<?> fragmentClass) {
        ((BaseSharedPreference) AppSettings.getInstance()).putValue(getGuideKey(fragmentClass), false);
    }

    public static boolean shouldShow(Class<?> guideClass) {
        final String key = getGuideKey(guideClass);
        return ((BaseSharedPreference) AppSettings.getInstance()).getBoolean(key, true);
    }
}
