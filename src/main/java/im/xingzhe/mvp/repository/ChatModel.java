/*
 * Signs the user into the chat service and fetches the chat password used for that sign-in,
 * exposing both as RxJava observables. loadSession requests the password from the app's own server
 * on the io scheduler and emits the "hx_pw" value from the JSON body. checkSession passes an id
 * and that password to EMChatManager.login and, once login succeeds, starts the local ChatClient
 * and loads groups and conversations before reporting success.
 */
package im.xingzhe.mvp.repository;

import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import im.xingzhe.chat.ChatClient;
import im.xingzhe.mvp.contract.SessionSource;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class ChatModel implements SessionSource {

    private static final String TAG = "EMChatModelImpl";

    /**
     * Returns a hot PublishSubject that login fills from its callback. A PublishSubject only
     * delivers events emitted after a subscriber attaches, so the caller should subscribe as soon
     * as this returns or it may miss the result.
     */
    @Override
    public Observable<Boolean> checkSession(final String eMobId, String eMobPw) {

        final PublishSubject<Boolean> subject = PublishSubject.create();
        EMChatManager.getInstance().login(eMobId, eMobPw, new EMCallBack() {
            @Override
            public void onSuccess() {
                // ChatClient is initialised, given the logged-in id and connected before groups
                // and conversations load, so subscribers see true only after local chat state is
                // ready.
                ChatClient.getInstance().init();
                ChatClient.getInstance().setUsername(eMobId);
                ChatClient.getInstance().connect();
                EMGroupManager.getInstance().loadAllGroups();
                EMChatManager.getInstance().loadAllConversations();
                subject.onNext(true);
                subject.onCompleted();
            }

            @Override
            public void onError(int i, String s) {
                if (i == -1005) {
                    Log.i(TAG, "onError: ");
                }
                // Every login failure becomes an IllegalStateException that carries the SDK's
                // error code and message, and the stream ends with it.
                subject.onError(new IllegalStateException("Error code:" + i + " msg:" + s));
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
        return subject;
    }

    /**
     * Emits the password once on the io thread. A body that is not JSON, or has no "hx_pw" string,
     * becomes an error emission instead of a thrown exception.
     */
    @Override
    public Observable<String> loadSession() {
        Call call = ApiClient2.getHxPw();
        return Observable
                .create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(
                        new Func1<String, Observable<String>>() {
                            @Override
                            public Observable<String> call(String body) {
                                Observable<String> subject;
                                try {
                                    String strEmobPw;
                                    JSONObject json = new JSONObject(body);
                                    strEmobPw = json.getString("hx_pw");
                                    Log.d(TAG, "chat accountNumLogin password received");
                                    subject = Observable.just(strEmobPw);
                                } catch (JSONException e) {
                                    subject = Observable.error(e);
                                }
                                return subject;
                            }
                        }
                );
    }
}
