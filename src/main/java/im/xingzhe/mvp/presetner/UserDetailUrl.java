package im.xingzhe.mvp.presetner;

public class UserDetailUrl {

    public static final String USER_DETAIL_URL_PREFIX = "im-bc://user-detail";
    public static final String USER_ID_PARAM = "user_id";

    public static String buildUserDetailUrl(long id) {
        StringBuilder builder = new StringBuilder(USER_DETAIL_URL_PREFIX);
        builder.append('?').append(USER_ID_PARAM).append('=').append(id);
        return builder.toString();
    }
}
