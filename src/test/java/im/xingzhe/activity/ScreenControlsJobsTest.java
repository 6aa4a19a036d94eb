package im.xingzhe.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import im.xingzhe.activity.bluetooth.SprintActivity;
import im.xingzhe.activity.bluetooth.SprintSettingsActivity;
import im.xingzhe.activity.bluetooth.XossGChooseActivity;
import im.xingzhe.activity.bluetooth.XossGSettingActivity;
import im.xingzhe.activity.sport.SportActivity;
import im.xingzhe.mvp.view.activity.AccountNumLoginActivity;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.StartApp;
import im.xingzhe.activity.workout.WorkoutDetailActivity;
import im.xingzhe.model.database.ProPerms;
import im.xingzhe.model.database.Workout;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.mvp.view.activity.LevelPermissionActivity;
import im.xingzhe.mvp.view.activity.MainTabActivity;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.LevelManager;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.view.ShareViewHorizontal;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class, qualifiers = "w480dp-h800dp")
public class ScreenControlsJobsTest {

    /** Full screen on the workout map hides the comments and shows the zoom buttons; again leaves it. */
    @Test
    public void workoutMapOpensFullScreen() throws Exception {
        AccountAndHistoryJobsTest.signIn("full@example.org");
        Workout w = AccountAndHistoryJobsTest.storedWorkout("Twelve", 5000, 12);
        Activity detail = Robolectric.buildActivity(WorkoutDetailActivity.class,
                new Intent().putExtra("workout", (Parcelable) w).putExtra("list_pos", -1)).setup().visible().get();
        StartApp.run(1000);
        View icon = detail.findViewById(R.id.fullScreenIcon);
        icon.performClick();
        StartApp.run(500);
        assertEquals(View.GONE, detail.findViewById(R.id.comment_container).getVisibility());
        Rect iconAt = shownAt(icon);
        for (int zoom : new int[]{R.id.zoomIn, R.id.zoomOut}) {
            ImageView button = detail.findViewById(zoom);
            assertTrue(button.getDrawable() != null && !Rect.intersects(iconAt, shownAt(button)));
        }
        icon.performClick();
        StartApp.run(500);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.comment_container).getVisibility());
    }

    /** A finger's tap at the centre of a view inside its window, through the window, so a view lying over it would take it. */
    public static void tap(View view) {
        shownAt(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Rect rect = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
        View window = view.getRootView();
        assertTrue(rect.toString(), new Rect(0, 0, window.getWidth(), window.getHeight()).contains(rect));
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Where a shown view of some size is on the screen. */
    static Rect shownAt(View view) {
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** Share → "Save image" on a ride writes its share picture under xingzhe/. */
    @Test
    public void savesTheRideShareImage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AccountAndHistoryJobsTest.signIn("share@example.org");
        Workout w = AccountAndHistoryJobsTest.storedWorkout("Twelve", 5000, 12);
        saveShareImage(w);
    }

    /** The ride's detail screen: Share → "Save image" writes its share picture under xingzhe/. */
    static Activity saveShareImage(Workout w) throws Exception {
        Activity detail = Robolectric.buildActivity(WorkoutDetailActivity.class,
                new Intent().putExtra("workout", (Parcelable) w).putExtra("list_pos", -1)).setup().visible().get();
        StartApp.run(1000);
        // A pro perms load stores its new perms before the row that points at them: the rider taps Share once it has.
        BackendApp.waitFor(() -> ProPerms.getProPerms() == null || ProPerms.getProPerms().getPerms() != null);
        shadowOf(detail).clickMenuItem(R.id.workout_share);
        saveImage();
        return detail;
    }

    /** In the open share panel, "Save image": the picture written under xingzhe/. */
    static File saveImage() throws Exception {
        View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        GridView items = ClubEventJobsTest.find(panel, GridView.class);
        if (items != null) {
            items.performItemClick(null, 5, 5); // the sixth item: save image
        } else { // a pro rider's panel: the share row's third item
            RecyclerView row = (RecyclerView) ClubEventJobsTest.find(panel, ShareViewHorizontal.class).getChildAt(0);
            row.scrollToPosition(2);
            AccountAndHistoryJobsTest.until(() -> row.findViewHolderForAdapterPosition(2) != null);
            row.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_share_ll).performClick();
        }
        final File image = new File(Environment.getExternalStorageDirectory(), "xingzhe/local-.png");
        AccountAndHistoryJobsTest.until(image::isFile);
        assertTrue(image.length() > 0);
        return image;
    }

    /** A pull down on the level page asks the server for the level rules again and the header springs back with them. */
    @Test
    public void levelPagePullsToRefresh() throws Exception {
        long me = AccountAndHistoryJobsTest.signIn("level-pull@example.org").getUid();
        LevelManager.getInstance().refreshRules();
        AccountAndHistoryJobsTest.until(() -> LevelManager.getInstance().getLevelRule() != null);
        Activity level = Robolectric.buildActivity(LevelPermissionActivity.class, new Intent()).setup().visible().get();
        PtrFrameLayout refresh = level.findViewById(R.id.refreshView);
        assertEquals(10, ((android.support.design.widget.TabLayout) level.findViewById(R.id.tabLayout)).getTabCount());
        int asked = BackendApp.server.store().callsToday(me, "level_desc");
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 400; y += 20) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(refresh.isRefreshing());
        AccountAndHistoryJobsTest.ticking(3000);
        AccountAndHistoryJobsTest.until(() -> !refresh.isRefreshing() && BackendApp.server.store().callsToday(me, "level_desc") == asked + 1);
    }

    /** Power zones: the maximum's row shows and takes a tap; a new maximum is kept, shown and spread over the zones. */
    @Test
    public void savesThePowerMaximum() throws Exception {
        AccountAndHistoryJobsTest.signIn("power@example.org");
        Activity zones = Robolectric.buildActivity(PowerSectionSettingActivity.class, new Intent()).setup().visible().get();
        View row = zones.findViewById(R.id.warningValueLayout);
        shownAt(row);
        row.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // empty: nothing is saved
        row.performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("-");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // a lone minus sign: nothing is saved either
        int before = RemoteSharedPrefs.getInstance().getPowerMax();
        row.performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("250");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.run(200);
        assertTrue(before != 250);
        assertEquals(250, RemoteSharedPrefs.getInstance().getPowerMax());
        assertEquals("0;140;187;227;265;302;375", AppSettings.getInstance().getPowerSection());
        assertEquals("250", ((TextView) zones.findViewById(R.id.warningValueView)).getText().toString());
    }

    /** Routes tab → Create: the choice dialog reads its three ways, and the import one opens the file import. */
    @Test
    public void createRouteDialogReads() throws Exception {
        AccountAndHistoryJobsTest.signIn("create@example.org");
        AccountAndHistoryJobsTest.ticking(3000);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, new Intent()).setup().visible().get();
        main.switchTabAndSelect(2);
        StartApp.run(500);
        main.findViewById(R.id.createView).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        StartApp.run(100);
        int[] ways = {R.id.recommendStyle, R.id.normalStyle, R.id.importStyle};
        String[] words = {main.getString(R.string.label_recommend_style), main.getString(R.string.label_normal_style), main.getString(R.string.label_import_style)};
        for (int i = 0; i < ways.length; i++) {
            TextView way = dialog.findViewById(ways[i]);
            shownAt(way);
            assertEquals(words[i], way.getText().toString());
        }
        dialog.findViewById(R.id.importStyle).performClick();
        assertEquals(LushuImportActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Whether a view shows something: a word (or hint), a box, a picture, a shown child that does, or any view of its own kind. */
    static boolean shows(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            boolean drawn = false;
            for (android.graphics.drawable.Drawable d : text.getCompoundDrawables()) {
                drawn |= d != null;
            }
            return drawn || text.getText().length() > 0 || text.getHint() != null && text.getHint().length() > 0
                    || view instanceof android.widget.CompoundButton;
        }
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() != null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (child.isShown() && child.getWidth() > 0 && child.getHeight() > 0 && shows(child)) {
                return true;
            }
        }
        return !(view instanceof ViewGroup) && (view.getClass() != View.class || view.getBackground() != null);
    }

    /** Adds each shown view under view that takes a tap but has no size or shows nothing. */
    static void unshown(View view, String screen, List<String> found) {
        if (view.isShown() && view.hasOnClickListeners() && (view.getWidth() <= 0 || view.getHeight() <= 0 || !shows(view))) {
            found.add(screen + ": " + (view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.toString()));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            unshown(((ViewGroup) view).getChildAt(i), screen, found);
        }
    }

    /** On the main screens and the device home and settings pages at 480x800, every shown view that takes a tap has a size and shows a word or a picture. */
    @Test
    public void tappedViewsShowOnTheMainScreens() throws Exception {
        AccountAndHistoryJobsTest.signIn("taps@example.org");
        Thread clock = BackendApp.tickingClock();
        try {
            List<String> found = new ArrayList<>();
            for (Class<? extends Activity> type : Arrays.asList(MainTabActivity.class, SportActivity.class,
                    AccountNumLoginActivity.class, PhoneRegisterActivity.class, PhoneBindActivity.class,
                    ProfileEntryActivity.class, UserCardActivity.class, EventCreateActivity.class, SprintActivity.class,
                    SprintSettingsActivity.class, XossGChooseActivity.class, XossGSettingActivity.class)) {
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, new Intent()).setup().visible();
                StartApp.run(300);
                unshown(screen.get().getWindow().getDecorView(), type.getSimpleName(), found);
                screen.pause().stop().destroy();
            }
            assertEquals(new ArrayList<String>(), found);
        } finally {
            clock.interrupt();
        }
    }
}
