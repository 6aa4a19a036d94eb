package im.xingzhe.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/**
 * Runs the call on subscribe: a 2xx body is emitted as a String, any other status ends in an
 * {@link ApiException} carrying the status and the server's message.
 */
public class NetSubscribe implements Observable.OnSubscribe<String> {

    private final Call call;
    private Response response;

    public NetSubscribe(Call call) {
        this.call = call;
    }

    public Response getResponse() {
        return response;
    }

    @Override
    public void call(Subscriber<? super String> subscriber) {
        try {
            response = call.isExecuted() ? call.clone().execute() : call.execute();
            String body = response.body() != null ? response.body().string() : null;
            if (subscriber.isUnsubscribed()) {
                return;
            }
            if (response.isSuccessful()) {
                subscriber.onNext(body);
                subscriber.onCompleted();
            } else {
                subscriber.onError(ApiException.fromBody(response.code(), body));
            }
        } catch (IOException e) {
            if (!subscriber.isUnsubscribed()) {
                subscriber.onError(e);
            }
        }
    }

    public static class ApiException extends Exception {

        private final int code;

        public ApiException(int code, String message) {
            super(message);
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * The message is the body's "msg" (or "message", or "detail"), else the body itself.
         */
        public static ApiException fromBody(int code, String body) {
            String message = body;
            try {
                JSONObject json = new JSONObject(body);
                message = json.optString("msg", json.optString("message", json.optString("detail", body)));
            } catch (Exception e) {
                // not json: the body is the message
            }
            return new ApiException(code, message);
        }
    }
}
