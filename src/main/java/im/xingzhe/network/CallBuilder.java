package im.xingzhe.network;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;

/**
 * Wraps a call and the params that ride with it into an observable of {@link ApiResponse}.
 */
public class CallBuilder {

    private final Call call;
    private final Map<String, Object> params = new HashMap<>();

    public CallBuilder(Call call) {
        this.call = call;
    }

    public CallBuilder addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    /** A 2xx reply with the request that it answered (after any redirect); any other status ends in NetSubscribe's ApiException. */
    public Observable.OnSubscribe<ApiResponse> buildJsonObservable() {
        return new Observable.OnSubscribe<ApiResponse>() {
            @Override
            public void call(Subscriber<? super ApiResponse> subscriber) {
                try {
                    Response response = call.execute();
                    if (!subscriber.isUnsubscribed() && !response.isSuccessful()) {
                        subscriber.onError(NetSubscribe.ApiException.fromBody(response.code(), response.body().string()));
                    } else if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(new ApiResponse(response.request(), response, params));
                        subscriber.onCompleted();
                    } else {
                        response.body().close();
                    }
                } catch (IOException e) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(e);
                    }
                }
            }
        };
    }

    /** The body of a 2xx reply, as NetSubscribe gives it. */
    public Observable.OnSubscribe<String> buildStringObservable() {
        return new NetSubscribe(call);
    }
}
