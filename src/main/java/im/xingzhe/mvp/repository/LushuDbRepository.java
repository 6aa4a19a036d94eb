/*
 * Wraps a local lookup of a Lushu by its id in an Observable, so the database read runs on the
 * RxJava io scheduler when a subscriber arrives rather than on the caller's thread.
 */
package im.xingzhe.mvp.repository;

import im.xingzhe.model.database.Lushu;
import im.xingzhe.mvp.contract.LushuSource;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LushuDbRepository implements LushuSource {

    @Override
    public Observable<Lushu> loadLushu(long id) {
        return Observable.just(id)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, Lushu>() {
                    @Override
                    public Lushu call(Long lushuId) {
                        return Lushu.getById(lushuId);
                    }
                });
    }
}
