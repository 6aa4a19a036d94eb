package im.xingzhe.mvp.contract;

import rx.Observable;

/**
 * session 请求
 * <p/>
 *
 */
public interface SessionSource {

    /**
     * 获取本地session
     */
    Observable<String> loadSession();

    /**
     * 检查本地session
     *
     * @param deviceId
     * @param session
     */
    Observable<Boolean> checkSession(String deviceId, String session);

}
