/*
 * Fetches the pro permission settings from a fixed goods endpoint and replaces the locally stored
 * copy. The server reply is parsed into ServerCodeJson. A non-zero code, missing data or malformed
 * data ends the stream with an IllegalStateException; otherwise the data object becomes a ProPerms
 * that is saved and emitted.
 */
package im.xingzhe.mvp.repository;

import com.alibaba.fastjson.JSON;

import im.xingzhe.model.database.ProPerms;
import im.xingzhe.model.json.ServerCodeJson;
import im.xingzhe.mvp.contract.ProPermsSource;
import im.xingzhe.network.ApiClient;
import im.xingzhe.network.NetSubscribe;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ProPermsRepository implements ProPermsSource {

    @Override
    public Observable<ProPerms> loadProPerms() {
        Map<String,Object> map = new HashMap<>();
        // The current time in milliseconds goes out as parameter t, so each request's query
        // changes with the clock.
        map.put("t", System.currentTimeMillis());
        okhttp3.Call call = ApiClient.get("goods/pro/49/perms/", map);
        return Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<ProPerms>>() {
                    @Override
                    public Observable<ProPerms> call(String s) {
                        ServerCodeJson codeJson = JSON.parseObject(s, ServerCodeJson.class);
                        if (codeJson.getCode() != 0)
                            return Observable.error(new IllegalStateException("request settings result failed"));

                        if (codeJson.getData() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(codeJson.getData());
                                ProPerms proPerms = new ProPerms(jsonObject);
                                // All stored ProPerms rows are deleted before saving, leaving this
                                // one as the only stored record.
                                ProPerms.deleteAll(ProPerms.class);
                                proPerms.save();
                                return Observable.just(proPerms);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A parse failure reports the same message as missing data, so the
                                // two cases cannot be told apart downstream.
                                return Observable.error(new IllegalStateException("ProPerms is null"));
                            }
                        } else {
                            return Observable.error(new IllegalStateException("ProPerms is null"));
                        }
                    }
                });
    }
}
