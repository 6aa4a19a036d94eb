/*
 * Checks the generated data-binding code in two ways. The first test opens a screen and reads its
 * binding from the content view. It then reads the mapper's table of layout keys by reflection and
 * inflates every layout listed there. Each inflated view must be tied to a binding in the
 * generated package, and no two layouts may share a class. The second test binds one FIT device
 * file into a SyncFileAdapter row and follows its item model as the sync status and progress
 * change.
 */
package im.xingzhe.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.bluetooth.XossGChooseActivity;
import im.xingzhe.adapter.SyncFileAdapter;
import im.xingzhe.databinding.sync.DeviceFileItemModel;
import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.lib.devices.core.sync.FitDeviceFile;
import im.xingzhe.mvp.BackendApp;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class DataBindingTest {

    /** setContentView and inflate give each layout the mapper knows its own binding class. */
    @Test
    @SuppressWarnings("unchecked")
    public void eachBindingLayoutGivesItsBinding() throws Exception {
        Intent intent = new Intent(App.getInstance(), XossGChooseActivity.class)
                .putExtra(XossGChooseActivity.EXTRA_DEVICE_ADD_KEY, "C0:FF:EE:00:00:09");
        XossGChooseActivity screen = Robolectric.buildActivity(XossGChooseActivity.class, intent).setup().get();
        ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
        // getBinding returns the binding attached to the screen's root view, which exists only if
        // the screen set its content through data binding.
        XossGChooseBinding choose = DataBindingUtil.getBinding(content.getChildAt(0));
        choose.scanningLayout.performClick();
        // executePendingBindings applies changes at once rather than on the next frame, so the
        // selected state can be read right after the click.
        choose.executePendingBindings();
        assertTrue(choose.scanningLayout.isSelected());
        // The mapper's nested lookup class holds a static map from layout keys to layout ids;
        // reading it by reflection depends on those generated class and field names.
        Field lookup = Class.forName("android.databinding.DataBinderMapperImpl$InnerLayoutIdLookup").getDeclaredField("sKeys");
        lookup.setAccessible(true);
        Map<String, Integer> layouts = (Map<String, Integer>) lookup.get(null);
        LayoutInflater inflater = screen.getLayoutInflater();
        Set<Class<?>> classes = new HashSet<>();
        for (Map.Entry<String, Integer> layout : layouts.entrySet()) {
            String name = screen.getResources().getResourceEntryName(layout.getValue());
            // Each key must be "layout/" plus the resource entry name plus "_0"; for a layout
            // named foo, the key must be layout/foo_0.
            assertEquals("layout/" + name + "_0", layout.getKey());
            // With attachToRoot false, content only supplies layout params, so nothing is added to
            // the screen.
            ViewDataBinding binding = DataBindingUtil.inflate(inflater, layout.getValue(), content, false);
            // The layout name is the assertion message, so a failure names the layout that broke.
            assertSame(name, binding, DataBindingUtil.getBinding(binding.getRoot()));
            assertEquals(name, XossGChooseBinding.class.getPackage(), binding.getClass().getPackage());
            classes.add(binding.getClass());
        }
        // Equal sizes mean each layout produced a different binding class; two layouts sharing a
        // class would leave the set smaller than the map.
        assertEquals(layouts.size(), classes.size());
    }

    /** A device file row shows its item model, and follows it as the file's sync goes on. */
    @Test
    public void syncFileRowShowsItsModel() {
        App app = App.getInstance();
        FitDeviceFile file = new FitDeviceFile();
        file.setId(7);
        file.setName("7.fit");
        file.setSize(2048);
        file.setPath(new File(app.getFilesDir(), "7.fit").getPath());
        List<DeviceFile> files = new ArrayList<>();
        files.add(file);
        SyncFileAdapter adapter = new SyncFileAdapter();
        adapter.setFiles(files);
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        // createViewHolder and bindViewHolder are called directly, so the row is bound without any
        // layout pass or attachment.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);
        ViewGroup row = (ViewGroup) holder.itemView;
        // The adapter keeps an item model per file id; 7 is the id set above.
        DeviceFileItemModel model = adapter.getBinder(7);
        // Children are read by index in layout order: name, size, status, then progress.
        TextView status = (TextView) row.getChildAt(2);
        ProgressBar progress = (ProgressBar) row.getChildAt(3);
        assertEquals("7.fit", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals(model.getSizeText(), ((TextView) row.getChildAt(1)).getText().toString());
        // The path names a file the test never creates, and the row shows the not-exists text in
        // red with the progress bar hidden.
        assertEquals(app.getString(R.string.str_sync_not_exists), status.getText().toString());
        assertEquals(ContextCompat.getColor(app, R.color.common_red), status.getCurrentTextColor());
        assertEquals(View.GONE, progress.getVisibility());

        model.setSyncStatus(1);
        model.setProgress(40.5f);
        // Model changes reach the row only after the pending bindings are run.
        DataBindingUtil.getBinding(row).executePendingBindings();
        assertEquals(app.getString(R.string.str_sync_import_data), status.getText().toString());
        assertEquals(ContextCompat.getColor(app, R.color.common_blue), status.getCurrentTextColor());
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The progress bar holds an int, so 40.5 shows as 40.
        assertEquals(40, progress.getProgress());
    }
}
