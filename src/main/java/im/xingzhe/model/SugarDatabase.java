package im.xingzhe.model;

import com.orm.SugarContext;
import com.orm.SugarDb;

import java.lang.reflect.Method;

/**
 * The SugarDb that Sugar ORM itself writes through (SugarContext keeps it but does not make it
 * public), for the raw queries and transactions of the records.
 */
public class SugarDatabase {

    private static Method getter;

    public static synchronized SugarDb getSugarDb() {
        try {
            if (getter == null) {
                getter = SugarContext.class.getDeclaredMethod("getSugarDb");
                getter.setAccessible(true);
            }
            return (SugarDb) getter.invoke(SugarContext.getSugarContext());
        } catch (Exception e) {
            throw new IllegalStateException("Sugar ORM is not initialised", e);
        }
    }
}
