package im.xingzhe.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.chart.pro.CadenceChartProDarkView;
import im.xingzhe.chart.pro.DistanceTimeChartProDarkView;
import im.xingzhe.chart.pro.HeartRateChartProDarkView;
import im.xingzhe.chart.pro.PaceChatProDarkView;
import im.xingzhe.chart.pro.PowerChartProDarkView;
import im.xingzhe.chart.pro.RoadTypeSectionProDarkView;
import im.xingzhe.chart.pro.SegmentInfoProDarkView;
import im.xingzhe.chart.pro.SpeedAltitudeChartProDarkView;
import im.xingzhe.model.database.ProPerms;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.User;
import im.xingzhe.model.database.Workout;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.mvp.repository.ProPermsRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class DarkShareImageJobsTest {

    /** A pro rider's ride on a dark map skin: Share → "Save image" writes its share picture, drawn with the dark charts. */
    @Test
    public void savesTheDarkSkinShareImageWithDarkCharts() throws Exception {
        Activity detail = savesProShareImage("dark@example.org", 1002); // a dark skin
        // the template it was drawn from, as the share inflates it: the dark charts under their ids
        View template = LayoutInflater.from(detail).inflate(R.layout.layout_xingzhe_share_pro_dark_template, null);
        int[] ids = {R.id.distanceTimeChartProView, R.id.segmentInfoProView, R.id.speedAltitudeView, R.id.roadTypeSectionProView,
                R.id.paceChartView, R.id.heartrateChartView, R.id.cadenceChartView, R.id.powerChartView};
        Class<?>[] dark = {DistanceTimeChartProDarkView.class, SegmentInfoProDarkView.class, SpeedAltitudeChartProDarkView.class,
                RoadTypeSectionProDarkView.class, PaceChatProDarkView.class, HeartRateChartProDarkView.class,
                CadenceChartProDarkView.class, PowerChartProDarkView.class};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(dark[i], template.findViewById(ids[i]).getClass());
        }
        // its values (max altitude, max speed) drawn white on the dark picture, not black
        for (int id : new int[]{R.id.maxAltitudeView, R.id.maxSpeedView}) {
            assertEquals(Color.WHITE, ((TextView) template.findViewById(id)).getCurrentTextColor());
        }
    }

    /** A pro rider's ride on the default (light) map skin: Share → "Save image" writes its share picture too. */
    @Test
    public void savesTheLightSkinShareImage() throws Exception {
        savesProShareImage("light@example.org", null);
    }

    private static Activity savesProShareImage(String email, Integer mapId) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        User user = AccountAndHistoryJobsTest.signIn(email);
        AccountAndHistoryJobsTest.until(() -> ProPerms.getProPerms() != null);
        BackendApp.server.setPro(user.getUid(), true);
        new ProPermsRepository().loadProPerms().toBlocking().first();
        Workout w = AccountAndHistoryJobsTest.storedWorkout("Night", 5000, 12);
        if (mapId != null) w.setMapId(mapId);
        w.save();
        for (Trackpoint p : Trackpoint.find(Trackpoint.class, "workout_id = ?", String.valueOf(w.getId()))) {
            p.setSpeed(8); // moving
            p.save();
        }
        return ScreenControlsJobsTest.saveShareImage(w);
    }
}
