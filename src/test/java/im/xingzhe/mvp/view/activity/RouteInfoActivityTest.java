package im.xingzhe.mvp.view.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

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
     * A stored route opened by its local id shows its title in the route header; an id that
     * names no route closes the screen.
     */
    @Test
    public void showsStoredRoute() {
        Lushu lushu = new Lushu();
        lushu.setTitle("Coast road");
        lushu.setDistance(42000);
        lushu.save();

        RouteInfoActivity activity = Robolectric.buildActivity(RouteInfoActivity.class,
                new Intent().putExtra("lushu_id", (long) lushu.getId())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.listView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        RouteInfoHeaderBinding header = ((LushuCommentAdapter) list.getAdapter()).getHeaderBinding();
        header.executePendingBindings();
        assertEquals("Coast road", header.commentText.getText().toString());

        RouteInfoActivity missing = Robolectric.buildActivity(RouteInfoActivity.class,
                new Intent().putExtra("lushu_id", lushu.getId() + 100)).setup().get();
        assertTrue(missing.isFinishing());
    }
}
