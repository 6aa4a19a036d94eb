/*
 * Loads a user's profile and one page of that user's workouts from the server. Both methods wrap
 * an ApiClient2 request in a NetSubscribe, parse the response string on the io scheduler and hand
 * the result to the caller's Subscriber on the Android main thread.
 */
package im.xingzhe.mvp.repository;

import com.alibaba.fastjson.JSON;

import im.xingzhe.model.database.Workout;
import im.xingzhe.model.json.ServerUser;
import im.xingzhe.mvp.contract.WorkoutUserSource;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserRepository implements WorkoutUserSource {

    @Override
    public void loadUserInfo(long userId, Subscriber<ServerUser> subscriber) {
        okhttp3.Call request = ApiClient2.getUserInfo(userId);
        NetSubscribe subscribe = new NetSubscribe(request);
        Observable.create(subscribe)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<ServerUser>>() {
                    @Override
                    public Observable<ServerUser> call(String resp) {
                        // The whole response body maps straight onto ServerUser, with no envelope
                        // to unwrap.
                        ServerUser user = JSON.parseObject(resp, ServerUser.class);
                        return Observable.just(user);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    public void loadUserWorkouts(long userId, int page, int pageSize, Subscriber<List<Workout>> subscriber) {
        okhttp3.Call request = ApiClient2.getUserWorkouts(userId, page, pageSize);
        NetSubscribe subscribe = new NetSubscribe(request);
        Observable.create(subscribe)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<Workout>>>() {
                    @Override
                    public Observable<List<Workout>> call(String resp) {
                        try {
                            // The response is a top-level JSON array, and each element becomes one
                            // Workout in server order; for example, three objects give a
                            // three-item list.
                            JSONArray jsonList = new JSONArray(resp);
                            List<Workout> workoutList = new ArrayList<Workout>(jsonList.length());
                            for (int i = 0; i < jsonList.length(); i++) {
                                // If any element is not an object, getJSONObject throws and the
                                // whole page fails, so no partial list is emitted.
                                Workout workout = new Workout(jsonList.getJSONObject(i), false);
                                workoutList.add(workout);
                            }
                            return Observable.just(workoutList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Malformed JSON is logged and then delivered to the subscriber
                            // through onError.
                            return Observable.error(e);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
