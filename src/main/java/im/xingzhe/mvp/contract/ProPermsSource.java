/*
 * Contract that supplies the ProPerms configuration through an rx Observable.
 */
package im.xingzhe.mvp.contract;

import im.xingzhe.model.database.ProPerms;

import rx.Observable;

public interface ProPermsSource {
    /**
     * 加载Pro权限配置
     *
     * @return ProPerms
     */
    Observable<ProPerms> loadProPerms();
}
