/*
 * A test screen whose four buttons, bound through ButterKnife, open a wheel dialog of values,
 * import route points into the database, log track-point counts per workout and bind to
 * AutoSyncService. The route imports read the asset lushu.txt as JSON, decode encoded polylines
 * with AppUtils.decodePolyline and save each point as a LushuPoint under a fixed route id.
 */
package im.xingzhe.test;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.mapapi.model.LatLng;
import com.orm.query.Select;

import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.Workout;
import im.xingzhe.service.AutoSyncService;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.view.WheelSelectDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestActivity extends BaseActivity {

    String TAG = "TestActivity";

    /**
     * Current selection as text; click1 compares it with the dialog labels to choose the starting
     * position.
     */
    String item1 = "0.0";

    private int counter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // Must follow setContentView, since the injector looks up the buttons in the layout just
        // set.
        ButterKnife.inject(this);

    }

    @OnClick(R.id.testDatabaseId)
    void click1(){
        // Slot 0 holds the "closed" label and slots 1 to 61 hold i + 19, that is "20" to "80".
        String[] arr = new String[62];
        for (int i = 0; i < arr.length; i++) {
            if (i == 0) {
                arr[i] = "已关闭";
            } else {
                arr[i] = String.valueOf(i + 20 - 1);
            }
        }
        int index = ((Float.valueOf(item1).floatValue() == 0f) ? 1 : 1);
        // No label matches "0.0", so index stays 1; if item1 were "25" it would match slot 6 and
        // index would become 7.
        for (int i = 1; i < arr.length; i++) {
            if (item1.equals(arr[i])) {
                index = i + 1;
            }
        }
        WheelSelectDialog dialog = new WheelSelectDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setValues(arr);
        dialog.setValue(index);
        dialog.setWrapEnabled(false);
        dialog.setOnValueSelectedListener(new WheelSelectDialog.OnValueSelectedListener() {
            @Override
            public void onValueSelected(String value, int index) {
                Log.d("onConfirmClick", "onConfirmClick: " + value + "-----" + index);
            }
        });
        dialog.show();

    }

    /**
     * Takes only the first route's overview polyline and saves each decoded point under route id
     * 3; any exception, from opening the asset to a missing JSON key, is printed and ends the
     * import, leaving points already saved in place.
     */
    private void importLushuRoute() {

        try {
            InputStream inputStream = getAssets().open("lushu.txt");
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            // read returns -1 only at end of stream, and each pass writes just the len bytes read,
            // so a final partial chunk adds no stale bytes.
            while ((len = inputStream.read(buffer, 0, 1024)) != -1) {
                outputStream.write(buffer, 0, len);
            }

            String result = new String(outputStream.toByteArray());

            JSONObject jsonObject = new JSONObject(result);
            JSONArray routes = jsonObject.getJSONArray("routes");
            String path = routes.getJSONObject(0).getJSONObject("overview_polyline").getString("points");

            List<LatLng> latlngs = AppUtils.decodePolyline(path);

            for (LatLng latlng : latlngs) {
                BikeLogger.logDebug("location", latlng.toString());
                LushuPoint point = new LushuPoint();
                point.setLatitude(latlng.latitude);
                point.setLongitude(latlng.longitude);
                point.setLushuId(3L);
                point.save();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Unlike importLushuRoute, walks every leg and every step of the first route and saves the
     * step polylines' points in that order under route id 2.
     */
    @OnClick(R.id.testLushu)
    void click2(){
        try {
            InputStream inputStream = getAssets().open("lushu.txt");
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buffer, 0, 1024)) != -1) {
                outputStream.write(buffer, 0, len);
            }

            String result = new String(outputStream.toByteArray());

            JSONObject jsonObject = new JSONObject(result);
            JSONArray routes = jsonObject.getJSONArray("routes");
            JSONArray legs = routes.getJSONObject(0).getJSONArray("legs");

            for (int i = 0; i < legs.length(); i++) {
                JSONArray steps = legs.getJSONObject(i).getJSONArray("steps");

                for (int k = 0; k < steps.length(); k++) {
                    String path = steps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    List<LatLng> latlngs = AppUtils.decodePolyline(path);

                    for (LatLng latlng : latlngs) {
                        BikeLogger.logDebug("location", latlng.toString());
                        LushuPoint point = new LushuPoint();
                        point.setLatitude(latlng.latitude);
                        point.setLongitude(latlng.longitude);
                        point.setLushuId(2L);
                        point.save();
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @OnClick(R.id.testLushu2)
    void click3(){

        // Lists only workouts whose user_id equals the current AppSettings user, then runs one
        // count query on track points per workout.
        List<Workout> workouts = Select.from(Workout.class)
                .where("user_id = ?", new String[]{String.valueOf(AppSettings.getInstance().getUserId())}).list();

        new ArrayList<>();

        for (Workout w : workouts){

            long count = Select.from(Trackpoint.class).where("workout_id = ?",
                    new String[]{String.valueOf(w.getId())}).count();

            BikeLogger.logDebug("database", "workout id = " + w.getId() + " count = " + count);
        }


    }

    private void noOp() {
    }

    @OnClick(R.id.clearBtn)
    void clearClick() {
        Intent serviceIntent = new Intent(this, AutoSyncService.class);
        // BIND_AUTO_CREATE creates AutoSyncService if it is not running; both callbacks are empty,
        // so the binder handed over is not used.
        bindService(serviceIntent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        }, BIND_AUTO_CREATE);
    }
}
