/*
 * Writes a three-point GPX track into the route folder on external storage, then opens the import
 * screen, which lists it, and imports it. It polls until the screen reports success, checks the
 * saved route and its points, and then renames the route through the edit screen.
 */
package im.xingzhe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.LushuPoint;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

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
public class LushuImportActivityTest {

    /** A GPX file in the route folder is listed, imported as a local route, and edited by name. */
    @Test
    public void importsGpxFileAsRouteAndRenamesIt() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "xingzhe/lushu");
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "ride.gpx"))) {
            w.write("<gpx><trk><trkseg><trkpt lat=\"30.0\" lon=\"120.0\"/><trkpt lat=\"30.01\" lon=\"120.0\"/>"
                    + "<trkpt lat=\"30.02\" lon=\"120.01\"/></trkseg></trk></gpx>");
        }
        LushuImportActivity activity = Robolectric.buildActivity(LushuImportActivity.class, new Intent()).setup().get();
        ListView list = activity.findViewById(im.xingzhe.R.id.listView);
        // One entry, for the only file written to the folder.
        assertEquals(1, list.getAdapter().getCount());

        activity.onImportClick(0);
        // Polls up to 100 times at 50 ms each, about 5 s in all, idling the main looper each round
        // so posted work can set the result; it stops early once the result is OK.
        for (int i = 0; i < 100 && shadowOf(activity).getResultCode() != Activity.RESULT_OK; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<Lushu> routes = Lushu.listAll(Lushu.class);
        assertEquals(1, routes.size());
        // One stored point for each of the three trkpt elements.
        assertEquals(3, LushuPoint.getByLushuId(routes.get(0).getId()).size());
        // The legs come to about 2.6 km (1.1 km north, then about 1.5 km north-east), which clears
        // 1000 when counted in metres.
        assertTrue(routes.get(0).getDistance() > 1000);

        // The lushu_id extra picks the imported route for editing.
        LushuEditActivity edit = Robolectric.buildActivity(LushuEditActivity.class,
                new Intent().putExtra("lushu_id", routes.get(0).getId())).setup().get();
        ((android.widget.EditText) edit.findViewById(im.xingzhe.R.id.input1)).setText("Lake loop");
        edit.findViewById(im.xingzhe.R.id.confirmBtn).performClick();
        // Read back from the database right after the click, so the rename must be saved as the
        // confirm button is handled.
        assertEquals("Lake loop", Lushu.getById(routes.get(0).getId()).getTitle());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }
}
