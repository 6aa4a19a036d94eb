package im.xingzhe.chat.domain;

/**
 * A chat robot account, kept in the robots table by user name.
 */
public class RobotUser {
    private final String username;
    private final String nick;
    private final String avatar;

    public RobotUser(String username, String nick, String avatar) {
        this.username = username;
        this.nick = nick;
        this.avatar = avatar;
    }

    public String getUsername() {
        return username;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }
}
