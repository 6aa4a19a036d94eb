/*
 * Builds intents for the user profile and photo viewer screens and starts them with a
 * shared-element scene transition when a source view is given and the SDK is at least Jelly Bean,
 * falling back to a plain start otherwise. Every launcher funnels into
 * startActivityWithTransition, so the version check and fallback live in one place. The rest are
 * standalone view helpers: a short like-bubble popup with a pulse on its anchor, a large-screen
 * test, navigation-bar detection and sizing, and an in-layout check. None of them keep state
 * between calls.
 */
package im.xingzhe.util.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;

import im.xingzhe.R;
import im.xingzhe.activity.PhotoViewerActivity;
import im.xingzhe.activity.UserProfileActivity;
import im.xingzhe.model.json.RankUser;
import im.xingzhe.model.json.ServerUser;

import static android.view.View.MeasureSpec.UNSPECIFIED;
import static android.view.View.MeasureSpec.makeMeasureSpec;

public class ActivityLaunchUtil {

    /**
     * Puts the user id and both parcelable objects in the intent; rankUser may be null and is
     * stored as a null extra. The shared element is named "userPhoto", and the launched activity
     * must use the same transition name for the photo to animate across.
     */
    public static void startUserProfile(Activity activity, View userPhotoView,
                                        @NonNull ServerUser serverUser, @Nullable RankUser rankUser){
        Intent intent = new Intent(activity, UserProfileActivity.class);
        intent.putExtra("user_id", serverUser.getUserId());
        intent.putExtra("server_user", (Parcelable) serverUser);
        intent.putExtra("rank_user", (Parcelable) rankUser);
        startActivityWithTransition(intent, activity, userPhotoView, "userPhoto");
    }

    /**
     * Passes only the user id, so the profile screen gets no user object and must load the user
     * itself. The same "userPhoto" transition name is used as in the other overload.
     */
    public static void startUserProfile(Activity activity, View userPhotoView, @NonNull long userId){
        Intent intent = new Intent(activity, UserProfileActivity.class);
        intent.putExtra("user_id", userId);
        startActivityWithTransition(intent, activity, userPhotoView, "userPhoto");
    }

    /**
     * The transition name carries the position, so position 2 gives "imageView2" and each photo in
     * a list pairs with its own page in the viewer. photoUrls goes in whole and cur_index selects
     * the first page shown.
     */
    public static void startPhotoViewer(Activity activity, View photoView, int position, String[] photoUrls){
        Intent intent = new Intent(activity, PhotoViewerActivity.class);
        intent.putExtra("cur_index", position);
        intent.putExtra("photo_url_array", photoUrls);
        startActivityWithTransition(intent, activity, photoView, "imageView" + position);
    }

    /**
     * The single-photo form uses the extra "photo_url" and the plain transition name "imageView"
     * with no index.
     */
    public static void startPhotoViewer(Activity activity, View photoView, String photoUrl){
        Intent intent = new Intent(activity, PhotoViewerActivity.class);
        intent.putExtra("photo_url", photoUrl);
        startActivityWithTransition(intent, activity, photoView, "imageView");
    }

    /**
     * A null transitionView or an SDK below Jelly Bean starts the activity with no options bundle,
     * so callers may pass null to skip the animation.
     */
    public static void startActivityWithTransition(Intent intent, Activity activity, View transitionView,
                                                   String transitionName){
        if (transitionView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, transitionView, transitionName);
            activity.startActivity(intent, compat.toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Same branching as startActivityWithTransition but uses startActivityForResult, so the result
     * arrives in the caller's onActivityResult under requestCode.
     */
    public static void startActivityForResultWithTransition(Intent intent, Activity activity, int requestCode, View transitionView,
                                                            String transitionName){
        if (transitionView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, transitionView, transitionName);
            activity.startActivityForResult(intent, requestCode, compat.toBundle());
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Shares several views at once. transitionNames must be at least as long as transitionViews,
     * because each index i reads both arrays; a shorter names array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void startActivityWithTransitions(Intent intent, Activity activity, View[] transitionViews,
                                                    String[] transitionNames){
        if (transitionViews == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            activity.startActivity(intent);
        } else {
            Pair[] pairs = new Pair[transitionViews.length];
            for (int i = 0; i < pairs.length; i++) {
                pairs[i] = new Pair<View, String>(transitionViews[i], transitionNames[i]);
            }
            ActivityOptionsCompat compat = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(activity, pairs);
            activity.startActivity(intent, compat.toBundle());
        }
    }

    /**
     * Shows the like bubble centred over the anchor for 100 ms and pulses the anchor. A null
     * anchor does nothing.
     */
    public static void showLikeBubble(View anchor){
        if (anchor == null){
            return;
        }

        ImageView bubble = new ImageView(anchor.getContext());
        bubble.setImageResource(R.drawable.ic_like_bubble);
        // Measuring with UNSPECIFIED specs gives the drawable's natural size before the view is
        // ever laid out, which the offsets and popup size below depend on.
        bubble.measure(makeMeasureSpec(0, UNSPECIFIED), makeMeasureSpec(0, UNSPECIFIED));
        // Horizontal offset that centres the bubble: anchor 100 wide and bubble 40 wide give (100
        // - 40) / 2 = 30.
        int margin = (anchor.getWidth() - bubble.getMeasuredWidth())/2;
        // showAsDropDown places the popup below the anchor's bottom edge, so moving it up by
        // (anchorHeight + bubbleHeight) / 2 centres it vertically. With anchor 60 and bubble 40
        // the shift is 50, and the bubble spans 10 to 50, whose centre matches the anchor's centre
        // at 30.
        int yoffset = (anchor.getHeight() + bubble.getMeasuredHeight())/2;
        final PopupWindow bubblePop = new PopupWindow(bubble, bubble.getMeasuredWidth(),
                bubble.getMeasuredHeight());
        bubblePop.setAnimationStyle(R.style.like_bubble_popup_anim);
        bubblePop.setFocusable(true);
        bubblePop.showAsDropDown(anchor, margin, -yoffset);
        // The dismissal is posted on the bubble view, so it runs on the UI thread 100 ms after the
        // popup is shown.
        bubble.postDelayed(new Runnable() {
            @Override
            public void run() {
                bubblePop.dismiss();
            }
        }, 100);

        Animation pulse = AnimationUtils.loadAnimation(anchor.getContext(), R.anim.like_shrink_bubble_anim);
        anchor.startAnimation(pulse);
    }

    /**
     * Masks the size bits out of screenLayout and compares them, so both large and xlarge screens
     * count.
     */
    public static boolean isLargeScreen(Context context){
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Answers false below KitKat. A fingerprint starting with "generic" answers true at once.
     * Otherwise a device with neither a permanent menu key nor a back key counts as having a bar,
     * and the system bool config_showNavigationBar set to true forces true even when keys exist.
     */
    public static boolean hasNavigationBar(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }

        if (Build.FINGERPRINT.startsWith("generic")) {
            return true;
        }

        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasSystemBar = !hasMenuKey && !hasBackKey;

        Resources res = context.getResources();
        // getIdentifier returns 0 when the resource is absent, hence the > 0 check before reading
        // it.
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId > 0 && res.getBoolean(resourceId)) {
            hasSystemBar = true;
        }

        return hasSystemBar;
    }

    /**
     * Returns the bar size in pixels, or 0 when the dimension resource is missing. When
     * checkHasNavigationBar is true the hasNavigationBar test is skipped, and the size is returned
     * whenever the resource exists.
     */
    public static int getNavigationBarHeight(Context context, boolean checkHasNavigationBar) {
        Resources resources = context.getResources();
        int orientation = resources.getConfiguration().orientation;

        int resourceId;
        // On screens that are not large, landscape reads "navigation_bar_width", the side bar's
        // thickness. Large screens read "navigation_bar_height_landscape" instead.
        if (!isLargeScreen(context)){
            resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ?
                    "navigation_bar_height" : "navigation_bar_width", "dimen", "android");
        } else {
            resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ?
                    "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
        }

        if (resourceId > 0 && (checkHasNavigationBar || hasNavigationBar(context))) {
            return resources.getDimensionPixelSize(resourceId);
        }

        return 0;
    }

    /**
     * View.isInLayout exists from API 18, so earlier versions always answer false without calling
     * it.
     */
    public static boolean isViewInLayout(View view){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && view.isInLayout();
    }

}
