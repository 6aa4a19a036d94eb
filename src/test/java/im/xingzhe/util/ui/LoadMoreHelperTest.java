package im.xingzhe.util.ui;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.xingzhe.view.LoadingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreHelperTest {

    private int updates;

    /** The next page is asked for once the last row shows, once at a time, and only while there is more. */
    @Test
    public void asksForNextPageAtTheEndOnlyWhileMoreToLoad() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        RecyclerView.Adapter rows = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setHeight(100);
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return 30;
            }
        };
        list.setAdapter(LoadMoreHelper.wrap(rows));
        activity.setContentView(list);
        LoadMoreHelper helper = new LoadMoreHelper(new UpdateCallback() {
            @Override
            public void onUpdate() {
                updates++;
            }
        });
        helper.attach(list);
        layout(list);

        list.scrollBy(0, 500);
        assertEquals(0, updates);
        list.scrollBy(0, 5000);
        assertEquals(1, updates);
        layout(list);
        // no second request while the page loads; the loading footer follows the rows
        list.scrollBy(0, 5000);
        assertEquals(1, updates);
        assertEquals(31, list.getAdapter().getItemCount());
        assertTrue(list.findViewHolderForAdapterPosition(30).itemView instanceof LoadingView);

        helper.onLoadFinished();
        assertEquals(30, list.getAdapter().getItemCount());
        helper.setHasMore(false);
        layout(list);
        list.scrollBy(0, -300);
        list.scrollBy(0, 300);
        assertEquals(1, updates);

        // reset after a load (as the segment list does after each page) keeps the end of the list
        helper.reset();
        list.scrollBy(0, -300);
        list.scrollBy(0, 300);
        assertEquals(1, updates);
    }

    private static void layout(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }
}
