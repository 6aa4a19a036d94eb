/*
 * Contract for a user's profile and paged workouts, each delivered to an rx Subscriber.
 */
package im.xingzhe.mvp.contract;

import im.xingzhe.model.database.Workout;
import im.xingzhe.model.json.ServerUser;

import java.util.List;

import rx.Subscriber;

/**
 * 数据提供类需要实现的接口。
 * <p/>
 */
public interface WorkoutUserSource {

    void loadUserInfo(long userId, Subscriber<ServerUser> subscriber);

    void loadUserWorkouts(long userId, int page, int pageSize, Subscriber<List<Workout>> subscriber);

}
