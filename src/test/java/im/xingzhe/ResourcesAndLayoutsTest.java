package im.xingzhe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import im.xingzhe.activity.bluetooth.WheelLengthSetting;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.mvp.view.widget.SportBottomNavigationBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class ResourcesAndLayoutsTest {

    /** A home screen tab shows its title, text colours and icon as res holds them. */
    @Test
    public void tabTakesItsStringColourAndDrawableFromRes() {
        Context app = App.getInstance();
        SportBottomNavigationBar bar = new SportBottomNavigationBar(app);
        bar.addTab(R.drawable.tab_mine, R.string.tab_mine);
        // Selecting the tab puts its views in the selected state, so the colour and icon checked
        // below are the selected ones, not the defaults.
        bar.selectTab(0);
        TextView title = (TextView) bar.findViewById(R.id.tv_tab_title);
        assertEquals(app.getString(R.string.tab_mine), title.getText().toString());
        // The tint list is asked for its colour under state_selected alone; 0 is only the fallback
        // if no state matches.
        assertEquals(ContextCompat.getColorStateList(app, R.color.sport_tab_tint_list)
                .getColorForState(new int[]{android.R.attr.state_selected}, 0), title.getCurrentTextColor());
        // Index 1 of the compound drawables is the top one, where the tab's icon sits above its
        // title.
        Drawable icon = title.getCompoundDrawables()[1];
        assertEquals(R.drawable.tab_mine, shadowOf(icon).getCreatedFromResId());
        // getCurrent() gives the drawable the state list chose for the present state, so it must
        // be the "on" variant.
        assertEquals(R.drawable.sel_tab_mine_on, shadowOf(icon.getCurrent()).getCreatedFromResId());
    }

    /** The wheel length screen lists the bundled tires in its row layout, the saved length's row highlighted. */
    @Test
    public void wheelScreenListsTiresInItsRowLayout() {
        Intent intent = new Intent(App.getInstance(), WheelLengthSetting.class).putExtra("auto", true);
        WheelLengthSetting screen = Robolectric.buildActivity(WheelLengthSetting.class, intent).setup().get();
        assertEquals(screen.getString(R.string.mine_device_setting_subtitle_wheel),
                ((TextView) screen.findViewById(R.id.titleView)).getText().toString());
        ListView list = (ListView) screen.findViewById(R.id.listView);
        ListAdapter rows = list.getAdapter();
        int highlighted = 0;
        for (int i = 0; i < rows.getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row for every position, so each
            // row's own bindings are checked.
            View row = rows.getView(i, null, list);
            String length = ((TextView) row.findViewById(R.id.lengthView)).getText().toString();
            // The cast assumes each row's container has a plain colour background; any other
            // drawable throws and fails the test.
            int colour = ((ColorDrawable) row.findViewById(R.id.containerView).getBackground()).getColor();
            if (colour == ContextCompat.getColor(screen, R.color.global_blue_color)) {
                assertEquals("2133", length);
                highlighted++;
            }
        }
        // Exactly one highlighted row passes; none or several fail.
        assertEquals(1, highlighted);
    }
}
