/*
 * Sends a map-setting request for an id and type and turns the server's reply into a ResponseData
 * holding its code and msg. The OkHttp call runs synchronously inside a hand-written OnSubscribe
 * on the io scheduler. Only a successful HTTP response emits a body; other status codes complete
 * the stream without items.
 */
package im.xingzhe.mvp.repository;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.xingzhe.model.data.ResponseData;
import im.xingzhe.mvp.contract.ResponseSource;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.util.BikeLogger;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ServerResponseRepository implements ResponseSource {

    @Override
    public Observable<ResponseData> loadResponse(long id, int type) {
        // The call is created once per loadResponse, and an OkHttp Call can be executed only once,
        // so a second subscription reaches the catch through IllegalStateException.
        final okhttp3.Call request = ApiClient2.setMapSetting(id, type);
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    okhttp3.Response response = request.execute();
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        BikeLogger.logDebug("response", " response : " + response + " body : " + result);
                        // The body is still read above, but it is not emitted if the subscriber
                        // has left or the call was canceled in the meantime.
                        if (!subscriber.isUnsubscribed() && !request.isCanceled()) {
                            subscriber.onNext(result);
                        }
                    } else if (response.code() == 403) {
                        response.body().string();
                    } else if (response.code() == 400) {
                        response.body().string();
                    } else {
                        response.body().close();
                    }
                    subscriber.onCompleted();
                } catch (IOException | IllegalStateException e) {
                    subscriber.onError(e);
                }

            }
        }).subscribeOn(Schedulers.io()).flatMap(new Func1<String, Observable<ResponseData>>() {
            @Override
            public Observable<ResponseData> call(String s) {
                ResponseData data = null;
                try {
                    JSONObject jsonObject = JSON.parseObject(s);
                    data = new ResponseData();
                    data.setCode(jsonObject.getInteger("code"));
                    data.setMsg(jsonObject.getString("msg"));
                } catch (Exception e) {

                }
                return Observable.just(data);
            }
        });
    }
}
