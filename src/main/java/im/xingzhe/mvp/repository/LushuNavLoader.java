/*
 * Supplies sprint navigation data from routes (Lushu). fetchNav first looks a route up locally by
 * its server id, and only when nothing is stored does it download and parse the route
 * synchronously on the calling thread. Either way the result is wrapped in a single-item
 * Observable.
 */
package im.xingzhe.mvp.repository;

import im.xingzhe.lib.devices.sprint.base.SprintNavRepositoryBase;
import im.xingzhe.lib.devices.sprint.entity.SprintNav;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.mvp.contract.WorkoutRemoteSource;
import im.xingzhe.network.ApiClient2;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

/**
 * 使用路书作为导航数据源
 */

public class LushuNavLoader extends SprintNavRepositoryBase {

    WorkoutRemoteSource repository;

    /**
     * Hands the address to the base class through setDeviceAddress before any fetch happens.
     */
    public LushuNavLoader(String address){
        setDeviceAddress(address);
    }

    public LushuNavLoader(){

    }

    @Override
    protected Observable<SprintNav> fetchNav(long serverId) {
        Lushu lushu = Lushu.getByServerId(serverId);
        if (lushu != null) {
            return Observable.just((SprintNav) lushu);
        }
        if( repository == null ){
            repository = new WorkoutPresenter();
        }

        // execute() blocks, so fetchNav must not run on the main thread. A non-successful
        // response, an IOException or a JSONException leaves lushu null, and the Observable then
        // emits null instead of an error.
        okhttp3.Call call = ApiClient2.getLushuInfo(serverId, 4);
        try {
            okhttp3.Response response = call.execute();
            if (response.isSuccessful()) {
                JSONObject root = new JSONObject(response.body().string());
                lushu = Lushu.parseLushuByServer(root,true);
            } else {
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Observable.just((SprintNav) lushu);
    }
}
