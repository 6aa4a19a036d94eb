package im.xingzhe.mvp.contract;

import com.umeng.socialize.bean.SHARE_MEDIA;

import im.xingzhe.model.database.User;

import java.util.HashMap;

import org.json.JSONObject;

import rx.Observable;

/**
 * 数据提供类需要实现的接口。
 * <p/>
 *
 */
public interface ShareLoginSource {

    /**
     * 用三方分享认证登录
     * @param media 第三方类型
     * @param authInfo
     */
    Observable<HashMap<String, Object>> loginWithShare(SHARE_MEDIA media, JSONObject authInfo);

    /**
     * 用密码登录
     * @param usernameOrMobile
     * @param password
     * @return
     */
    Observable<User> loginWithPassword(String usernameOrMobile, String password);
}
