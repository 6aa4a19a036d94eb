package im.xingzhe.mvp.contract;

import rx.Observable;

/**
 * 数据提供类需要实现的接口。
 * <p/>
 *
 */
public interface ServerIdSource {

    /**
     * 获取本地ServerId
     */
    Observable<Long> loadServerId();

    /**
     * 检查ServerId是否正确
     */
    Observable<Boolean> checkServerId(String token, int page, int limit, long serverId);

}
