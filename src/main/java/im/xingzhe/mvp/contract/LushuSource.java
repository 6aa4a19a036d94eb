/*
 * Contract that loads one Lushu by route id as an Observable.
 */
package im.xingzhe.mvp.contract;

import im.xingzhe.model.database.Lushu;

import rx.Observable;

/**
 * 路书查询Source
 */
public interface LushuSource {

    Observable<Lushu> loadLushu(long routeId);

}
