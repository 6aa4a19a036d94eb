/*
 * Keeps an in-memory list of Lushu routes for subclasses. It pushes that list, plus progress
 * values and (id, progress) pairs, through three BehaviorSubjects that observers read on the
 * Android main thread. Subclasses call setLushus to replace the list and emit it. Lookups by local
 * id, server id or file name scan that list linearly. fetchLushuFromServer checks
 * Lushu.getByServerId first and makes a network request only when that returns null. release
 * completes all three subjects.
 */
package im.xingzhe.mvp.repository;

import android.util.Pair;

import im.xingzhe.model.database.Lushu;
import im.xingzhe.mvp.contract.LushuLocalStore;
import im.xingzhe.network.ApiClient2;

import java.io.IOException;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * 路书仓库基类，持有路书列表并通过 BehaviorSubject 推送数据
 */
public abstract class BaseLushuRepository implements LushuLocalStore {

    /**
     * Null until setLushus is first called; every lookup treats null as an empty list and returns
     * null or -1.
     */
    private List<Lushu> lushus;

    /**
     * A BehaviorSubject replays its latest list to each new subscriber, so a late subscriber still
     * gets the current list at once.
     */
    protected final BehaviorSubject<List<Lushu>> lushusSubject = BehaviorSubject.create();
    protected final BehaviorSubject<Integer> progressSubject = BehaviorSubject.create();
    protected final BehaviorSubject<Pair<Long, Integer>> pairSubject = BehaviorSubject.create();

    public void subscribeLushus(Subscriber<List<Lushu>> observer) {
        lushusSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void subscribeProgress(Subscriber<Integer> observer) {
        progressSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void subscribeLushuProgress(Subscriber<Pair<Long, Integer>> observer) {
        pairSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    protected Observable<Lushu> fetchLushuFromServer(long lushuId) {
        // A route already stored locally is returned synchronously, with no request and without
        // the io/main scheduler switch below.
        Lushu lushu = Lushu.getByServerId(lushuId);
        if (lushu != null) {
            return Observable.just(lushu);
        }

        return Observable.just(lushuId)
                .flatMap(new Func1<Long, Observable<Lushu>>() {
                    @Override
                    public Observable<Lushu> call(Long id) {
                        Lushu lushu = null;
                        try {
                            // execute blocks, which is allowed here because the subscribeOn below
                            // moves this work onto the io scheduler.
                            Response response = ApiClient2.getLushuInfo(id, 4)
                                    .execute();
                            if (response.isSuccessful()) {
                                ResponseBody body = response.body();
                                JSONObject json = new JSONObject(body.string());
                                lushu = Lushu.parseLushuByServer(json, true);

                            } else {
                                response.close();
                            }

                            // Emits null when the response code was unsuccessful; only IO and JSON
                            // failures become onError.
                            return Observable.just(lushu);
                        } catch (IOException | JSONException e) {
                            return Observable.error(e);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    protected long parseServerId(String filename) {
        // Takes the text before the first ".ro": for example, "12345.ro" gives 12345, and a
        // non-numeric prefix gives -1. The name must contain ".ro", otherwise substring(0, -1)
        // throws StringIndexOutOfBoundsException.
        String idStr = filename.substring(0, filename.indexOf(".ro"));
        try {
            return Long.parseLong(idStr);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    protected long findLushuIdByFileName(String filename) {
        // A -1 from an unparsable name is searched like any other id, so it matches nothing unless
        // a route has server id -1.
        Lushu lushu = findLushuByServerId(parseServerId(filename));
        return lushu != null ? lushu.getId() : -1L;
    }

    protected Lushu findLushuByFileName(String filename) {
        return findLushuByServerId(parseServerId(filename));
    }

    protected Lushu findLushuByServerId(long id) {
        if (lushus != null) {
            for (Lushu lushu : lushus) {
                if (lushu.getServerId() == id) {
                    return lushu;
                }
            }
        }

        return null;
    }

    protected Lushu findLushuById(long id) {
        if (lushus != null) {
            for (Lushu lushu : lushus) {
                if (lushu.getId() == id) {
                    return lushu;
                }
            }
        }

        return null;
    }

    public long getServerId(long localId) {
        Lushu lushu = findLushuById(localId);
        return lushu != null ? lushu.getServerId() : -1;
    }

    public long getLocalId(long serverId) {
        Lushu lushu = findLushuByServerId(serverId);
        return lushu != null ? lushu.getId() : -1;
    }

    protected Lushu getFirstLushu() {
        return lushus != null && !lushus.isEmpty() ? lushus.get(0) : null;
    }

    public boolean containsServerId(long serverId) {
        return findLushuByServerId(serverId) != null;
    }

    /**
     * Stores and emits the same list object. clear() later empties it in place without emitting,
     * so subscribers holding it see it empty but get no new onNext.
     */
    protected void setLushus(List<Lushu> lushus) {
        this.lushus = lushus;
        lushusSubject.onNext(lushus);
    }

    public void clear() {
        if (lushus != null) {
            lushus.clear();
        }
    }

    /**
     * Completed subjects ignore later onNext calls, so a setLushus after release reaches no
     * observer; call this only at teardown.
     */
    public void release() {
        if (progressSubject != null) {
            progressSubject.onCompleted();
        }
        if (pairSubject != null) {
            pairSubject.onCompleted();
        }
        if (lushusSubject != null) {
            lushusSubject.onCompleted();
        }
    }
}
