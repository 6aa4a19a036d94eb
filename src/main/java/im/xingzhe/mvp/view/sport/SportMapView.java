/*
 * Contract for the map view in the sport screens. It draws display points, chart points, Lushu
 * data, POIs, workouts, events and latest locations, clears the map, and sets a camera mode. It
 * also tracks a mode drawn from the state constants NONE through FINISHED; isMode takes an
 * annotated StateDef value, while setMode accepts any int.
 */
package im.xingzhe.mvp.view.sport;

import android.support.annotation.IntDef;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.chart.series.api.PointLocator;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.model.database.MapPOI;
import im.xingzhe.model.database.Workout;
import im.xingzhe.model.json.EventAndClubData;
import im.xingzhe.model.json.LatestLocation;
import im.xingzhe.mvp.listener.MessageView;

import java.util.List;

public interface SportMapView extends MessageView {

    // 非模式(未初始化)
    int NONE = -1;
    // 空闲
    int IDLE = 0;
    // 活动中
    int ACTIVE = 1;
    // 暂停
    int PAUSED = 2;
    // 结束(只有结束界面使用)
    int FINISHED = 3;

    /**
     * Limits annotated ints to the five state constants, -1 through 3.
     */
    @IntDef({NONE, IDLE, ACTIVE, PAUSED, FINISHED})
    @interface StateDef {}

    void showPoint(DisplayPoint point);

    void showChartPoint(PointLocator pointLocator, LatLng target);

    void showLushu(Lushu lushu);

    void showPoi(MapPOI selected);

    void showWorkout(Workout workout);

    void showLushuPoints(List<LushuPoint> points);

    void showLushuList(List<Lushu> lushuList, long lushuId);

    boolean isMode(@StateDef int state);

    void setMode(int state);

    void showEvents(List<EventAndClubData> eventList);

    void clearMap();

    void showLocations(List<LatestLocation> locationList);

    void showPois(List<PoiInfo> poiList);

    void setCameraMode(int cameraMode);
}
