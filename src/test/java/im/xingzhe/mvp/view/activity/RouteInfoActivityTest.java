/*
 * Saves a Lushu and opens RouteInfoActivity with its id as the "lushu_id" extra, then lays out the
 * comment list and reads the header's data-binding views. A second launch with an id that has no
 * row checks that the screen finishes.
 */
package im.xingzhe.mvp.view.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.databinding.RouteInfoHeaderBinding;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.mvp.view.adapter.LushuCommentAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import im.xingzhe.mvp.BackendApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class RouteInfoActivityTest {

    /**
     * A stored route opened by its local id shows its title, description and distance in their own header views; an id that
     * names no route closes the screen.
     */
    @Test
    public void showsStoredRoute() {
        App.getInstance().initImageLoader(App.getInstance()); // as the launch screen does
        Lushu lushu = new Lushu();
        lushu.setTitle("Coast road");
        lushu.setDistance(42000);
        lushu.setDescription("Along the sea");
        lushu.save();

        // The cast unboxes the id so the extra is stored as a long; the second launch passes a
        // long sum too.
        RouteInfoActivity activity = Robolectric.buildActivity(RouteInfoActivity.class,
                new Intent().putExtra("lushu_id", (long) lushu.getId())).setup().get();
        // Runs the work posted to the main looper during setup before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.listView);
        // A RecyclerView creates and binds its item views only on layout, so without measure and
        // layout the header binding would not be filled.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        RouteInfoHeaderBinding header = ((LushuCommentAdapter) list.getAdapter()).getHeaderBinding();
        // Flushes data-binding updates still queued so the TextViews hold the route's values.
        header.executePendingBindings();
        assertEquals("Coast road", header.nameText.getText().toString());
        assertEquals("Along the sea", header.descriptionText.getText().toString());
        // 42000 m shows as "42.00" inside the km unit string resource, so the expected text is
        // built from the same resource.
        assertEquals(activity.getString(R.string.str_fm_unit_km_with_space, "42.00"),
                header.distanceText.getText().toString());

        // Adding 100 to the saved id gives an id with no stored route.
        RouteInfoActivity missing = Robolectric.buildActivity(RouteInfoActivity.class,
                new Intent().putExtra("lushu_id", lushu.getId() + 100)).setup().get();
        assertTrue(missing.isFinishing());
    }
}
