package im.xingzhe.mvp.contract;

import im.xingzhe.model.data.Contact;
import im.xingzhe.model.json.ServerUser;

import java.util.List;

import rx.Subscriber;

/**
 * 数据提供类需要实现的接口。
 * <p/>
 */
public interface ContactUserSource {

    /**
     * 查询用户推荐
     */
    void loadRecommendedUsers(Subscriber<List<ServerUser>> subscriber);

    /**
     * 加载关注的人
     *
     * @param userId
     * @param keyword
     * @param page
     * @param gap
     * @param subscriber
     */
    void loadFriends(long userId, int keyword, int page, int gap, Subscriber<List<ServerUser>> subscriber);

    /**
     * 加载关注者
     */
    void loadFollowers(long userId, int page, int gap, Subscriber<List<ServerUser>> subscriber);

    /**
     * 加载粉丝列表
     *
     * @param userId
     * @param page
     * @param gap
     * @param subscriber
     */
    void loadFans(long userId, int page, int gap, Subscriber<List<ServerUser>> subscriber);

    /**
     * 更新关注状态
     */
    void setFollowState(long userId, boolean unfollow, Subscriber<Integer> subscriber);

    /**
     * 搜索用户
     *
     * @param mobileOrName
     * @param page
     * @param gap
     * @param subscriber
     */
    void searchUsers(String mobileOrName, int page, int gap, Subscriber<List<ServerUser>> subscriber);


    /**
     * 加载用户用于同步资料
     */
    void loadContacts(Subscriber<List<Contact>> subscriber);


    /**
     * Looks users up by a list of names rather than ids. Like the other methods here, it returns
     * nothing and delivers results only through the subscriber's onNext.
     */
    void loadUsersByNames(List<String> names, Subscriber<List<ServerUser>> subscriber);

}
