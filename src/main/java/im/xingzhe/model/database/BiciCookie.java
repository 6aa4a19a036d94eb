/*
 * Persists one HTTP cookie's attributes as a Sugar ORM row in table bici_cookie. A cookie is built
 * with all eight values at once and read back only through getters, since there are no setters.
 * getByName finds a stored cookie by its name.
 */
package im.xingzhe.model.database;

import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.query.Condition;
import com.orm.query.Select;

/**
 * A cookie of the app's http client, kept across starts (see BiciCookieJar).
 */
@Table(name = "bici_cookie")
public class BiciCookie extends SugarRecord {

    private String name;
    private String value;
    private String domain;
    private String path;
    private long expiresAt;
    private boolean secure;
    private boolean httpOnly;
    private boolean hostOnly;

    /**
     * Sugar ORM builds rows it loads through this no-argument constructor.
     */
    public BiciCookie() {
    }

    public BiciCookie(String name, String value, String domain, String path, long expiresAt,
                      boolean secure, boolean httpOnly, boolean hostOnly) {
        this.name = name;
        this.value = value;
        this.domain = domain;
        this.path = path;
        this.expiresAt = expiresAt;
        this.secure = secure;
        this.httpOnly = httpOnly;
        this.hostOnly = hostOnly;
    }

    /**
     * Returns the first row whose name column matches, or null when none does; cookies for
     * different domains or paths can share a name, and this returns just one of them.
     */
    public static BiciCookie getByName(String name) {
        return Select.from(BiciCookie.class).where(Condition.prop("name").eq(name)).first();
    }

    public String getName() { return name; }
    public String getValue() { return value; }
    public String getDomain() { return domain; }
    public String getPath() { return path; }
    public long getExpiresAt() { return expiresAt; }
    public boolean isSecure() { return secure; }
    public boolean isHttpOnly() { return httpOnly; }
    public boolean isHostOnly() { return hostOnly; }
}
