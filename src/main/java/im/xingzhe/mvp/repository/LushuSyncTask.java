/*
 * Extends the route loader so that refresh publishes every locally stored route that has a server
 * id. loadServerLushus reads all routes when subscribed. It rewrites and saves those with one
 * particular source/server type combination, drops entries without a positive server id, then
 * emits the list once and completes. refresh turns that list into SprintNav entries for setNavs,
 * or passes null on error.
 */
package im.xingzhe.mvp.repository;

import im.xingzhe.lib.devices.sprint.entity.SprintNav;
import im.xingzhe.model.database.Lushu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * 提供已有服务器 ID 的本地路书
 */
public class LushuSyncTask extends LushuNavLoader{

    public LushuSyncTask(String file) {
        super(file);
    }

    public LushuSyncTask(){

    }

    @Override
    public void refresh() {
        // No scheduler is set here, so the database read, the saves and setNavs all run
        // synchronously on the thread that calls refresh.
        loadServerLushus().subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                setNavs((List<SprintNav>) null);
            }

            @Override
            public void onNext(Object data) {
                deliver((List<Lushu>) data);
            }

            private void deliver(List<Lushu> lushus) {
                if (lushus == null) {
                    setNavs((List<SprintNav>) null);
                } else {
                    // The copy is built straight from the Lushu list, so each route is passed on
                    // as its SprintNav view.
                    setNavs(new ArrayList<SprintNav>(lushus));
                }
            }
        });
    }

    protected Observable<List<Lushu>> loadServerLushus() {
        return Observable.create(new Observable.OnSubscribe<List<Lushu>>() {
            @Override
            public void call(Subscriber<? super List<Lushu>> subscriber) {
                emitLushus(subscriber);
            }

            private void emitLushus(Subscriber<? super List<Lushu>> subscriber) {
                List<Lushu> lushuList = Lushu.getAll();

                for(Lushu lushu : lushuList){
                    // Routes with a positive server id, source type 2 and server type 1 are
                    // switched to source type 0, marked as uploaded and saved. This happens before
                    // the filter below, so these routes are still emitted.
                    if( lushu.getServerId() > 0 && lushu.getSourceType() == 2 && lushu.getServerType() == 1){
                        lushu.setSourceType(0);
                        lushu.setIsUpload(true);
                        lushu.save();
                    }
                }

                // Iterator.remove is used because removing inside a for-each loop would throw
                // ConcurrentModificationException. For example, server ids 5, 0 and 12 leave only
                // the routes with 5 and 12.
                Iterator<Lushu> lushuIterator = lushuList.iterator();
                while (lushuIterator.hasNext()) {
                    Lushu lushu = lushuIterator.next();
                    if (lushu.getServerId() <= 0) {
                        lushuIterator.remove();
                    }
                }
                subscriber.onNext(lushuList);
                subscriber.onCompleted();
            }
        });
    }
}
