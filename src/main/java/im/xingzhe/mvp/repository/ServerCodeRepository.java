/*
 * Wraps three server calls, finishWorkout, rewardWorkout and getPopWindow, as Observables that run
 * the request on the io scheduler. Only loadServerCodeById parses its body, into ServerCodeJson
 * with fastjson; the other two return the raw response string.
 */
package im.xingzhe.mvp.repository;

import com.alibaba.fastjson.JSON;

import im.xingzhe.model.json.ServerCodeJson;
import im.xingzhe.mvp.contract.ServerCodeSource;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ServerCodeRepository implements ServerCodeSource {

    @Override
    public Observable<ServerCodeJson> loadServerCodeById(long id) {
        okhttp3.Call request = ApiClient2.finishWorkout(id);

        return Observable.create(new NetSubscribe(request))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Func1<String, ServerCodeJson>() {
                    @Override
                    public ServerCodeJson call(String body) {
                        return JSON.parseObject(body, ServerCodeJson.class);
                    }
                });
    }

    @Override
    public Observable<String> loadServerText(String text, long userId, long id) {
        // The text, user id and id go straight into the request, and the body string is emitted
        // unparsed.
        okhttp3.Call request = ApiClient2.rewardWorkout(text, userId, id);
        return Observable.create(new NetSubscribe(request)).
                subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<String> loadServerTime() {
        okhttp3.Call request = ApiClient2.getPopWindow();
        return Observable.create(new NetSubscribe(request)).
                subscribeOn(Schedulers.io());
    }
}
