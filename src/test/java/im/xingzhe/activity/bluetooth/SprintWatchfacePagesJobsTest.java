/*
 * Tests the watchface pages screens of a Sprint whose settings are version "V2". connectSprint
 * runs before each test: it writes three shown pages into the device file, connects, and opens the
 * settings page. release tears everything down afterwards. The helpers walk from the settings page
 * to the SpringPagingWatchfaceActivity list, into a page's editor and back, passing intents
 * through a Parcel. They drive the RecyclerView with synthetic touch events for taps and a
 * long-press drag. After leaving the list with finish, each test polls the device file until the
 * pages written match. pagesOnDevice yields an empty list whenever the file cannot be parsed.
 */
package im.xingzhe.activity.bluetooth;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.StartApp;
import im.xingzhe.activity.ScreenControlsJobsTest;
import im.xingzhe.databinding.FragmentSprintSettingsBinding;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.lib.devices.StandInBle;
import im.xingzhe.lib.devices.sprint.StandInSprint;
import im.xingzhe.lib.devices.sprint.entity.DisplayProfile;
import im.xingzhe.lib.devices.sprint.entity.SprintSettings;
import im.xingzhe.lib.devices.sprint.entity.SprintSettingsHelper;
import im.xingzhe.mvp.BackendApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A Sprint's watchface pages (settings version 2) edited from its settings page, and a page's layout picked in the preview. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class SprintWatchfacePagesJobsTest {

    /**
     * These fields are set in connectSprint and used by the helpers and by release.
     */
    private Application app;
    private StandInSprint sprint;
    private File onDevice;
    private Thread clock;
    private ActivityController<SprintSettingsActivity> settingsPage;

    /** A connected Sprint with three shown pages, whose settings page has read them. */
    @Before
    public void connectSprint() throws Exception {
        app = StandInBle.startDeviceManager();
        sprint = new StandInSprint("C0:11:22:33:44:79", new File(app.getCacheDir(), "standin-sprint"));
        SprintSettings settings = SprintPageJobsTest.settings(1);
        settings.setVersion("V2");
        // The pages start at fields 1, 11 and 21, so each page's values are distinct. For example,
        // Page 2 holds 11 to 19.
        settings.setDisplayProfiles(new ArrayList<>(Arrays.asList(page("Page 1", 1), page("Page 2", 11), page("Page 3", 21))));
        onDevice = sprint.holds(settings);
        clock = BackendApp.tickingClock();
        sprint.connect(9, "Sprint");
        settingsPage = sprint.open(SprintSettingsActivity.class);
        FragmentSprintSettingsBinding binding = SprintPageJobsTest.rows(settingsPage);
        String english = app.getString(R.string.device_sprint_settings_language_english);
        // Waiting for the English label confirms the settings page has read the file before any
        // test taps it.
        BackendApp.waitFor(() -> english.equals(binding.statusText.getText().toString()));
    }

    @After
    public void release() {
        clock.interrupt();
        // settingsPage is still null if connectSprint failed before opening it.
        if (settingsPage != null) {
            settingsPage.pause().stop().destroy(); // releases the presenter
        }
        DeviceConfig.releaseDevices();
    }

    /** A page of eight fields, data fields first, first + 1, … */
    private static DisplayProfile page(String name, int first) {
        DisplayProfile page = new DisplayProfile();
        page.setName(name);
        page.setOpen(true);
        page.setCount(8);
        // Nine items are set although the count is 8, under keys "1th" to "9th" with values first
        // to first+8. page("Page 1", 1) thus has 9 under "9th", which the preview test shows as
        // Data field 9 once the page steps to nine fields.
        for (int i = 0; i < 9; i++) {
            page.setItem("" + (i + 1) + "th", first + i);
        }
        return page;
    }

    /** The settings page's data field row, as the rider taps it: the pages screen. */
    private ActivityController<SpringPagingWatchfaceActivity> openPages() throws Exception {
        SprintPageJobsTest.tapDataFields(SprintPageJobsTest.rows(settingsPage));
        Intent opened = shadowOf(settingsPage.get()).getNextStartedActivity();
        // The pages screen is built from the intent the data fields row recorded, and posted work
        // runs before its rows are read.
        ActivityController<SpringPagingWatchfaceActivity> pages = Robolectric.buildActivity(SpringPagingWatchfaceActivity.class, opened).setup();
        StartApp.run(100);
        return pages;
    }

    /** The page's row opens its editor. */
    private ActivityController<SpringPagingWatchfaceActivity> openPage(ActivityController<SpringPagingWatchfaceActivity> pages, String name) throws Exception {
        row(pages, name).performClick();
        // Without the parcel round trip, the editor would share the list's page objects. Edits
        // would then reach the list even if no result were delivered.
        ActivityController<SpringPagingWatchfaceActivity> editor = Robolectric.buildActivity(SpringPagingWatchfaceActivity.class,
                parceled(shadowOf(pages.get()).getNextStartedActivity())).setup();
        StartApp.run(100);
        return editor;
    }

    /** The editor goes back, and its page back to the list. */
    private static void close(ActivityController<SpringPagingWatchfaceActivity> pages, ActivityController<SpringPagingWatchfaceActivity> editor) throws Exception {
        editor.get().finish(); // back
        // The list receives the editor's result under the editor's own intent. The result intent
        // is also parceled, so the list gets a copy.
        shadowOf(pages.get()).receiveResult(editor.get().getIntent(),
                shadowOf(editor.get()).getResultCode(), parceled(shadowOf(editor.get()).getResultIntent()));
        editor.pause().stop().destroy();
        StartApp.run(100);
    }

    /** The intent as another activity receives it: through a parcel, its page a copy. */
    private static Intent parceled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            // The parcel is rewound to the start before reading; otherwise reading would begin
            // past the written data.
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private static ViewGroup row(ActivityController<SpringPagingWatchfaceActivity> pages, String name) {
        // findText returns the page's name view, whose parent is the whole row.
        return (ViewGroup) SprintPageJobsTest.findText(pages.get().findViewById(R.id.list_view), name).getParent();
    }

    /** The list's rows as it shows them: the groups' labels and the pages' names. */
    private static List<String> shown(ActivityController<SpringPagingWatchfaceActivity> pages) {
        RecyclerView list = pages.get().findViewById(R.id.list_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewByPosition returns null for rows not laid out, so all rows must be on
            // screen. Group labels are plain TextViews, while page rows hold their name in the
            // third child. At first, the list reads: shown label, Page 1, Page 2, Page 3, hidden
            // label.
            View row = list.getLayoutManager().findViewByPosition(i);
            rows.add(((TextView) (row instanceof TextView ? row : ((ViewGroup) row).getChildAt(2))).getText().toString());
        }
        return rows;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event's down and event times are both now. The main looper is idled after each event
        // so work posted by the touch runs before the next one.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A long press on the row's handle, and the finger drags the row down by rows. */
    private static void drag(RecyclerView list, ViewGroup row, int rows) throws Exception {
        // The handle is the row's fifth child. Adding the row's offset gives its centre in the
        // list's coordinates.
        View handle = row.getChildAt(4);
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Holding for twice the long-press timeout lets the long press start the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
        // The target lies an extra 0.3 of a row beyond the given count. For rows = 1 and 100 px
        // rows, the finger ends 130 px lower, past the neighbouring row's edge.
        float to = y + (rows + 0.3f) * row.getHeight();
        // The finger moves in ten equal steps, then lifts at the target. 500 ms of posted work
        // then lets the row settle.
        for (int step = 1; step <= 10; step++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y + (to - y) * step / 10);
        }
        touch(list, MotionEvent.ACTION_UP, x, to);
        StartApp.run(500);
    }

    /** A tap on a row of the list. */
    private static void tap(RecyclerView list, View row) {
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
    }

    /** The pages in the device's settings file (none while the file is being written). */
    private List<DisplayProfile> pagesOnDevice() {
        SprintSettings settings = SprintSettingsHelper.createSettingsFromFile(onDevice.getAbsolutePath());
        // A null parse becomes an empty list, so waitFor conditions simply fail and poll again.
        return settings != null ? settings.getDisplayProfiles() : new ArrayList<>();
    }

    private static String names(List<DisplayProfile> pages) {
        StringBuilder names = new StringBuilder();
        for (DisplayProfile page : pages) {
            // For example, Page 2 open and Page 3 hidden give "Page 2;Page 3 (hidden);".
            names.append(page.getName()).append(page.isOpen() ? "" : " (hidden)").append(';');
        }
        return names.toString();
    }

    /**
     * Page 2's first field is changed in its editor (the page shows no Confirm of its own; the picker's Confirm, tapped,
     * sets it), page 3 hidden and page 1 dragged below page 2:
     * leaving the list sends the pages to the device, and the reopened list shows them so.
     */
    @Test
    public void pageEditedHiddenAndMovedAreSentAndKept() throws Exception {
        ActivityController<SpringPagingWatchfaceActivity> pages = openPages();
        String shownLabel = app.getString(R.string.device_sprint_settings_paging_watchface_open_page);
        String hiddenLabel = app.getString(R.string.device_sprint_settings_paging_watchface_close_page);
        // At first, all three pages are under the shown label and the hidden group is empty.
        assertEquals(Arrays.asList(shownLabel, "Page 1", "Page 2", "Page 3", hiddenLabel), shown(pages));

        // page 2's first field becomes data field 5
        ActivityController<SpringPagingWatchfaceActivity> editor = openPage(pages, "Page 2");
        assertNull("the page shows a Confirm of its own", editor.get().findViewById(R.id.tv_sprint_watchface_confirm));
        RecyclerView fields = editor.get().findViewById(R.id.recycler_view);
        // Tapping the first field opens the picker dialog. Its wheel is the first child of the
        // Confirm button's parent.
        tap(fields, fields.getChildAt(0));
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker wheel = (NumberPicker) ((ViewGroup) picker.findViewById(R.id.tv_sprint_watchface_confirm).getParent()).getChildAt(0);
        wheel.setValue(5);
        ScreenControlsJobsTest.tap(picker.findViewById(R.id.tv_sprint_watchface_confirm));
        close(pages, editor);

        // page 3 hidden, page 1 dragged below page 2
        row(pages, "Page 3").getChildAt(0).performClick();
        StartApp.run(300);
        drag(pages.get().findViewById(R.id.list_view), row(pages, "Page 1"), 1);
        // After the drag, Page 1 sits below Page 2, and Page 3 is listed under the hidden label.
        assertEquals(Arrays.asList(shownLabel, "Page 2", "Page 1", hiddenLabel, "Page 3"), shown(pages));

        pages.get().finish(); // back
        BackendApp.waitFor(() -> "Page 2;Page 1;Page 3 (hidden);".equals(names(pagesOnDevice())));
        // Page 2 is now first. Its "1th" item is 5, and "2th" is still 12 (11 + 1), so only the
        // edited field changed.
        assertEquals(5, pagesOnDevice().get(0).getItem("1th"));
        assertEquals(12, pagesOnDevice().get(0).getItem("2th"));
        // The screen is destroyed only once it is finishing.
        BackendApp.waitFor(() -> pages.get().isFinishing());
        pages.pause().stop().destroy();

        // Reopening reads the pages back through the settings page, which confirms the order and
        // hidden state were kept.
        ActivityController<SpringPagingWatchfaceActivity> reopened = openPages();
        assertEquals(Arrays.asList(shownLabel, "Page 2", "Page 1", hiddenLabel, "Page 3"), shown(reopened));
        reopened.pause().stop().destroy();
    }

    /**
     * Page 1 (eight fields) is stepped in the preview to nine fields, once more past the last
     * layout (it stays at nine): the page keeps nine, on the device too.
     */
    @Test
    public void previewStepsAPageToAnotherLayout() throws Exception {
        ActivityController<SpringPagingWatchfaceActivity> pages = openPages();
        ActivityController<SpringPagingWatchfaceActivity> editor = openPage(pages, "Page 1");
        editor.get().findViewById(R.id.btn_sprint_watch_face_preview).performClick();
        // peek reads the recorded intent without consuming it, and the intent is kept for
        // receiveResult below.
        Intent opened = shadowOf(editor.get()).peekNextStartedActivityForResult().intent;
        ActivityController<SprintPreviewActivity> preview = Robolectric.buildActivity(SprintPreviewActivity.class, opened).setup();
        // The preview's root is content's first child. Its second child is the title, its third
        // the next button, and its fourth wraps the grid of cells.
        ViewGroup screen = (ViewGroup) ((ViewGroup) preview.get().findViewById(android.R.id.content)).getChildAt(0);
        TextView title = (TextView) screen.getChildAt(1);
        ViewGroup grid = (ViewGroup) ((ViewGroup) screen.getChildAt(3)).getChildAt(0);
        assertEquals(app.getString(R.string.device_sprint_preview_layout, 8), title.getText().toString());
        assertEquals(8, grid.getChildCount());

        // The first click steps from eight fields to nine. The second goes past the last layout
        // and must leave it at nine.
        screen.getChildAt(2).performClick(); // next
        StartApp.run(100);
        screen.getChildAt(2).performClick(); // past the last layout
        StartApp.run(100);
        // The grid is looked up again after the layout changes.
        grid = (ViewGroup) ((ViewGroup) screen.getChildAt(3)).getChildAt(0);
        assertEquals(app.getString(R.string.device_sprint_preview_layout, 9), title.getText().toString());
        assertEquals(9, grid.getChildCount());
        assertEquals("Data field 9", ((TextView) grid.getChildAt(8)).getText().toString());

        preview.get().finish(); // back
        // The preview's result goes to the editor first, and the editor's result then goes to the
        // list, before the list finishes.
        shadowOf(editor.get()).receiveResult(opened, shadowOf(preview.get()).getResultCode(), shadowOf(preview.get()).getResultIntent());
        preview.pause().stop().destroy();
        close(pages, editor);
        pages.get().finish(); // back
        // The first page must reach nine fields on the device, while Page 2 keeps its eight.
        BackendApp.waitFor(() -> !pagesOnDevice().isEmpty() && pagesOnDevice().get(0).getCount() == 9);
        assertEquals(8, pagesOnDevice().get(1).getCount());
        BackendApp.waitFor(() -> pages.get().isFinishing());
        pages.pause().stop().destroy();
    }
}
