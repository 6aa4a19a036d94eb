/*
 * Asks the app's server to send a verification SMS and fetches the server's current unix time,
 * each as an RxJava observable. The request runs on the io scheduler via NetSubscribe, and the
 * JSON body is mapped to a single emitted value.
 */
package im.xingzhe.mvp.repository;

import com.alibaba.fastjson.JSON;

import im.xingzhe.mvp.contract.ServerIdSource;
import im.xingzhe.model.json.ServerJson;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ServerModel implements ServerIdSource {

    @Override
    public Observable<Boolean> checkServerId(String telephone, int areaNum, int type, long id) {
        // If ApiClient2 returns no call, this method returns null rather than an observable, so
        // callers must check for null before subscribing.
        final Call call = ApiClient2.sendSmsOnline(telephone, areaNum, type, id);

        if (null != call) {

            return Observable.create(new NetSubscribe(call))
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Func1<String, Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(String body) {

                            ServerJson serverJson = JSON.parseObject(body, ServerJson.class);

                            // Emits true only when the response's result field is exactly 1; any
                            // other result emits false rather than an error.
                            if (serverJson.getResult() == 1) {

                                return Observable.just(true);

                            } else {

                                return Observable.just(false);
                            }
                        }
                    });
        }

        return null;
    }

    @Override
    public Observable<Long> loadServerId() {
        Call call = ApiClient2.getServerTime();
        return Observable
                .create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Long>>() {
                    @Override
                    public Observable<Long> call(String body) {
                        long serverId = 0;
                        try {
                            JSONObject result = new JSONObject(body);
                            // Emits the "time_unix" field, for example 1000 for
                            // {"time_unix":1000}. A missing or non-numeric field becomes an error
                            // emission.
                            serverId = result.getLong("time_unix");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return Observable.<Long>error(e);
                        }
                        return Observable.just(serverId);
                    }
                });
    }
}
