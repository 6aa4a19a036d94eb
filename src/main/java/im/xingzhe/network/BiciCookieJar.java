/*
 * Stores the cookies okhttp receives as BiciCookie rows and rebuilds them for each outgoing
 * request. Rows are keyed by cookie name only, whatever the domain or path. Expired rows are
 * removed both when saving and when loading.
 */
package im.xingzhe.network;

import im.xingzhe.model.database.BiciCookie;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps the server's cookies (the session id above all) in the database, one row per name.
 */
public class BiciCookieJar implements CookieJar {

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        for (Cookie c : cookies) {
            // The old row is removed before the expiry check, so a cookie that arrives already
            // expired, as a server sends to delete one, clears the stored row and is not saved
            // again.
            BiciCookie.deleteAll(BiciCookie.class, "name = ?", c.name());
            if (c.expiresAt() > System.currentTimeMillis()) {
                new BiciCookie(c.name(), c.value(), c.domain(), c.path(), c.expiresAt(),
                        c.secure(), c.httpOnly(), c.hostOnly()).save();
            }
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (BiciCookie bc : BiciCookie.listAll(BiciCookie.class)) {
            if (bc.getExpiresAt() <= now) {
                bc.delete();
                continue;
            }
            Cookie.Builder builder = new Cookie.Builder().name(bc.getName()).value(bc.getValue())
                    .path(bc.getPath()).expiresAt(bc.getExpiresAt());
            // A host-only cookie has to be rebuilt with hostOnlyDomain, or it would also match
            // subdomains.
            if (bc.isHostOnly()) {
                builder.hostOnlyDomain(bc.getDomain());
            } else {
                builder.domain(bc.getDomain());
            }
            if (bc.isSecure()) {
                builder.secure();
            }
            if (bc.isHttpOnly()) {
                builder.httpOnly();
            }
            Cookie cookie = builder.build();
            // Only cookies whose domain, path and secure flag suit this url are sent.
            if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    public static synchronized void clearAll() {
        BiciCookie.deleteAll(BiciCookie.class);
    }
}
