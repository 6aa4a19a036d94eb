/*
 * Loads user lists for the social screens: followers and fans by cursor, friends and search
 * results by page, plus recommended users, users matched by name and local contacts, each parsed
 * from the "data" array of the JSON response. Requests go through NetSubscribe on the io scheduler
 * and results are delivered on the Android main thread. The followers and fans cursors are
 * instance fields, so paging only works when one UserModel serves a whole sequence of page
 * requests that starts at page 0.
 */
package im.xingzhe.mvp.repository;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.xingzhe.App;
import im.xingzhe.mvp.contract.ContactUserSource;
import im.xingzhe.model.data.Contact;
import im.xingzhe.model.json.ServerJson;
import im.xingzhe.model.json.ServerUser;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserModel implements ContactUserSource {

    /**
     * Next cursor for fans and followers, set from each response's "next_cursor". A value of 0
     * means either no page has been loaded since the reset or the server reported no further data.
     */
    private int fansCursor = 0;
    private int followCursor = 0;

    /**
     * Reads local contacts for loadContacts, using the App instance as its context.
     */
    private ContactManager contactStore = new ContactManager(App.getInstance());

    /**
     * Pages by the page number passed in directly, unlike loadFollowers and loadFans, so it keeps
     * no state between calls.
     */
    @Override
    public void loadFriends(long userId, int type, int page, int size, Subscriber<List<ServerUser>> subscriber) {
        Call call = ApiClient2.getFollowersFans(userId, type, page, size);
        Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<ServerUser>>>() {
                    @Override
                    public Observable<List<ServerUser>> call(String s) {
                        JSONObject json = JSON.parseObject(s);
                        return Observable.just(JSON.parseArray(json.getString("data"), ServerUser.class));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Page 0 resets the cursor. A later page with cursor 0 completes at once with an empty list,
     * on the caller's thread and without a request. For example, page 0 returns next_cursor 40 and
     * page 1 then asks for cursor 40; if that reply has next_cursor 0, page 2 yields an empty
     * list.
     */
    @Override
    public void loadFollowers(long userId, int page, int size, Subscriber<List<ServerUser>> subscriber) {
        if (page == 0) {
            followCursor = 0;
        } else if (followCursor == 0) {
            // 没有数据
            subscriber.onNext(new ArrayList<ServerUser>());
            subscriber.onCompleted();
            return;
        }

        Call call = ApiClient2.getNiubier(userId, followCursor, size);
        Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<ServerUser>>>() {
                    @Override
                    public Observable<List<ServerUser>> call(String s) {
                        JSONObject json = JSON.parseObject(s);
                        // The cursor is updated on the io thread inside flatMap, before the list
                        // reaches the subscriber, so the next page request sees it.
                        followCursor = json.getInteger("next_cursor");
                        return Observable.just(JSON.parseArray(json.getString("data"), ServerUser.class));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same cursor paging as loadFollowers, but on fansCursor and the getPeopleYouKnow endpoint.
     */
    @Override
    public void loadFans(long userId, int page, int size, Subscriber<List<ServerUser>> subscriber) {
        if (page == 0) {
            fansCursor = 0;
        } else if (fansCursor == 0) {
            subscriber.onNext(new ArrayList<ServerUser>());
            subscriber.onCompleted();
            return;
        }

        Call call = ApiClient2.getPeopleYouKnow(userId, fansCursor, size);
        Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<ServerUser>>>() {
                    @Override
                    public Observable<List<ServerUser>> call(String s) {
                        JSONObject json = JSON.parseObject(s);
                        fansCursor = json.getInteger("next_cursor");
                        return Observable.just(JSON.parseArray(json.getString("data"), ServerUser.class));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Page-based search with no cursor state; each call only reads the "data" array of its own
     * response.
     */
    @Override
    public void searchUsers(String keyword, int page, int size, Subscriber<List<ServerUser>> subscriber) {
        Call call = ApiClient2.searchUser(keyword, page, size);
        Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<ServerUser>>>() {
                    @Override
                    public Observable<List<ServerUser>> call(String s) {
                        JSONObject json = JSON.parseObject(s);
                        return Observable.just(JSON.parseArray(json.getString("data"), ServerUser.class));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The relation comes from a second parse: ServerJson's data field is itself parsed as JSON,
     * and its integer "relation" is emitted once.
     */
    @Override
    public void setFollowState(long userId, boolean follow, Subscriber<Integer> subscriber) {
        Call call = ApiClient2.followUser(userId, follow);
        Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(String s) {
                        ServerJson serverJson = JSON.parseObject(s, ServerJson.class);
                        JSONObject json = JSON.parseObject(serverJson.getData());
                        int relation = json.getInteger("relation");
                        return Observable.just(relation);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    public void loadContacts(Subscriber<List<Contact>> subscriber) {
        // The value 1 is ignored. It only moves contactStore.getContacts() onto the io thread.
        Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Integer, Observable<List<Contact>>>() {
                    @Override
                    public Observable<List<Contact>> call(Integer integer) {
                        return Observable.just(contactStore.getContacts());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Emits the users in the "data" array of the importSinaUser response.
     */
    @Override
    public void loadRecommendedUsers(Subscriber<List<ServerUser>> subscriber) {
        Call call = ApiClient2.importSinaUser();
        Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<ServerUser>>>() {
                    @Override
                    public Observable<List<ServerUser>> call(String s) {
                        JSONObject json = JSON.parseObject(s);
                        return Observable.just(JSON.parseArray(json.getString("data"), ServerUser.class));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Sends the given names to importPhoneUser and emits the matching users from the response's
     * "data" array.
     */
    @Override
    public void loadUsersByNames(List<String> names, Subscriber<List<ServerUser>> subscriber) {
        Call call = ApiClient2.importPhoneUser(names);
        Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<ServerUser>>>() {
                    @Override
                    public Observable<List<ServerUser>> call(String s) {
                        JSONObject json = JSON.parseObject(s);
                        return Observable.just(JSON.parseArray(json.getString("data"), ServerUser.class));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
