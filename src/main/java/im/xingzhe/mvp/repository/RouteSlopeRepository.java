/*
 * Reads and writes the RouteSlope and LushuPoint data of a route, and each call returns an
 * Observable that does its work on the io scheduler. Slopes fetched from the server are re-keyed
 * to the local Lushu id and sorted by num, and uploadRouteSlopes stores a list in one database
 * transaction. Because saved slopes carry that local id in route_id, loadRouteSlopeSummary can
 * later find them by the id passed to it. loadRoutePoints instead reads the point JSON stored on
 * the lushu row itself.
 */
package im.xingzhe.mvp.repository;

import im.xingzhe.model.SugarDatabase;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orm.SugarRecord;
import com.orm.SugarTransactionHelper;

import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.model.database.RouteSlope;
import im.xingzhe.model.json.ServerJson;
import im.xingzhe.mvp.contract.RouteSlopeSource;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.util.LushuHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RouteSlopeRepository implements RouteSlopeSource {


    @Override
    public Observable<List<RouteSlope>> loadRouteSlopeSummary(long lushuId) {
        return Observable.just(lushuId)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Long, Observable<List<RouteSlope>>>() {
                    @Override
                    public Observable<List<RouteSlope>> call(Long aLong) {
                        // Sugar maps the routeId field to the route_id column, so this matches
                        // slopes whose route id was set to the given local lushu id.
                        return Observable.just(RouteSlope.find(RouteSlope.class, "route_id=?", String.valueOf(aLong)));
                    }
                });

    }

    @Override
    public Observable<List<LushuPoint>> loadRoutePoints(long id) {
        return Observable.just(id)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Long, Observable<List<LushuPoint>>>() {

                    @Override
                    public Observable<List<LushuPoint>> call(Long id) {
                        // Queries the lushu table directly for only the altitude_string column,
                        // which holds the point list as a JSON array, instead of loading the whole
                        // record.
                        SQLiteDatabase db = SugarDatabase.getSugarDb().getDB();
                        Cursor c = db.query(
                                "lushu",
                                new String[]{"altitude_string"},
                                "id=?",
                                new String[]{String.valueOf(id)},
                                null, null, null);
                        // No row for the id means the lushu is not stored locally; the cursor is
                        // closed before the error is returned so it is not left open.
                        if (!c.moveToFirst()) {
                            c.close();
                            return Observable.error(new IllegalArgumentException("No Lushu found with ID:" + id));
                        }
                        String pointDataString = c.getString(0);
                        // The cursor is closed as soon as the string is copied out, so the parsing
                        // below runs with no open cursor.
                        c.close();

                        try {
                            JSONArray array = new JSONArray(pointDataString);
                            return Observable.just(LushuHelper.parseLushuPoints(array));
                        } catch (JSONException e) {
                            return Observable.error(e);
                        }
                    }
                });
    }

    @Override
    public Observable<List<RouteSlope>> loadRouteSlopes(final long serverId, int serverType) {
        okhttp3.Call request = ApiClient2.getLushuProfileData(serverId, serverType);
        return Observable.create(new NetSubscribe(request))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<RouteSlope>>>() {
                    @Override
                    public Observable<List<RouteSlope>> call(String jsonString) {
                        ServerJson commonJson = JSON.parseObject(jsonString, ServerJson.class);
                        // A result of 1 marks success; any other value ends the stream with an
                        // error that carries the server's data field.
                        if (commonJson.getResult() == 1) {
                            JSONObject dataJson = JSON.parseObject(commonJson.getData());

                            // The server id must already map to a local Lushu, because the slopes
                            // are stored under the local id rather than the server id.
                            Lushu lushu = Lushu.getByServerId(serverId);
                            if (lushu == null) {
                                return Observable.error(new IllegalStateException("Not found lushu in local db with server_id#" + serverId));
                            }
                            final long localId = lushu.getId();

                            List<RouteSlope> slopeList = JSON.parseArray(
                                    dataJson.getString("lushuslope"), RouteSlope.class);
                            // 同步设置 Slope's route id
                            for (RouteSlope item : slopeList) {
                                // Every slope gets the local id so that, once saved,
                                // loadRouteSlopeSummary with that id returns them.
                                item.setRouteId(localId);
                            }
                            // Sorts slopes by num in ascending order, so nums 3, 1, 2 become 1, 2,
                            // 3; equal nums compare as 0, and the stable Collections.sort keeps
                            // their server order.
                            Collections.sort(slopeList, new Comparator() {
                                @Override
                                public int compare(Object lhs, Object rhs) {
                                    return compareSlopes((RouteSlope) lhs, (RouteSlope) rhs);
                                }

                                public int compareSlopes(RouteSlope o1, RouteSlope o2) {
                                    if (o1.getNum() > o2.getNum()) {
                                        return 1;
                                    } else if (o1.getNum() < o2.getNum()) {
                                        return -1;
                                    } else
                                        return 0;
                                }
                            });
                            return Observable.just(slopeList);
                        }

                        return Observable.error(new IllegalStateException("get route slope failed ! #" + commonJson.getData()));
                    }
                });
    }

    @Override
    public Observable<List<RouteSlope>> uploadRouteSlopes(final List<RouteSlope> slopes) {
        return Observable.just(slopes)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<List<RouteSlope>, Observable<List<RouteSlope>>>() {
                    @Override
                    public Observable<List<RouteSlope>> call(List<RouteSlope> routeSlopes) {
                        // Save to db
                        SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
                            @Override
                            public void manipulateInTransaction() {
                                for (RouteSlope slope : slopes) {
                                    slope.save();
                                }
                            }
                        });
                        // The same list is emitted after saving, so subscribers get the slope
                        // objects as they are after save().
                        return Observable.just(slopes);
                    }
                });
    }

}
