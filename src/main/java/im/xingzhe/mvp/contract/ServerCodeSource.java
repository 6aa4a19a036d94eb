package im.xingzhe.mvp.contract;

import im.xingzhe.model.json.ServerCodeJson;

import rx.Observable;

/**
 * 数据提供类需要实现的接口。
 *
 */
public interface ServerCodeSource {

    /**
     * 加载文本内容
     */
    Observable<String> loadServerText(String serverCode, long before, long after);

    /**
     * 加载文本内容
     */
    Observable<ServerCodeJson> loadServerCodeById(long codeId);

    /**
     * 加载服务器时间
     */
    Observable<String> loadServerTime();

}
